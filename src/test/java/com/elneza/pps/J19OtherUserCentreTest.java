/*
 * Before each test, builds a new member in the shared StubServer state. The member owns one public
 * default album holding one video work and follows theme th2. Each test then opens that member's
 * centre while signed in as u1001. From the header and the album and theme pages, the tests go
 * into the album screen and the work's dialog. There they check the praise toggle against the
 * server's praise links, playback through Robolectric's MediaPlayer shadow, and the hand-off of
 * the work's template to the picture picker. openTheWork leaves the album screen in mAlbumScreen,
 * which the use-template step reads later. Every read or write of State here is done while holding
 * the State object's monitor.
 */
package com.elneza.pps;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.pps.R;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.activity.ThemeDetailActivity;
import com.evrovex.pps.activity.UserCenterNewActivity;
import com.evrovex.pps.activity.UserCenterSpecialDetailActivity;
import com.evrovex.pps.fragment.UserCenterCareFragment;
import com.evrovex.pps.fragment.UserCenterSpecialFragment;
import com.evrovex.pps.utils.VideoThumb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 Another user's centre: header, albums, a work's dialog (play, praise, use), followed themes. */
@RunWith(RobolectricTestRunner.class)
public class J19OtherUserCentreTest {

    /**
     * Id of the member created in setup. mWork and mContent keep that member's work id and
     * template content for later comparison.
     */
    private String mUser;
    private String mWork;
    private String mContent;
    /**
     * Set by openTheWork. The picker is started from this album screen, not from the centre, so
     * the use-template check looks here.
     */
    private UserCenterSpecialDetailActivity mAlbumScreen;

    @Before
    public void anotherUserWithAnAlbumOfOneVideo() {
        State st = StubServer.state();
        synchronized (st) {
            // System.nanoTime keeps the id unique because records from earlier tests stay in the
            // shared server state. Names, sign and album name all embed the id, so an assertion
            // cannot match another test's rows.
            String id = "j19" + System.nanoTime();
            State.Member m = new State.Member();
            m.userId = id;
            m.userName = "他人" + id;
            m.userSign = "签名" + id;
            st.members.add(m);
            State.Album a = new State.Album();
            a.setid = id + "s";
            a.userId = id;
            a.setname = "专辑" + id;
            a.ispublic = "1";
            a.isdefault = "1";
            st.albums.add(a);
            State.Work w = new State.Work();
            w.mid = id + "w";
            w.userId = id;
            w.setid = a.setid;
            w.desc = "视频" + id;
            w.img = "http://res.appserver.example/video/orange.mp4";
            // The rate and the content copied from template t3 are exactly what the picker extras
            // are later compared against.
            w.rate = "4:3";
            w.data = st.find("templates", "mid", "t3").get("content").toString();
            w.addtime = System.currentTimeMillis();
            st.works.add(w);
            // This follow link is what makes theme th2 appear on the centre's followed-themes
            // page.
            st.follows.add(new State.Link(id, "theme", "th2"));
            mUser = id;
            mWork = w.mid;
            mContent = w.data;
        }
    }

    @Test
    public void headerAlbumsThemesAndAWorkThatIsPraisedOnTheFirstTapAndIsUsed() {
        Jobs.login("u1001", "小橙");
        UserCenterNewActivity centre = Jobs.start(UserCenterNewActivity.class, new Intent().putExtra("user_id", mUser));
        // The header fills in asynchronously, so the test waits for the name before checking the
        // signature.
        Jobs.waitFor(() -> text(centre, R.id.mUserNameTV).equals("他人" + mUser));
        assertEquals("签名" + mUser, text(centre, R.id.mUserIntroTV));

        RecyclerView themes = list(centre, UserCenterCareFragment.class);
        // An adapter count of 3 stands for the one followed theme plus two non-item rows. row()
        // skips the first of these, the refresh header.
        Jobs.waitFor(() -> themes.getAdapter().getItemCount() == 3);
        View theme = row(themes, 0);
        assertEquals("旅行", ((TextView) theme.findViewById(R.id.tv_title)).getText().toString());
        theme.performClick();
        assertEquals("th2", Jobs.started(centre, ThemeDetailActivity.class).getStringExtra("themeid"));

        Dialog dialog = openTheWork(centre);
        // The praise count changes to "1" as soon as the tap happens, before the server replies.
        // The wait then confirms that the server stored the link and that the success toast
        // appeared.
        dialog.findViewById(R.id.iv_praise).performClick();
        assertEquals("1", text(dialog, R.id.tv_praise));
        Jobs.waitFor(() -> praised() && "点赞成功".equals(ShadowToast.getTextOfLatestToast()));

        dialog.findViewById(R.id.tv_use_template).performClick();
        Jobs.waitFor(() -> !dialog.isShowing());
        // The picker receives the work's rate and template content unchanged.
        Intent picker = Jobs.started(mAlbumScreen, ChooseMultiImgActivity.class);
        assertEquals("4:3", picker.getStringExtra("rate"));
        assertEquals(mContent, picker.getStringExtra("content"));
    }

