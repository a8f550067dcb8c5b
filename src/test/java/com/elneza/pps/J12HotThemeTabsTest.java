/*
 * Robolectric tests that drive the backyard page of HomeTabActivity against the StubServer state.
 * They read the tab strip, find the th1 ThemeFragment's grid, compare its pictures with the th1
 * posts held in the state, and count theme_pic.do requests in the shared request log. backyard()
 * records each controller in opened so tearDown can destroy it, and posts a test adds to the
 * shared state are kept in posts so tearDown can remove them. The offline test runs its bodies
 * under Jobs.offline and checks that no new hot_theme.do request reached the server, so the tabs
 * shown there can only come from the home_tab_cache preference.
 */
package com.elneza.pps;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.pps.activity.LookPicActivity;
import com.evrovex.pps.fragment.BackyardFragment;
import com.evrovex.pps.fragment.ThemeFragment;
import com.evrovex.pps.widget.DataHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 Hot-theme tabs: getHotThemeTab (cached, replayed offline), ThemeFragment grid pages, a picture opens LookPicActivity. */
@RunWith(RobolectricTestRunner.class)
public class J12HotThemeTabsTest {

    /**
     * Controllers that backyard() builds; tearDown pauses, stops and destroys each one so its
     * activity does not outlive the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Posts this test put into the shared state; tearDown removes exactly these and leaves the
     * server's own posts in place.
     */
    private final List<State.Post> posts = new ArrayList<>();
    /**
     * The server's threads use this state too, so every read or write of its posts or log here
     * holds its lock.
     */
    private final State st = StubServer.state();
    /**
     * Log size when the instance is built. JUnit builds one instance per test method, so
     * subList(from, ...) covers only this test's requests.
     */
    private final int from = st.log.size();

    @Before
    public void grantPermissions() {
        // Grants both storage permissions before each test, so the app's permission checks pass
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        synchronized (st) {
            // Takes the state's lock because the server may be reading the post list at the same
            // time.
            st.posts.removeAll(posts);
        }
    }

