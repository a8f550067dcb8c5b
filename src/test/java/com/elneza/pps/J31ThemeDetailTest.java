/*
 * Robolectric tests for ThemeDetailActivity: the header's title and follow label, the two tabs of
 * its ViewPager, opening a post and the publish screen, and paging of th2's handpicked list.
 * Requests are checked in the StubServer request log from an index taken at the start of each
 * test. th2Posts tops up th2's posts in the shared state and records them in added, so
 * removeAddedPosts takes them out after the test. The follow test also counts ThemeCareEvent
 * events from RxBus and unsubscribes before its last checks.
 */
package com.elneza.pps;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.PublishThemeActivity;
import com.evrovex.pps.activity.ThemeDetailActivity;
import com.evrovex.pps.activity.TrendsDetailActivity;
import com.evrovex.pps.network.entity.LobbyCareEntity;
import com.evrovex.pps.utils.rx.ThemeCareEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J31 Theme detail: ThemeDetailActivity header, picked / square tabs of ThemeDetailFragment, publish. */
@RunWith(RobolectricTestRunner.class)
public class J31ThemeDetailTest {

    /**
     * Posts that th2Posts put into the shared state; they are removed after each test.
     */
    private final List<State.Post> added = new ArrayList<>();

    @After
    public void removeAddedPosts() {
        synchronized (StubServer.state()) {
            StubServer.state().posts.removeAll(added);
        }
    }

    /** Gives th2 as many posts as total, the added ones newest. */
    private void th2Posts(int total) {
        // Counting and adding happen under one lock, so the server never sees a partial set of
        // posts.
        synchronized (StubServer.state()) {
            int n = 0;
            for (State.Post p : StubServer.state().posts) {
                n += p.themeid.equals("th2") ? 1 : 0;
            }
            // Adds only the shortfall. If th2 already has 3 posts and total is 20, it adds i = 3
            // to 19: 17 posts named j31d3 to j31d19, with addtime 4100000000000 + i.
            for (int i = n; i < total; i++) {
                State.Post p = new State.Post();
                p.did = "j31d" + i;
                p.themeid = "th2";
                p.userId = "u1002";
                p.content = "第" + i + "篇";
                p.img = "http://res.appserver.example/pic/photo_blue.png";
                p.addtime = 4100000000000L + i;
                added.add(p);
                StubServer.state().posts.add(p);
            }
        }
    }

    /** The pages of th2's handpicked list asked for since the log held from requests. */
    private static List<String> pagesAsked(int from) {
        // Keeps log order and duplicates, so a page asked for twice shows up twice when compared
        // with a list such as 1, 2, 3.
        List<String> out = new ArrayList<>();
        synchronized (StubServer.state().log) {
            for (State.Request r : StubServer.state().log.subList(from, StubServer.state().log.size())) {
                if (r.path.endsWith("community/dynamic_list.do") && "th2".equals(r.fields.get("themeid"))
                        && "1".equals(r.fields.get("ordertype"))) {
                    out.add(r.fields.get("page"));
                }
            }
        }
        return out;
    }

    /** Scrolls the list to its last row, which asks for the next page. */
    private static void toTheEnd(RecyclerView list) {
        // Settling for 200 ms lets the last row bind, which sends the next page request.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Jobs.settle(200);
    }

    /** Theme and order of the post lists asked for since the log held from requests. */
    private static Set<String> listsAsked(int from) {
        // A set, so repeated requests for one theme and order count once, each kept as text such
        // as th1 order 1.
        Set<String> out = new HashSet<>();
        synchronized (StubServer.state().log) {
            for (State.Request r : StubServer.state().log.subList(from, StubServer.state().log.size())) {
                if (r.path.endsWith("community/dynamic_list.do")) {
                    out.add(r.fields.get("themeid") + " order " + r.fields.get("ordertype"));
                }
            }
        }
        return out;
    }

