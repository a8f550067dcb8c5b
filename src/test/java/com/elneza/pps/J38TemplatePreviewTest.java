/*
 * Robolectric tests for the template preview dialog, opened from a card in the past-included list.
 * A work is added with a recommendation link so it appears in the list, then its picture is
 * clicked to open the dialog. The video test drives the shadow MediaPlayer through surface create
 * and destroy to check that playback stops, resumes at the same position and is released on
 * dismiss. The picture test checks the saved file's name and bytes, then the share board.
 */
package com.elneza.pps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;

import com.evrovex.pps.R;
import com.evrovex.pps.activity.PastIncludeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38 Template preview dialogs (here PastIncludeTemplateDialog): play an MP4 preview, download to the album, share. */
@RunWith(RobolectricTestRunner.class)
public class J38TemplatePreviewTest {

    /** The preview dialog of a newly recommended work showing img, opened from the past-included list. */
    private static Dialog preview(String mid, String img) {
        // Same setup as the past-included test helper, but the image URL is given by the caller,
        // and a video URL makes the dialog offer playback.
        State.Work w = new State.Work();
        w.mid = mid;
        w.userId = "u1001";
        w.setid = "s101";
        w.img = img;
        w.rate = "4:3";
        w.data = "{}";
        w.addtime = System.currentTimeMillis();
        synchronized (StubServer.state()) {
            StubServer.state().works.add(w);
            StubServer.state().recoms.add(new State.Link("u1001", "recom", mid));
        }
        Jobs.login("u1002", "小蓝");
        RecyclerView list = (RecyclerView) Jobs.start(PastIncludeActivity.class).findViewById(R.id.rv_template);
        // Adapter position 1 is the first work, after the list's refresh header; the count must be
        // at least 3 as in the row helper.
        Jobs.waitFor(() -> list.getAdapter().getItemCount() > 2 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_pic).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void videoPlaysInPlaceOfItsThumbnail() {
        String video = "http://res.appserver.example/video/orange.mp4";
        // The player list is taken before the dialog opens, so the players it creates can be
        // searched later.
        List<ShadowMediaPlayer> players = Jobs.players(video);
        Dialog dialog = preview("j38-" + System.nanoTime(), video);
        View play = dialog.findViewById(R.id.iv_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        SurfaceView surface = (SurfaceView) dialog.findViewById(R.id.surfaceView);
        assertEquals(View.VISIBLE, surface.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_image).getVisibility());
        // Play swaps the thumbnail for the surface and hides its own button.
        assertEquals(View.GONE, play.getVisibility());

        ShadowMediaPlayer player = null;
        Jobs.surface(surface, true);
        for (ShadowMediaPlayer p : players) {
            // Picks the player whose data source is the video URL; if several match, the last one
            // wins.
            player = DataSource.toDataSource(video).equals(p.getDataSource()) ? p : player;
        }
        player.invokePreparedListener();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Clock moves 400 ms during playback, then the surface is destroyed, which must stop the
        // player.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        Jobs.surface(surface, false);
        assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
        Jobs.surface(surface, true);
        player.invokePreparedListener();
        Jobs.settle(20);
        // After the surface returns and the player is prepared again, playback resumes at 400 ms,
        // the position reached before the stop.
        assertEquals(400, player.getCurrentPositionRaw());
        dialog.dismiss();
        // Dismissing the dialog must release the player, putting it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void pictureIsSavedUnderTheWorkIdAsJpgAndShared() throws Exception {
        String mid = "j38-" + System.nanoTime();
        // The URL has a thumbnail query and a png name, yet the file is expected under the work's
        // mid with a jpg extension, holding the same bytes as the stub's tpl_t3.png.
        Dialog dialog = preview(mid, "http://res.appserver.example/pic/tpl_t3.png?imageMogr2/thumbnail/540x");
        // A picture URL shows no play button.
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_play).getVisibility());
        View download = dialog.findViewById(R.id.iv_download);
        download.performClick();
        assertFalse(download.isClickable());
        Jobs.waitFor(() -> ShadowToast.showedToast("图片已保存相册玩图控目录下"));
        File saved = new File(Environment.getExternalStorageDirectory(), "WTK/玩图控/" + mid + ".jpg");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/pic/tpl_t3.png")), Files.readAllBytes(saved.toPath()));
        assertTrue(download.isClickable());

        dialog.findViewById(R.id.iv_share).performClick();
        // Share closes the preview first and then shows an alert listing targets; clicking the
        // first one must end in the success toast.
        assertFalse(dialog.isShowing());
        Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("WEIXIN", board.getListView().getAdapter().getItem(0).toString());
        shadowOf(board).clickOnItem(0);
        Jobs.waitFor(() -> ShadowToast.showedToast("分享成功"));
    }
}
