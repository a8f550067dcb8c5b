/*
 * Robolectric tests of HomeAcitvity against the stub server. Categories from res/mould/cate.do
 * become tabs, and the selected category's templates fill the grid and open ImageFreeCutActivity.
 * The top bar opens search and the user centre, and "+" sends guests to login and gives members an
 * add window. A theme link opens ThemeActivity, and offline launches replay the cached categories
 * or show a toast. Helpers read tabs through the strip's first child and find grid rows by name.
 */
package com.elneza.pps;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.pps.activity.ImageFreeCutActivity;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.activity.SearchActivity;
import com.evrovex.pps.activity.ThemeActivity;
import com.evrovex.pps.activity.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 Older home HomeAcitvity: server categories as tabs (cached, replayed offline), grids, search, avatar, "+", theme link. */
@RunWith(RobolectricTestRunner.class)
public class J03OldHomeTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void categoryTabsFillGridsAndTopBarButtonsOpenTheirScreens() {
        HomeAcitvity home = Jobs.start(HomeAcitvity.class);
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.home_tab);
        // Categories arrive asynchronously from the server, so the test waits until the strip
        // holds all three.
        Jobs.waitFor(() -> tabCount(tabs) == 3);
        assertEquals("热门", tabLabel(tabs, 0));
        assertEquals("拼图", tabLabel(tabs, 2));

        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recyclerview);
        Jobs.waitFor(() -> item(grid, "粉色双拼") != null);
        // The server records each request; the grid's list.do call must carry the first category's
        // id as cid.
        assertEquals("hot", StubServer.state().last("res/mould/list.do").fields.get("cid"));
        item(grid, "粉色双拼").performClick();
        assertEquals("http://res.appserver.example/pic/tpl_t1.png",
                Jobs.started(home, ImageFreeCutActivity.class).getStringExtra("pic"));

        home.findViewById(R.id.home_search).performClick();
        Jobs.started(home, SearchActivity.class);
        home.findViewById(R.id.home_avatar).performClick();
        Jobs.started(home, UserCenterActivity.class);
    }

    @Test
    public void plusAsksGuestsToLogInAndOpensTheAddWindowForMembers() {
        HomeAcitvity guest = Jobs.start(HomeAcitvity.class);
        guest.findViewById(R.id.home_add_new).performClick();
        // Guests get a toast and LoginActivity instead of the add window.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Jobs.started(guest, LoginActivity.class);

        Jobs.login("u1001", "tester");
        HomeAcitvity home = Jobs.start(HomeAcitvity.class);
        View plus = home.findViewById(R.id.home_add_new);
        plus.performClick();
        // The button hides while the popup is open and is visible again after an option is chosen.
        assertEquals(View.INVISIBLE, plus.getVisibility());
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.add_4p3).performClick();
        assertEquals("4:3", Jobs.started(home, PuzzleActivity.class).getStringExtra("rate"));
        assertEquals(View.VISIBLE, plus.getVisibility());
    }

    @Test
    public void themeLinkOpensTheAlbum() {
        // The arg packs theme id and type separated by ';', so "th1;1" must arrive as themeid
        // "th1" and type "1".
        Intent link = new Intent().putExtra("action", "theme").putExtra("arg", "th1;1");
        HomeAcitvity home = Jobs.start(HomeAcitvity.class, link);
        Intent theme = Jobs.started(home, ThemeActivity.class);
        assertEquals("th1", theme.getStringExtra("themeid"));
        assertEquals("1", theme.getStringExtra("type"));
    }

    @Test
    public void offlineReplaysTheCachedCategoriesOrToastsWithoutACache() throws Exception {
        // This pass runs before the test has loaded categories online, so there is nothing cached:
        // the error toast shows and the strip stays empty.
        ViewGroup none = offline(() -> {
            ViewGroup tabs = (ViewGroup) Jobs.start(HomeAcitvity.class).findViewById(R.id.home_tab);
            Jobs.waitFor(() -> ShadowToast.showedToast("加载失败,请检查网络是否正常"));
            return tabs;
        });
        assertEquals(0, tabCount(none));

        // One online launch stores the categories; the second, offline launch must rebuild the
        // same three tabs from that cache.
        ViewGroup online = (ViewGroup) Jobs.start(HomeAcitvity.class).findViewById(R.id.home_tab);
        Jobs.waitFor(() -> tabCount(online) == 3);
        ViewGroup cached = offline(() -> {
            ViewGroup tabs = (ViewGroup) Jobs.start(HomeAcitvity.class).findViewById(R.id.home_tab);
            Jobs.waitFor(() -> tabCount(tabs) == 3);
            return tabs;
        });
        assertEquals("清新", tabLabel(cached, 1));
    }

    /** Runs the body with the server out of reach; it sends no further cate.do request. */
    private static <T> T offline(java.util.function.Supplier<T> body) throws Exception {
        // The last cate.do request is taken before the body and must be the very same object
        // afterwards, proving the server received no new category request while offline.
        return Jobs.offline(() -> {
            State.Request last = StubServer.state().last("res/mould/cate.do");
            T result = body.get();
            assertSame(last, StubServer.state().last("res/mould/cate.do"));
            return result;
        });
    }

    private static int tabCount(ViewGroup tabs) {
        // Tab views sit inside the strip's first child, not directly in it.
        return ((ViewGroup) tabs.getChildAt(0)).getChildCount();
    }

    private static String tabLabel(ViewGroup tabs, int i) {
        return ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).findViewById(R.id.tag_name)).getText().toString();
    }

    private static View item(RecyclerView grid, String name) {
        // Only attached rows are searched, so an item scrolled off screen, or a row without a name
        // view, gives null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView tv = (TextView) grid.getChildAt(i).findViewById(R.id.name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }
}