    /** The list of the page the pager shows. */
    private static RecyclerView shownList(ThemeDetailActivity page) {
        ViewPager pager = (ViewPager) page.findViewById(R.id.view_pager);
        for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            // Picks the fragment whose view sits directly in the pager and whose user-visible hint
            // is set; other fragments are skipped.
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().getParent() == pager) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void headerTabsAndPublish() {
        // u1001 follows th1, as the label check below shows.
        Jobs.login("u1001", "小橙");
        int from = StubServer.state().log.size();
        ThemeDetailActivity page = Jobs.start(ThemeDetailActivity.class, new Intent().putExtra("themeid", "th1"));
        TextView title = (TextView) page.findViewById(R.id.tv_title);
        Jobs.waitFor(() -> "日常".equals(title.getText().toString()));
        assertEquals("已关注", ((TextView) page.findViewById(R.id.tv_attention)).getText().toString());

        RecyclerView picked = shownList(page);
        Jobs.waitFor(() -> picked.getAdapter().getItemCount() >= 3);
        // Both tabs load their lists. This waits for two distinct theme and order pairs, then
        // asserts exactly order 1 and order 0 for th1.
        Jobs.waitFor(() -> listsAsked(from).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("th1 order 1", "th1 order 0")), listsAsked(from));
        // The indicator's first child holds the tab views, handpicked at index 0 and square at
        // index 1.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.scroll_indicator_view)).getChildAt(0);
        TextView handpicked = (TextView) tabs.getChildAt(0).findViewById(R.id.tab_name);
        TextView square = (TextView) tabs.getChildAt(1).findViewById(R.id.tab_name);
        assertEquals("精选", handpicked.getText().toString());
        assertEquals("广场", square.getText().toString());
        // Clicking the second tab moves the pager to item 1. Its label turns bold and the first
        // tab's label goes back to normal.
        tabs.getChildAt(1).performClick();
        Jobs.settle(100);
        assertEquals(1, ((ViewPager) page.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(Typeface.BOLD, square.getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, handpicked.getTypeface().getStyle());
        RecyclerView squareList = shownList(page);
        // Waits until row 0 is bound, so it can be clicked.
        Jobs.waitFor(() -> squareList.getAdapter().getItemCount() >= 3 && squareList.findViewHolderForAdapterPosition(0) != null);
        // Finds th1's newest post by addtime under the lock; the square list's first row must be
        // that post.
        State.Post newest = null;
        synchronized (StubServer.state()) {
            for (State.Post p : StubServer.state().posts) {
                newest = p.themeid.equals("th1") && (newest == null || p.addtime > newest.addtime) ? p : newest;
            }
        }
        squareList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent post = Jobs.started(page, TrendsDetailActivity.class);
        // The post arrives as a serialized DynamicListBean whose dynamicid equals the post's did.
        assertEquals(newest.did, ((LobbyCareEntity.DynamicListBean) post.getSerializableExtra("trends_bean")).dynamicid);
        assertTrue(post.getBooleanExtra("is_user_img", false));

        page.findViewById(R.id.tv_publish).performClick();
        Intent publish = Jobs.started(page, PublishThemeActivity.class);
        assertEquals("th1", publish.getStringExtra("theme_id"));
        assertEquals("日常", publish.getStringExtra("theme_name"));
    }

    @Test
    public void followButtonFollowsAndUnfollowsTheTheme() {
        String me = Jobs.newMember(null);
        List<Object> events = new ArrayList<>();
        // Subscribes before the screen starts, so every follow change made below adds one event.
        Subscription cared = RxBus.getInstance().toObserverable(ThemeCareEvent.class).subscribe(events::add);
        ThemeDetailActivity page = Jobs.start(ThemeDetailActivity.class, new Intent().putExtra("themeid", "th2"));
        TextView follow = (TextView) page.findViewById(R.id.tv_attention);
        Jobs.waitFor(() -> "关注".equals(follow.getText().toString()));
        // The label changes as soon as the button is clicked, before the server answers.
        follow.performClick();
        assertEquals("已关注", follow.getText().toString());
        Jobs.waitFor(() -> events.size() == 1);
        assertTrue(StubServer.state().follows.contains(new State.Link(me, "theme", "th2")));

        // Without a session the unfollow is refused, a toast appears, and the label stays
        // followed.
        StubServer.state().session = null;
        follow.performClick();
        Jobs.waitFor(() -> ShadowToast.showedToast("请先登录"));
        assertEquals("已关注", follow.getText().toString());
        // With the session restored, the unfollow goes through and adds the second event.
        StubServer.state().session = me;
        follow.performClick();
        Jobs.waitFor(() -> events.size() == 2);
        // Unsubscribes so that later events on the bus do not reach this list.
        cared.unsubscribe();
        assertEquals("关注", follow.getText().toString());
        assertFalse(StubServer.state().follows.contains(new State.Link(me, "theme", "th2")));
    }

    /** th2's handpicked list, th2 holding total posts, scrolled through its first two pages. */
    private RecyclerView twoPagesOfTh2(int total) {
        th2Posts(total);
        Jobs.login("u1001", "小橙");
        RecyclerView picked = shownList(Jobs.start(ThemeDetailActivity.class, new Intent().putExtra("themeid", "th2")));
        // Adapter counts of 11 and then 21 mean 10 rows per page: two pages hold 20 posts.
        Jobs.waitFor(() -> picked.getAdapter().getItemCount() == 11);
        toTheEnd(picked);
        Jobs.waitFor(() -> picked.getAdapter().getItemCount() == 21);
        return picked;
    }

    @Test
    public void aFullLastPageEndsTheListAtTheEmptyPageAfterIt() {
        int from = StubServer.state().log.size();
        // With exactly 20 posts, two pages hold them all and the third request returns nothing.
        RecyclerView picked = twoPagesOfTh2(20);
        toTheEnd(picked);
        // The third page request is the empty one that ends the list.
        Jobs.waitFor(() -> pagesAsked(from).size() == 3);
        picked.scrollToPosition(0);
        Jobs.settle(200);
        // down through the whole list again, binding its rows afresh
        for (int i = 0; i < 500 && picked.canScrollVertically(1); i++) {
            // Steps of 100 pixels, at most 500 of them, until the list can scroll no further down.
            // Rebinding the rows must not ask for more pages.
            picked.scrollBy(0, 100);
        }
        Jobs.settle(300);
        // Only pages 1, 2 and 3 were asked for, with no repeated request for the empty page.
        assertEquals(Arrays.asList("1", "2", "3"), pagesAsked(from));
    }

    @Test
    public void aFailedRefreshGoesOnPagingAfterTheRowsKept() throws Exception {
        int from = StubServer.state().log.size();
        // Loads 30 posts, so a third page of 10 remains after the first two.
        RecyclerView picked = twoPagesOfTh2(30);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) picked.getParent();
        // The refresh runs offline; its page-1 request never reaches the server, so it does not
        // appear in the log.
        Jobs.offline(() -> {
            Jobs.pullDown(swipe);
            Jobs.waitFor(() -> !swipe.isRefreshing());
            return null;
        });
        toTheEnd(picked);
        // The 20 kept rows, the third page of 10 and the extra row give 31, so paging went on
        // after the kept rows.
        Jobs.waitFor(() -> picked.getAdapter().getItemCount() == 31);
        assertEquals(Arrays.asList("1", "2", "3"), pagesAsked(from));
    }
}
