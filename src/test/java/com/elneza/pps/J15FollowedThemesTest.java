/*
 * Robolectric tests for followed themes: CareFragment's list inside MyFamilyFragment on
 * HomeTabActivity, and the list of AllThemeActivity, both checked against the follows set of the
 * StubServer state. A row is found by walking the view tree for a tv_title TextView with the given
 * text and climbing to its ll_root_view ancestor; that row's tv_care label is then read or
 * clicked. Each test either signs in a new member through Jobs.newMember or clears the server
 * session before it starts screens with Jobs.start. Unfollowing needs the latest dialog's
 * tv_confirm to be clicked.
 */
package com.elneza.pps;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.pps.activity.AllThemeActivity;
import com.evrovex.pps.activity.ThemeDetailActivity;
import com.evrovex.pps.fragment.CareFragment;
import com.evrovex.pps.fragment.MyFamilyFragment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J15 Followed themes: CareFragment's list and AllThemeActivity: follow, unfollow, open a theme. */
@RunWith(RobolectricTestRunner.class)
public class J15FollowedThemesTest {


    /**
     * Takes the state's lock because the server's threads change follows while the app's calls are
     * handled.
     */
    private static boolean follows(String user, String themeid) {
        State st = StubServer.state();
        synchronized (st) {
            return st.follows.contains(new State.Link(user, "theme", themeid));
        }
    }

    /**
     * Depth-first search in child order. It returns the first matching row, or null when no title
     * matches.
     */
    private static View row(View v, String title) {
        if (v instanceof TextView && v.getId() == R.id.tv_title && title.equals(((TextView) v).getText().toString())) {
            // The matching title must sit inside an ll_root_view ancestor; that ancestor is the
            // row that is returned.
            while (v.getId() != R.id.ll_root_view) {
                v = (View) v.getParent();
            }
            return v;
        }
        // The loop condition checks instanceof each time, so a leaf view never enters the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String care(View root, String title) {
        // Callers wait for the row to exist first, because row returns null for a missing title.
        return ((TextView) row(root, title).findViewById(R.id.tv_care)).getText().toString();
    }

