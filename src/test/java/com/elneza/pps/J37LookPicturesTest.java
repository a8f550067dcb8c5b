/*
 * Robolectric tests for the picture viewer, which pages through URLs given in the intent or held
 * in DataHolder, shows a one-based counter and downloads the shown picture into the album
 * directory. The download button is disabled while a download runs and enabled again after success
 * or failure. An empty list makes the screen show a toast and finish.
 */
package com.elneza.pps;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evrovex.pps.R;
import com.evrovex.pps.activity.LookPicActivity;
import com.evrovex.pps.widget.DataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J37 Look at pictures: LookPicActivity and LookPicFragment pager, counter, download to the album. */
@RunWith(RobolectricTestRunner.class)
public class J37LookPicturesTest {

    private static final String PIC = "http://res.appserver.example/pic/";

    /**
     * Passes the URLs as the list extra and the starting page as position; calling look with no
     * URLs gives an empty array.
     */
    private static LookPicActivity look(int position, String... urls) {
        return Jobs.start(LookPicActivity.class, new Intent().putExtra("list", urls).putExtra("position", position));
    }

    private static String counter(LookPicActivity look) {
        return ((TextView) look.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void pagerCountsThePicturesAndDownloadsTheShownOne() throws Exception {
        LookPicActivity look = look(1, PIC + "tpl_t1.png", PIC + "tpl_t2.png", PIC + "tpl_t3.png");
        ViewPager pager = (ViewPager) look.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based: page 1 of 3 reads 2/3, and moving to page 2 reads 3/3.
        assertEquals("2/3", counter(look));
        pager.setCurrentItem(2);
        Jobs.settle(100);
        assertEquals("3/3", counter(look));
        assertTrue(pager.findViewById(R.id.photoView) != null);

        look.findViewById(R.id.tv_download).performClick();
        Jobs.waitFor(() -> ShadowToast.showedToast("图片已保存相册玩图控目录下"));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "WTK/玩图控").listFiles();
        // Exactly one file must be saved, the picture on the current page, and its bytes must
        // match the stub server's copy of tpl_t3.png.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/pic/tpl_t3.png")), Files.readAllBytes(saved[0].toPath()));
        assertTrue(look.findViewById(R.id.tv_download).isClickable());
    }

    @Test
    public void failedDownloadMakesTheButtonUsableAgain() {
        LookPicActivity look = look(0, PIC + "missing-j37.png");
        View download = look.findViewById(R.id.tv_download);
        download.performClick();
        // The button is disabled straight after the click and enabled again only after the failure
        // toast for the missing picture.
        assertFalse(download.isClickable());
        Jobs.waitFor(() -> ShadowToast.showedToast("图片下载失败"));
        assertTrue(download.isClickable());
    }

    @Test
    public void singleModeReadsTheHeldPicturesWithoutCounter() {
        // In single mode the intent has no list extra; the pictures come from DataHolder, and the
        // counter is hidden.
        DataHolder.getInstance().setData(new String[]{PIC + "tpl_t1.png", PIC + "tpl_t4.png"});
        LookPicActivity look = Jobs.start(LookPicActivity.class,
                new Intent().putExtra("type", "single").putExtra("position", 1));
        ViewPager pager = (ViewPager) look.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, look.findViewById(R.id.tv_title).getVisibility());
    }

    @Test
    public void noPicturesClosesTheScreen() {
        // An empty URL list makes the screen show an error toast and finish right at start.
        LookPicActivity look = look(0);
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertTrue(look.isFinishing());
    }
}
