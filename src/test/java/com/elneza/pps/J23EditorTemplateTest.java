/*
 * Drives PuzzleActivity under Robolectric using intents built from the stub server's stored
 * templates or from generated picture files, then checks the board's size, the items placed on it,
 * downloaded files and guest-mode visibility. setUp grants storage permissions and logs a user in
 * before each test. Each test opens its activity through open, which keeps the controller so
 * tearDown can destroy it. Template intents carry "rate", "content" and an album bean, while
 * picture-only intents pass null rate and content, which opens guest mode. Uploads are measured by
 * counting logged qiniu.com requests before and after opening.
 */
package com.elneza.pps;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.LaceLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 Editor canvas and template: the board sized by rate, a template's content applied with its fonts and laces, guest mode. */
@RunWith(RobolectricTestRunner.class)
public class J23EditorTemplateTest {
    /**
     * Set by open; it stays null when a test fails before opening, hence the null check in
     * tearDown.
     */
    private ActivityController<PuzzleActivity> controller;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Jobs.login("u1001", "小橙");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void templateFillsTheSquareBoardAndFetchesItsFont() {
        File font = new File(Constants.PPS_SD_DOWNLOAD + "DejaVuSans.ttf");
        // Deleting the font first means the later non-empty length check can only pass if the
        // editor downloads it again.
        font.delete();
        PuzzleActivity editor = open(template("1:1", "t1"));
        ViewGroup board = (ViewGroup) editor.findViewById(R.id.root_view);
        // Expected square side is the screen width less 30 dp in pixels. For example, a 320 px
        // screen at density 1 gives 290 for both width and height.
        int side = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(30);
        assertEquals(side, board.getLayoutParams().width);
        assertEquals(side, board.getLayoutParams().height);
        // The board's own first child sits at index 0 and template items follow from index 1, so
        // for t1 the photo is at 2 and the text at 3.
        Jobs.waitFor(() -> board.getChildCount() == 4 && font.length() > 0);
        CustomDragImageView photo = (CustomDragImageView) board.getChildAt(2);
        assertEquals("http://res.appserver.example/pic/photo_orange.png", photo.getImagePath());
        assertEquals(0.73f, photo.getImageX(), 0.001f);
        CustomDragTextView text = (CustomDragTextView) board.getChildAt(3);
        assertEquals("夏天", text.getContent());
        assertEquals("DejaVuSans", text.getFontType());
        // The label is a fixed prefix followed by the album setname given in template, so changing
        // setname changes this expectation.
        assertEquals("收藏到 默认专辑", ((TextView) editor.findViewById(R.id.tv_favorites)).getText().toString());
        assertEquals(View.GONE, editor.findViewById(R.id.layout_guest).getVisibility());
    }

    @Test
    public void laceOfATallTemplateIsDownloadedAndDrawnAtItsPlace() {
        PuzzleActivity editor = open(template("3:4", "t2"));
        ViewGroup board = (ViewGroup) editor.findViewById(R.id.root_view);
        // For "3:4" the height is the width times 4 / 3 in integer arithmetic. For example, width
        // 290 expects 386.
        assertEquals(board.getLayoutParams().width * 4 / 3, board.getLayoutParams().height);
        Jobs.waitFor(() -> board.getChildCount() == 4);
        LaceLayout lace = (LaceLayout) board.getChildAt(2);
        assertEquals("http://res.appserver.example/zip/lace_red.zip", lace.getDownloadUrl());
        // The lace zip is expected to be unpacked into a folder named after it.
        assertTrue(new File(Constants.PPS_SD_DOWNLOAD + "lace_red/lr2.png").exists());
        assertEquals("sticker", ((CustomDragImageView) board.getChildAt(3)).getViewType());
    }

