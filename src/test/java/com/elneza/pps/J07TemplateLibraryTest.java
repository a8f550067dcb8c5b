/*
 * Exercises the home screen's template library against the stub server. setUp adds a member, a
 * public album and enough works under that member. Each test opens HomeTabActivity through
 * library() and reads the top row through first(). tearDown closes every opened activity and takes
 * the added works back out of the shared server state. The top row is expected to show the last
 * work added, newest(), so assertions about it are checked against that work. Server-side effects
 * are read from the request log and the praise links kept in State.
 */
package com.elneza.pps;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.fragment.TemplateLibraryFragment;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 Template library: TemplateLibraryFragment's pages, praise, and a template used through UseTemplateDialog. */
@RunWith(RobolectricTestRunner.class)
public class J07TemplateLibraryTest {

    /**
     * Every controller that library() or a test builds is kept here so tearDown can pause, stop
     * and destroy it; opened.get(0) is the home activity whose started intents the tests inspect.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Only the works this test instance added, so tearDown removes these and leaves the rest of
     * the shared server list alone.
     */
    private final List<State.Work> works = new ArrayList<>();
    /**
     * Shared stub-server state; its lists are read and changed only while holding its lock here.
     */
    private final State st = StubServer.state();
    /**
     * Random user id made in setUp, so members, works and praise links from different runs do not
     * share an id.
     */
    private String me;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Marking the notice as off and as already shown today keeps the home notice dialog from
        // opening. That way ShadowDialog.getLatestDialog() is the template dialog, or null in the
        // logged-out test.
        SPUtils.put("is_show_home_notice", false);
        SPUtils.put("home_notice_last_show_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        State.Member m = new State.Member();
        m.userId = me = "t2m" + UUID.randomUUID();
        m.userName = "模板人";
        State.Album a = new State.Album();
        a.setid = "t2s" + UUID.randomUUID();
        a.userId = me;
        a.setname = "公开";
        // The album is public, so every work put in it counts in publicWorks() and can be listed
        // in the library.
        a.ispublic = "1";
        a.isdefault = "1";
        synchronized (st) {
            st.members.add(m);
            st.albums.add(a);
            // eleven or more, and never a whole number of pages in all
            while (works.size() < 11 || publicWorks() % 10 == 0) {
                // Example: with 9 public works already on the server, eleven additions make 20, a
                // whole number of pages. One more is then added for 21, so the last page is short
                // and the paging test can see the list end after (21 + 9) / 10 = 3 pages.
                State.Work w = new State.Work();
                w.mid = "t2w" + UUID.randomUUID();
                w.userId = me;
                w.setid = a.setid;
                w.desc = "t2模板" + works.size();
                w.img = "http://res.appserver.example/pic/tpl_t3.png";
                w.rate = "4:3";
                // Each work carries the content of the catalogue template with mid t3; the
                // use-template test expects it to reach the editor unchanged.
                w.data = st.find("templates", "mid", "t3").get("content").toString();
                // Adding the running count makes each addtime distinct and rising, so the work
                // added last is the one newest() returns.
                w.addtime = 4000000000000L + works.size();
                works.add(w);
                st.works.add(w);
            }
        }
        // Logs in only after the member exists in the server state.
        Jobs.login(me, m.userName);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        synchronized (st) {
            // Only this test's works are removed; one a test already took out, as the praise test
            // does, is simply not found again.
            st.works.removeAll(works);
        }
    }

    /**
     * Counts every work on the server, not only this test's, whose album exists and is public;
     * this is the number the library pages through. A work whose album is unknown counts zero.
     */
    private int publicWorks() {
        int n = 0;
        synchronized (st) {
            for (State.Work w : st.works) {
                n += st.album(w.setid) != null && "1".equals(st.album(w.setid).ispublic) ? 1 : 0;
            }
        }
        return n;
    }

    private State.Work newest() {
        return works.get(works.size() - 1);
    }

    /**
     * Opens the home screen, finds the template library page and waits for a full first page of
     * ten rows, which the eleven or more works from setUp guarantee.
     */
    private RecyclerView library() {
        ActivityController<HomeTabActivity> c = Robolectric.buildActivity(HomeTabActivity.class, new Intent()).setup();
        opened.add(c);
        RecyclerView rv = (RecyclerView) page(c.get().getSupportFragmentManager()).findViewById(R.id.mRecyclerView);
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        return rv;
    }