    private HomeTabActivity backyard() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click below.
        ActivityController<HomeTabActivity> c = Robolectric.buildActivity(HomeTabActivity.class, new Intent()).setup();
        opened.add(c);
        ((ViewGroup) c.get().findViewById(R.id.mIndicatorView)).getChildAt(2).performClick();
        return c.get();
    }

    private static List<String> tabs(HomeTabActivity home) {
        List<String> out = new ArrayList<>();
        // The tab layout's first child is the strip, with one view per tab; each label is read
        // from its tag_name TextView in strip order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_tab)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            out.add(((TextView) strip.getChildAt(i).findViewById(R.id.tag_name)).getText().toString());
        }
        return out;
    }

    /** The grid of the first tab (日常, th1), once its page is made. */
    private static RecyclerView grid(HomeTabActivity home) {
        List<RecyclerView> found = new ArrayList<>();
        // The theme pages are built only after the tabs arrive, so this polls the main looper
        // until the th1 page has a view. A failed poll adds nothing, so found.get(0) comes from
        // the poll that succeeds.
        Jobs.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // Only BackyardFragment's child fragments are searched; any other top-level
                // fragment gives an empty list.
                for (Fragment c : f instanceof BackyardFragment ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                    // Matches the page by its themeid argument rather than its position; a null
                    // view means the page has not been created yet.
                    if (c instanceof ThemeFragment && "th1".equals(c.getArguments().getString("themeid")) && c.getView() != null) {
                        found.add((RecyclerView) c.getView().findViewById(R.id.recyclerview));
                    }
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** The pictures the grid holds: its adapter less the refresh header and load-more footer. */
    private static int shown(RecyclerView grid) {
        // For example, an adapter count of 22 gives 20 pictures.
        return grid.getAdapter().getItemCount() - 2;
    }

    /** The pictures of th1's posts, newest post first. */
    private List<String> pictures() {
        // Copies the th1 posts while holding the lock, so the sort and split below run without it.
        List<State.Post> all = new ArrayList<>();
        synchronized (st) {
            for (State.Post p : st.posts) {
                if ("th1".equals(p.themeid)) {
                    all.add(p);
                }
            }
        }
        // Negating addtime puts the largest value, the newest post, first. Posts with equal
        // addtime keep their order in the state, because List.sort is stable.
        all.sort(Comparator.comparingLong((State.Post p) -> -p.addtime));
        List<String> out = new ArrayList<>();
        for (State.Post p : all) {
            // A post's img holds its URLs separated by ';', so a post with two pictures adds two
            // entries in their stored order.
            out.addAll(Arrays.asList(p.img.split(";")));
        }
        return out;
    }

    /**
     * Counts th1 theme_pic.do requests for the given page, looking only at requests logged since
     * from.
     */
    private int pageRequests(String page) {
        int n = 0;
        synchronized (st.log) {
            for (State.Request r : st.log.subList(from, st.log.size())) {
                n += r.path.endsWith("theme_pic.do") && page.equals(r.fields.get("page")) && "th1".equals(r.fields.get("themeid")) ? 1 : 0;
            }
        }
        return n;
    }

    /** Scrolls to the end and lifts the finger there, as a user pulling up for more does. */
    private static void pullUpAtTheEnd(RecyclerView grid) {
        // The last adapter row is the load-more footer. Settling for 100 ms lets layout bind it
        // before the gesture starts.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        Jobs.settle(100);
        long t = SystemClock.uptimeMillis();
        // DOWN at y 200, then MOVE and UP at y 100, 5 s and 10 s later: a slow 100-pixel drag
        // upward while the list sits at its end.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, 50, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    @Test
    public void tabsAreCachedAndAPictureOpensTheViewer() {
        HomeTabActivity home = backyard();
        // Waits for exactly these two labels, in this order, from the getHotThemeTab response.
        Jobs.waitFor(() -> tabs(home).equals(Arrays.asList("日常", "旅行")));
        // The response is kept as text under home_tab_cache. The check only looks for both theme
        // ids as quoted strings.
        String cache = SPUtils.getString("home_tab_cache", "");
        assertTrue(cache.contains("\"th1\"") && cache.contains("\"th2\""));

        List<String> pictures = pictures();
        RecyclerView grid = grid(home);
        // The first page holds at most 20 pictures. With 7 th1 pictures this waits for 7; with 26
        // it waits for 20.
        Jobs.waitFor(() -> shown(grid) == Math.min(pictures.size(), 20));
        // Adapter position 0 is the refresh header, so position 2 is the second picture. It must
        // be laid out before it can be clicked.
        Jobs.waitFor(() -> grid.findViewHolderForAdapterPosition(2) != null);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.root_layout).performClick();
        Intent look = Jobs.started(home, LookPicActivity.class);
        assertEquals("single", look.getStringExtra("type"));
        // The picture index is the adapter position less the header: 2 - 1 = 1.
        assertEquals(1, look.getIntExtra("position", -1));
        // The viewer receives every picture the grid shows, through DataHolder, in the
        // newest-first order that pictures() builds.
        assertArrayEquals(pictures.subList(0, shown(grid)).toArray(), DataHolder.getInstance().getData());
    }

    /** th1's grid after eleven posts of two pictures each, newest of all, are added; pulled up once to show its second page too. */
    private RecyclerView bothPagesShown() {
        // Eleven posts of two pictures each add 22 pictures. Their addtime values start at
        // 4000000000000, so the first page of 20 holds only these and the other 2 move to page 2.
        for (int i = 0; i < 11; i++) {
            State.Post p = new State.Post();
            p.did = "t2d" + UUID.randomUUID();
            p.themeid = "th1";
            p.userId = "u1002";
            p.img = "http://res.appserver.example/pic/photo_blue.png;http://res.appserver.example/pic/photo_orange.png";
            // Adding i gives each post a distinct addtime, so the post with i = 10 is the newest.
            p.addtime = 4000000000000L + i;
            // Recorded so tearDown takes the post back out of the shared state.
            posts.add(p);
            synchronized (st) {
                st.posts.add(p);
            }
        }
        // Counted after the posts are added, so it covers the server's older th1 pictures as well
        // as the 22 new ones.
        int total = pictures().size();
        RecyclerView grid = grid(backyard());
        Jobs.waitFor(() -> shown(grid) == 20);
        // One pull loads page 2. Waiting for shown == total means every th1 picture fits on two
        // pages.
        pullUpAtTheEnd(grid);
        Jobs.waitFor(() -> shown(grid) == total);
        return grid;
    }

    @Test
    public void gridPagesUntilAnEmptyPageThenStops() {
        RecyclerView grid = bothPagesShown();
        int total = pictures().size();
        pullUpAtTheEnd(grid);
        // A third pull must send exactly one page-3 request. Page 3 holds nothing, because both
        // pages already hold every picture.
        Jobs.waitFor(() -> pageRequests("3") == 1);
        Jobs.settle(300);
        // After the empty page, another pull must send no page-4 request and the grid must keep
        // every picture.
        pullUpAtTheEnd(grid);
        Jobs.settle(300);
        assertEquals(0, pageRequests("4"));
        assertEquals(total, shown(grid));
    }

    @Test
    public void aRefreshThatFindsNothingNewGoesOnPagingAfterThePagesKept() {
        RecyclerView grid = bothPagesShown();
        int total = pictures().size();
        // Jobs.pullDown shows the spinner and calls the refresh listener directly.
        Jobs.pullDown((SwipeRefreshLayout) grid.getParent());
        // Waits for the toast the app shows once the refresh has finished.
        Jobs.waitFor(() -> ShadowToast.showedToast("新一波正在赶来的路上"));
        pullUpAtTheEnd(grid);
        // After the refresh, paging resumes at page 3. The page-2 count stays at one, from the
        // pull in bothPagesShown, and the grid still holds every picture.
        Jobs.waitFor(() -> pageRequests("3") == 1);
        Jobs.settle(300);
        assertEquals(1, pageRequests("2"));
        assertEquals(total, shown(grid));
    }

    @Test
    public void offlineTabsComeFromTheCacheOrAToastSaysSo() throws Exception {
        // Clears the cache, so the first offline start has nothing to fall back on.
        SPUtils.remove("home_tab_cache");
        // With no cache and no server, the app shows the failure toast and the tab strip stays
        // empty.
        HomeTabActivity none = offline(() -> {
            HomeTabActivity home = backyard();
            Jobs.waitFor(() -> ShadowToast.showedToast("加载失败,请检查网络是否正常"));
            return home;
        });
        assertEquals(0, tabs(none).size());

        // An online start loads the tabs again and so refills home_tab_cache.
        HomeTabActivity online = backyard();
        Jobs.waitFor(() -> tabs(online).size() == 2);
        // Offline again, both tabs must appear in order, read from the cache alone.
        HomeTabActivity cached = offline(() -> {
            HomeTabActivity home = backyard();
            Jobs.waitFor(() -> tabs(home).size() == 2);
            return home;
        });
        assertEquals(Arrays.asList("日常", "旅行"), tabs(cached));
    }

    /** Runs the body with the server out of reach; it sends no further hot_theme.do request. */
    private <T> T offline(java.util.function.Supplier<T> body) throws Exception {
        // Jobs.offline points the proxy at a port where nothing listens and evicts pooled
        // connections.
        return Jobs.offline(() -> {
            State.Request last = st.last("community/hot_theme.do");
            T result = body.get();
            // Compares by reference. A hot_theme.do request that reached the server would make
            // last return a different Request object.
            assertTrue(last == st.last("community/hot_theme.do"));
            return result;
        });
    }
}