    @Test
    public void picturesPickedForATemplateFillItsPhotoSlotsInOrderAndAreUploaded() throws Exception {
        String first = picture("first.png"), second = picture("second.png");
        Intent intent = template("4:3", "t3");
        intent.putStringArrayListExtra("pic", new ArrayList<>(Arrays.asList(first, second)));
        // Counted before opening, so only uploads caused by this editor add to the total.
        int sent = qiniuRequests();
        PuzzleActivity editor = open(intent);
        ViewGroup board = (ViewGroup) editor.findViewById(R.id.root_view);
        Jobs.waitFor(() -> board.getChildCount() == 4);
        // Picked paths fill photo slots in list order; the third slot has no picture left and
        // keeps its template image and fan status.
        assertEquals(first, ((CustomDragImageView) board.getChildAt(1)).getImagePath());
        assertEquals(second, ((CustomDragImageView) board.getChildAt(2)).getImagePath());
        assertEquals("http://res.appserver.example/pic/photo_orange.png", ((CustomDragImageView) board.getChildAt(3)).getImagePath());
        assertEquals("1", ((CustomDragImageView) board.getChildAt(3)).getFanStatus());
        // One qiniu request is expected per picked picture.
        Jobs.waitFor(() -> qiniuRequests() == sent + 2);
    }

    @Test
    public void guestModeFillsATemplateFoundForThePickedPicture() throws Exception {
        String picked = picture("guest.png");
        PuzzleActivity editor = open(pictures(picked));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_guest).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.finish).getVisibility());
        ViewGroup board = (ViewGroup) editor.findViewById(R.id.root_view);
        Jobs.waitFor(() -> board.getChildCount() == 4);
        assertEquals(picked, ((CustomDragImageView) board.getChildAt(1)).getImagePath());
        // The template found for a single picture gives a 3:4 board.
        assertEquals(board.getLayoutParams().width * 4 / 3, board.getLayoutParams().height);

        // Changing swaps in another template: three children with text at 2, the same picture at
        // 1, and a 9:16 board.
        editor.findViewById(R.id.guest_change).performClick();
        Jobs.waitFor(() -> board.getChildCount() == 3 && board.getChildAt(2) instanceof CustomDragTextView);
        assertEquals("你好", ((CustomDragTextView) board.getChildAt(2)).getContent());
        assertEquals(picked, ((CustomDragImageView) board.getChildAt(1)).getImagePath());
        assertEquals(board.getLayoutParams().height * 9 / 16, board.getLayoutParams().width);

        editor.findViewById(R.id.guest_confirm).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.layout_guest).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.finish).getVisibility());
    }

    @Test
    public void guestModeWithNoTemplateForSoManyPicturesSaysLoadingFailed() throws Exception {
        String picked = picture("guest.png");
        ShadowToast.reset();
        // Five pictures find no template, so the load-failure toast shows and the board keeps only
        // its own first child.
        PuzzleActivity editor = open(pictures(picked, picked, picked, picked, picked));
        Jobs.waitFor(() -> ShadowToast.showedToast("加载失败，请重试"));
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.root_view)).getChildCount());
    }

    /**
     * Holds the request log's lock while walking it and counts entries whose host ends in
     * qiniu.com.
     */
    private static int qiniuRequests() {
        int n = 0;
        synchronized (StubServer.state().log) {
            for (State.Request r : StubServer.state().log) {
                n += r.host.endsWith("qiniu.com") ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * The template body is looked up by mid in the stub server and passed as the "content" string;
     * the public album bean feeds the favourites label.
     */
    private static Intent template(String rate, String mid) {
        SpecialEntity.SetListBean album = new SpecialEntity.SetListBean();
        album.setid = "s101";
        album.setname = "默认专辑";
        album.ispublic = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        intent.putExtra("rate", rate);
        intent.putExtra("content", StubServer.state().find("templates", "mid", mid).get("content").toString());
        intent.putExtra("special_bean", album);
        return intent;
    }

    private static Intent pictures(String... paths) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        intent.putExtra("rate", (String) null);
        intent.putExtra("content", (String) null);
        intent.putStringArrayListExtra("pic", new ArrayList<>(Arrays.asList(paths)));
        return intent;
    }

    /**
     * Writes a 40 by 30 blank PNG to the cache directory. All such files have identical bytes,
     * which suffices because these tests only compare paths and count uploads.
     */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private PuzzleActivity open(Intent intent) {
        // setup takes the activity through create, start and resume before it is returned.
        controller = Robolectric.buildActivity(PuzzleActivity.class, intent).setup();
        return controller.get();
    }
}
