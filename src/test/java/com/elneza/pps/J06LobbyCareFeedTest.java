/*
 * Robolectric tests of the followed-theme feed in LobbyCareFragment against the stub server's
 * shared State. setUp seeds eleven posts on theme th3, member() registers and logs in a follower,
 * home() builds HomeTabActivity, and careTab() chooses the feed tab and returns its list. Rows are
 * read through row(), which scrolls them into view because only about one post fits. Everything
 * the test adds to State is removed in tearDown, and every access to State here synchronizes on
 * it.
 */
package com.elneza.pps;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.activity.TrendsDetailActivity;
import com.evrovex.pps.fragment.LobbyCareFragment;
import com.evrovex.pps.fragment.LobbyFragment;
import com.evrovex.pps.network.entity.LobbyCareEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 Followed-theme feed: LobbyCareFragment's pages, refresh, recommended themes, praise, unfollow, open a post. */
@RunWith(RobolectricTestRunner.class)
public class J06LobbyCareFeedTest {

    /**
     * Controllers built by home(), shut down in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Posts added by this test, removed from State in tearDown so later tests start from the same
     * data.
     */
    private final List<State.Post> posts = new ArrayList<>();
    private final State st = StubServer.state();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Stored before any activity is built, so HomeTabActivity reads these notice settings at
        // launch.
        SPUtils.put("is_show_home_notice", false);
        SPUtils.put("home_notice_last_show_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // Eleven posts with i from 0 to 10; post 10 is the newest.
        for (int i = 0; i < 11; i++) {
            post("th3", i);
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        synchronized (st) {
            st.posts.removeAll(posts);
        }
    }

    private State.Post post(String theme, int i) {
        State.Post p = new State.Post();
        p.did = "t2d" + UUID.randomUUID();
        p.themeid = theme;
        p.userId = "u1002";
        p.content = "t2帖子" + i;
        p.img = "http://res.appserver.example/pic/photo_blue.png";
        // Same base plus i, so a larger i means a later time; the feed lists newest first, putting
        // post 10 at the top.
        p.addtime = 4000000000000L + i;
        posts.add(p);
        synchronized (st) {
            st.posts.add(p);
        }
        return p;
    }

    private String member(String... themes) {
        State.Member m = new State.Member();
        m.userId = "t2m" + UUID.randomUUID();
        m.userName = "看帖人";
        synchronized (st) {
            st.members.add(m);
            for (String t : themes) {
                // One follow link per theme, so member("th1", "th3") follows both.
                st.follows.add(new State.Link(m.userId, "theme", t));
            }
        }
        Jobs.login(m.userId, m.userName);
        return m.userId;
    }

    private boolean has(List<State.Link> links, State.Link l) {
        synchronized (st) {
            // Checked under the same lock used for every change to State.
            return links.contains(l);
        }
    }

    private HomeTabActivity home() {
        // setup() runs the activity through create, start and resume, so its views and fragments
        // exist.
        ActivityController<HomeTabActivity> c = Robolectric.buildActivity(HomeTabActivity.class, new Intent()).setup();
        opened.add(c);
        return c.get();
    }

    private static View page(FragmentManager fm, Class<?> cls) {
        for (Fragment f : fm.getFragments()) {
            // Depth-first through child fragment managers; a match with no view yet yields null
            // and the search goes on.
            View v = cls.isInstance(f) ? f.getView() : page(f.getChildFragmentManager(), cls);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View text(View v, String s) {
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The loop runs only for view groups; it returns the first descendant whose text equals s
        // exactly.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = text(((ViewGroup) v).getChildAt(i), s);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Chooses the feed's tab, as the user does; the feed reloads from page 1. */
    private static RecyclerView careTab(HomeTabActivity home) {
        // Clicks the tab labelled "关注" in the lobby's indicator.
        text(page(home.getSupportFragmentManager(), LobbyFragment.class).findViewById(R.id.indicatorView), "关注").performClick();
        return (RecyclerView) page(home.getSupportFragmentManager(), LobbyCareFragment.class).findViewById(R.id.mRecyclerView);
    }

    /** The row at position, scrolled into view (the screen holds about one post). */
    private static View row(RecyclerView rv, int position) {
        // Scrolls only when the holder is missing, then waits for layout to bind it.
        if (rv.findViewHolderForAdapterPosition(position) == null) {
            rv.scrollToPosition(position);
        }
        Jobs.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String content(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void feedShowsFollowedPostsWithRecommendedThemesAndOpensAPost() {
        member("th3");
        HomeTabActivity home = home();
        RecyclerView rv = careTab(home);
        // Page 1 holds 11 rows: posts 10 down to 1, with the recommended-themes row at position 2,
        // so post 0 is not loaded.
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() == 11 && "t2帖子10".equals(content(rv, 0)));
        assertEquals("t2帖子9", content(rv, 1));
        View recommend = row(rv, 2);
        assertTrue(text(recommend, "日常") != null && text(recommend, "旅行") != null);
        assertEquals("t2帖子8", content(rv, 3));

        row(rv, 1).findViewById(R.id.ll_root_view).performClick();
        Intent open = Jobs.started(home, TrendsDetailActivity.class);
        // Row 1 is post 9, which is posts.get(9) in the list built by setUp.
        assertEquals(posts.get(9).did, ((LobbyCareEntity.DynamicListBean) open.getSerializableExtra("trends_bean")).dynamicid);
        assertFalse(open.getBooleanExtra("is_comment", true));
    }

    @Test
    public void loadMoreEndsWithNoMoreAndChoosingTheTabReloadsPageOne() {
        member("th3");
        HomeTabActivity home = home();
        // the feed loads page 1 when home opens; a newer post tells the tab's reload of page 1 from that first load
        RecyclerView rv = (RecyclerView) page(home.getSupportFragmentManager(), LobbyCareFragment.class).findViewById(R.id.mRecyclerView);
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() == 11);
        post("th3", 11);
        int total = 0;
        synchronized (st) {
            for (State.Post p : st.posts) {
                total += "th3".equals(p.themeid) ? 1 : 0;
            }
        }
        // Trace: 12 th3 posts give min(12, 20) + 1 = 13 rows, that is all posts over two pages
        // plus the recommended row; the last row carries the no-more footer.
        int rows = Math.min(total, 20) + 1;
        careTab(home);
        Jobs.waitFor(() -> "t2帖子11".equals(content(rv, 0)));
        // Scrolling to the end of page 1 triggers the page 2 request.
        rv.scrollToPosition(10);
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() == rows);
        assertEquals(View.VISIBLE, row(rv, rows - 1).findViewById(R.id.rl_no_more).getVisibility());
        assertEquals("2", st.last("care_dynamic.do").fields.get("page"));

        // Back to the top before choosing the tab again.
        row(rv, 0);
        careTab(home);
        // The reload replaces both pages with page 1 alone, 11 rows.
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() == 11);
        assertEquals("1", st.last("care_dynamic.do").fields.get("page"));
        assertEquals("t2帖子11", content(rv, 0));
    }

    @Test
    public void praiseAndUnfollowThroughTheArrowExceptForADefaultTheme() {
        String me = member("th1", "th3");
        State.Post daily = post("th1", 20);
        HomeTabActivity home = home();
        RecyclerView rv = careTab(home);
        // The th1 post, with i 20, is newer than every th3 post, so it leads the feed.
        Jobs.waitFor(() -> "t2帖子20".equals(content(rv, 0)) && "t2帖子10".equals(content(rv, 1)));

        row(rv, 1).findViewById(R.id.iv_praise).performClick();
        // The count changes at once on screen; the server's praise link is awaited separately.
        assertEquals("1", ((TextView) row(rv, 1).findViewById(R.id.tv_praise_count)).getText().toString());
        Jobs.waitFor(() -> has(st.praises, new State.Link(me, "dynamic", posts.get(10).did)));

        row(rv, 0).findViewById(R.id.iv_arrow).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_name).performClick();
        // Row 0 belongs to th1, which the app refuses to unfollow.
        assertEquals("此主题不可取消关注", ShadowToast.getTextOfLatestToast());

        row(rv, 1).findViewById(R.id.iv_arrow).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_name).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Unfollowing th3 needs the dialog's confirmation; afterwards only the th1 post is left in
        // the feed.
        Jobs.waitFor(() -> !has(st.follows, new State.Link(me, "theme", "th3")));
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(daily.content, content(rv, 0));
        assertTrue(has(st.follows, new State.Link(me, "theme", "th1")));
    }

    @Test
    public void loggedOutFeedIsRefusedAndOpensLogin() {
        AccountUtils.clearUser();
        // Clearing both the local account and the server session makes the feed request fail as
        // logged out.
        st.session = null;
        HomeTabActivity home = home();
        RecyclerView rv = careTab(home);
        Jobs.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Jobs.started(home, LoginActivity.class);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Nothing is added to the list for a refused request.
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