    /**
     * Depth-first search through fragments and their child fragments for the first
     * TemplateLibraryFragment that has a view. A matching fragment with no view is passed over,
     * and null comes back when none is found.
     */
    private static View page(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            View v = f instanceof TemplateLibraryFragment ? f.getView() : page(f.getChildFragmentManager());
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Scrolls back to the top only when row 0 is not laid out, then waits until it is, so callers
     * always get the newest work's row.
     */
    private static View first(RecyclerView rv) {
        if (rv.findViewHolderForAdapterPosition(0) == null) {
            rv.scrollToPosition(0);
        }
        Jobs.waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String praises(RecyclerView rv) {
        return ((TextView) first(rv).findViewById(R.id.tv_praise_count)).getText().toString();
    }

    /**
     * Counts logged mould_list.do requests, i.e. library pages asked for, holding the log's lock
     * while iterating.
     */
    private int requests() {
        int n = 0;
        synchronized (st.log) {
            for (State.Request r : st.log) {
                n += r.path.endsWith("community/mould_list.do") ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * The top row shows this test's member, and tapping it opens the use dialog naming the newest
     * work. Using that work sends det.do for its mid, and ChooseMultiImgActivity is started with
     * the work's rate and content.
     */
    @Test
    public void aTemplateIsUsedThroughTheDialogIntoTheEditor() {
        RecyclerView rv = library();
        assertEquals("模板人", ((TextView) first(rv).findViewById(R.id.tv_user_name)).getText().toString());
        first(rv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(newest().desc, ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        dialog.findViewById(R.id.tv_use_template).performClick();
        Jobs.waitFor(() -> shadowOf(opened.get(0).get()).peekNextStartedActivity() != null);
        Intent use = Jobs.started(opened.get(0).get(), ChooseMultiImgActivity.class);
        assertEquals(newest().mid, st.last("res/mould/det.do").fields.get("mid"));
        assertEquals("4:3", use.getStringExtra("rate"));
        assertEquals(newest().data, use.getStringExtra("content"));

        // The chooser is built from the very intent the library sent, so what it passes on comes
        // from the extras checked above.
        ActivityController<ChooseMultiImgActivity> c = Robolectric.buildActivity(ChooseMultiImgActivity.class, use).setup();
        opened.add(c);
        assertEquals("最多选择3张", ((TextView) c.get().findViewById(R.id.maxnum)).getText().toString());
        // Pressing next in the chooser must carry the same content and rate on to PuzzleActivity.
        c.get().findViewById(R.id.next).performClick();
        Intent edit = Jobs.started(c.get(), PuzzleActivity.class);
        assertEquals(newest().data, edit.getStringExtra("content"));
        assertEquals("4:3", edit.getStringExtra("rate"));
    }

    /**
     * A first praise shows 1 at once and is stored as a praise link, with status 0 in the request.
     * Once the work is gone from the server, a second tap is refused with a toast and the count
     * stays at 1. Using the removed template still sends det.do but opens nothing and leaves the
     * use dialog up.
     */
    @Test
    public void praiseIsStoredAndUndoneWhenRefused() {
        RecyclerView rv = library();
        first(rv).findViewById(R.id.iv_praise).performClick();
        assertEquals("1", praises(rv));
        Jobs.waitFor(() -> st.praises.contains(new State.Link(me, "mould", newest().mid)));
        assertEquals("0", st.last("praise_mould.do").fields.get("status"));

        // Removing the newest work is what makes the server refuse both the next praise and the
        // detail request.
        synchronized (st) {
            st.works.remove(newest());
        }
        first(rv).findViewById(R.id.iv_praise).performClick();
        Jobs.waitFor(() -> ShadowToast.showedToast("unknown template"));
        assertEquals("1", praises(rv));

        first(rv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_use_template).performClick();
        // The latest dialog right after the tap is the pending one; waiting for it to close means
        // the det.do reply has been handled.
        Dialog pending = ShadowDialog.getLatestDialog();
        Jobs.waitFor(() -> !pending.isShowing());
        assertEquals(newest().mid, st.last("res/mould/det.do").fields.get("mid"));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(opened.get(0).get()).getNextStartedActivity());
    }

    /**
     * Scrolls to the last row until every public work is listed, for at most total rounds. Once
     * all are loaded, another scroll to the end must send no further mould_list.do, and the last
     * page asked for is the rounded-up page count: 21 works give (21 + 9) / 10 = 3.
     */
    @Test
    public void pagesLoadToTheEndAndStop() {
        RecyclerView rv = library();
        int total = publicWorks();
        for (int i = 0; i < total && rv.getAdapter().getItemCount() < total; i++) {
            int before = rv.getAdapter().getItemCount();
            // Showing the last row is what asks the library for its next page.
            rv.scrollToPosition(before - 1);
            Jobs.waitFor(() -> rv.getAdapter().getItemCount() > before);
        }
        assertEquals(total, rv.getAdapter().getItemCount());
        int sent = requests();
        // Going back to the top and then to the end repeats the scroll that would otherwise load
        // more.
        first(rv);
        rv.scrollToPosition(total - 1);
        Jobs.settle(300);
        assertEquals(sent, requests());
        assertEquals(String.valueOf((total + 9) / 10), st.last("community/mould_list.do").fields.get("page"));
    }

    /**
     * With the local user and the server session both cleared, tapping a row opens LoginActivity
     * with a toast and never opens the use dialog.
     */
    @Test
    public void loggedOutTapOpensLogin() {
        AccountUtils.clearUser();
        st.session = null;
        RecyclerView rv = library();
        first(rv).performClick();
        Jobs.started(opened.get(0).get(), LoginActivity.class);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