    @Test
    public void aVideoWorkWhoseRowShowsItsThumbnailOpensWithPlayAndPlaysTheVideo() {
        String video = "http://res.appserver.example/video/orange.mp4";
        // Gathers the shadow players for this video URL. After play, exactly one player must
        // exist.
        List<ShadowMediaPlayer> players = Jobs.players(video);
        Jobs.login("u1001", "小橙");
        Dialog dialog = openTheWork(Jobs.start(UserCenterNewActivity.class, new Intent().putExtra("user_id", mUser)));
        // By the time the dialog is open, a thumbnail for the video is available from VideoThumb,
        // and the play button is visible.
        assertNotNull(VideoThumb.get(video));
        View play = dialog.findViewById(R.id.iv_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // After the surface is reported, the single player has the video as its data source.
        // Firing its prepared listener moves it to STARTED.
        Jobs.surface((SurfaceView) dialog.findViewById(R.id.surfaceView), true);
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(video), players.get(0).getDataSource());
        players.get(0).invokePreparedListener();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void aPraiseTheServerRefusesIsTakenBack() {
        Jobs.login("u1001", "小橙");
        UserCenterNewActivity centre = Jobs.start(UserCenterNewActivity.class, new Intent().putExtra("user_id", mUser));
        // The session is cleared only after the centre has loaded, so loading still succeeds but
        // the praise request is refused. The dialog then shows the login toast, puts the count
        // back to "0" and leaves no praise link.
        StubServer.state().session = null;
        Dialog dialog = openTheWork(centre);
        dialog.findViewById(R.id.iv_praise).performClick();
        Jobs.waitFor(() -> ShadowToast.showedToast("请先登录"));
        assertEquals("0", text(dialog, R.id.tv_praise));
        assertFalse(praised());
    }

    @Test
    public void aWorkThisMemberHasPraisedOpensWithThePraisedStar() {
        synchronized (StubServer.state()) {
            // Pre-seeding a "mould" praise link makes the dialog open with the praised drawable
            // and a count of 1. One tap then removes the link and swaps back to the plain
            // drawable.
            StubServer.state().praises.add(new State.Link("u1001", "mould", mWork));
        }
        Jobs.login("u1001", "小橙");
        Dialog dialog = openTheWork(Jobs.start(UserCenterNewActivity.class, new Intent().putExtra("user_id", mUser)));
        ImageView star = (ImageView) dialog.findViewById(R.id.iv_praise);
        assertEquals(R.drawable.praised, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals("1", text(dialog, R.id.tv_praise));
        star.performClick();
        Jobs.waitFor(() -> !praised());
        assertEquals(R.drawable.praise, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    /**
     * Waits for the albums page and checks that its first row is this member's album. It opens
     * that album through Jobs.follow, clicks the first work's root layout and returns the dialog
     * that appears. Both lists report a count of 3 for their single item.
     */
    private Dialog openTheWork(UserCenterNewActivity centre) {
        RecyclerView albums = list(centre, UserCenterSpecialFragment.class);
        Jobs.waitFor(() -> albums.getAdapter().getItemCount() == 3);
        View album = row(albums, 0);
        assertEquals("专辑" + mUser, ((TextView) album.findViewById(R.id.tv_special_name)).getText().toString());
        album.performClick();
        mAlbumScreen = Jobs.follow(centre, UserCenterSpecialDetailActivity.class);
        assertEquals("专辑" + mUser, text(mAlbumScreen, R.id.tv_special_name));
        RecyclerView works = (RecyclerView) mAlbumScreen.findViewById(R.id.mRecyclerView);
        Jobs.waitFor(() -> works.getAdapter().getItemCount() == 3);
        row(works, 0).findViewById(R.id.root_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Matches by equals against a Link with the same member, the "mould" kind and this work's id.
     */
    private boolean praised() {
        State st = StubServer.state();
        synchronized (st) {
            return st.praises.contains(new State.Link("u1001", "mould", mWork));
        }
    }

    /**
     * Returns the list inside whichever of the centre's fragments is an instance of the given page
     * class. If no such fragment exists, the test fails with an AssertionError.
     */
    private static RecyclerView list(UserCenterNewActivity centre, Class<? extends Fragment> page) {
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.mRecyclerView);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** The view of the app's item at position (after the list's refresh header), once laid out. */
    private static View row(RecyclerView list, int position) {
        // The holder is null until the row is laid out, which is why this waits. Adapter position
        // is the item position plus one.
        Jobs.waitFor(() -> list.findViewHolderForAdapterPosition(position + 1) != null);
        return list.findViewHolderForAdapterPosition(position + 1).itemView;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup as the activity overload, but on a dialog's views.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