    /**
     * Searches only the child fragments of MyFamilyFragment and returns the first CareFragment's
     * view. If there is none, the test fails.
     */
    private static View careList(HomeTabActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f instanceof MyFamilyFragment ? f.getChildFragmentManager().getFragments()
                    : new java.util.ArrayList<Fragment>()) {
                if (c instanceof CareFragment) {
                    return c.getView();
                }
            }
        }
        throw new AssertionError("no CareFragment");
    }

    private static void confirm() {
        // The latest dialog is the unfollow prompt; clicking its tv_confirm sends the unfollow.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void followedListOpensAThemeUnfollowsAndLeadsToAllThemes() {
        // A new member follows th1 but not th2, as the two checks below assert.
        String me = Jobs.newMember(null);
        HomeTabActivity home = Jobs.start(HomeTabActivity.class, new Intent());
        View list = careList(home);
        Jobs.waitFor(() -> row(list, "日常") != null);
        assertNull(row(list, "旅行"));

        // Clicking the th1 row opens ThemeDetailActivity for th1. Clicking its care label only
        // shows a toast, and the server keeps the follow.
        row(list, "日常").performClick();
        assertEquals("th1", Jobs.started(home, ThemeDetailActivity.class).getStringExtra("themeid"));
        row(list, "日常").findViewById(R.id.tv_care).performClick();
        assertEquals("此主题不可取消关注", ShadowToast.getTextOfLatestToast());
        assertTrue(follows(me, "th1"));

        // The list's rl_root_view entry starts AllThemeActivity; the started intent is then opened
        // through Jobs.start.
        list.findViewById(R.id.rl_root_view).performClick();
        AllThemeActivity all = Jobs.start(AllThemeActivity.class, Jobs.started(home, AllThemeActivity.class));
        View themes = all.findViewById(R.id.mRecyclerView);
        Jobs.waitFor(() -> row(themes, "旅行") != null);
        assertEquals("+关注", care(themes, "旅行"));
        // The label changes at once, the server follow arrives later, and the home list gains the
        // th2 row without a manual refresh.
        row(themes, "旅行").findViewById(R.id.tv_care).performClick();
        assertEquals("已关注", care(themes, "旅行"));
        Jobs.waitFor(() -> follows(me, "th2"));
        Jobs.waitFor(() -> row(list, "旅行") != null);

        // Unfollowing from the home list goes through the confirmation dialog; the row then
        // disappears and the server follow is gone.
        row(list, "旅行").findViewById(R.id.tv_care).performClick();
        confirm();
        Jobs.waitFor(() -> row(list, "旅行") == null);
        assertFalse(follows(me, "th2"));
        assertTrue(ShadowToast.showedToast("已取消关注"));
    }

    @Test
    public void aListThatComesBackEmptyEmptiesTheScreen() {
        String me = Jobs.newMember(null);
        HomeTabActivity home = Jobs.start(HomeTabActivity.class, new Intent());
        View list = careList(home);
        Jobs.waitFor(() -> row(list, "日常") != null);
        // Removes the follow on the server side only. The refresh must then empty the list rather
        // than keep the old row.
        synchronized (StubServer.state()) {
            StubServer.state().follows.remove(new State.Link(me, "theme", "th1"));
        }
        ((XRecyclerView) list.findViewById(R.id.mRecyclerView)).refresh();
        Jobs.waitFor(() -> row(list, "日常") == null);
    }

    @Test
    public void allThemesUnfollowsAfterAskingAndOpensATheme() {
        String me = Jobs.newMember(null);
        AllThemeActivity all = Jobs.start(AllThemeActivity.class, new Intent());
        View themes = all.findViewById(R.id.mRecyclerView);
        Jobs.waitFor(() -> row(themes, "美食") != null);
        row(themes, "美食").findViewById(R.id.tv_care).performClick();
        Jobs.waitFor(() -> follows(me, "th3"));

        // A second click on a followed theme only asks first: the follow still holds until
        // confirm. After confirm the label reverts at once and the server catches up.
        row(themes, "美食").findViewById(R.id.tv_care).performClick();
        assertTrue(follows(me, "th3"));
        confirm();
        assertEquals("+关注", care(themes, "美食"));
        Jobs.waitFor(() -> !follows(me, "th3"));

        // Clicking the row itself opens ThemeDetailActivity with th3's id.
        row(themes, "美食").performClick();
        assertEquals("th3", Jobs.started(all, ThemeDetailActivity.class).getStringExtra("themeid"));
    }

    @Test
    public void aRefusedFollowIsUndone() {
        Jobs.newMember(null);
        AllThemeActivity all = Jobs.start(AllThemeActivity.class, new Intent());
        View themes = all.findViewById(R.id.mRecyclerView);
        Jobs.waitFor(() -> row(themes, "美食") != null);
        // With no session the server refuses the follow; after the toast the label must go back to
        // its unfollowed text.
        StubServer.state().session = null;
        row(themes, "美食").findViewById(R.id.tv_care).performClick();
        Jobs.waitFor(() -> ShadowToast.showedToast("请先登录"));
        assertEquals("+关注", care(themes, "美食"));
    }

    @Test
    public void loggedOutListIsEmptyAndAllThemesAsksForLogin() {
        // Logged out, the list stays empty after 200 ms. Its entry shows a toast and starts
        // LoginActivity instead of AllThemeActivity.
        StubServer.state().session = null;
        HomeTabActivity home = Jobs.start(HomeTabActivity.class, new Intent());
        View list = careList(home);
        Jobs.settle(200);
        assertNull(row(list, "日常"));
        list.findViewById(R.id.rl_root_view).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Jobs.started(home, LoginActivity.class);
    }
}
