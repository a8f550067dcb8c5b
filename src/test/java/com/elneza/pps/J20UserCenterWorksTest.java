/*
 * Tests UserCenterActivity's list of the member's own works against the server's mould_list.do
 * requests. Each test first creates a signed-in member with n works through member(). Paging is
 * judged from adapter counts and from the fields of the last recorded request. A request that must
 * not happen is proved by the last recorded request still being the same object, checked with
 * assertSame. The adapter holds one extra row before the works, so row() adds one to every
 * position.
 */
package com.elneza.pps;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.activity.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J20 UserCenterActivity: my works from getUserList in pages, the local work dialog's use and delete. */
@RunWith(RobolectricTestRunner.class)
public class J20UserCenterWorksTest {

    @Test
    public void worksComeInPagesOfTwentyAndAShortPageEndsTheList() {
        // With 21 works the first page returns 20, giving an adapter count of 22. Works are listed
        // newest first, so row 0 is work 21.
        String me = member(21);
        UserCenterActivity centre = Jobs.start(UserCenterActivity.class);
        RecyclerView works = (RecyclerView) centre.findViewById(R.id.user_recycler_view);
        Jobs.waitFor(() -> works.getAdapter().getItemCount() == 22);
        assertEquals("1", StubServer.state().last("mould_list.do").fields.get("page"));
        assertEquals("20", StubServer.state().last("mould_list.do").fields.get("count"));
        assertEquals(me + "-21", name(works, 0));

        // Scrolling to the end asks for page 2. That page returns only work 1, so the count goes
        // from 22 to 23.
        works.smoothScrollToPosition(21);
        Jobs.waitFor(() -> works.getAdapter().getItemCount() == 23);
        assertEquals("2", StubServer.state().last("mould_list.do").fields.get("page"));

        // The page-2 request is kept, and the list is then scrolled back to the top and to the end
        // again. Because a short page ended the list, no new request is sent, and row 20 holds
        // work 1, the oldest.
        State.Request second = StubServer.state().last("mould_list.do");
        works.scrollToPosition(0);
        Jobs.settle(50);
        works.smoothScrollToPosition(22);
        // Waits for the row at adapter position 21 and for scrolling to stop. The extra settle
        // gives a late load time to show up in the request log.
        Jobs.waitFor(() -> works.findViewHolderForAdapterPosition(21) != null && works.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        Jobs.settle(100);
        assertSame(second, StubServer.state().last("mould_list.do"));
        assertEquals(me + "-1", name(works, 20));
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        String me = member(21);
        UserCenterActivity centre = Jobs.start(UserCenterActivity.class);
        RecyclerView works = (RecyclerView) centre.findViewById(R.id.user_recycler_view);
        View error = centre.findViewById(R.id.empty_layout);
        Jobs.waitFor(() -> works.getAdapter().getItemCount() == 22);
        // Inside Jobs.offline the page-2 load fails and the error layout becomes visible. Back
        // online, scrolling to the end sends page 2 again instead of treating the list as
        // finished.
        Jobs.offline(() -> {
            works.smoothScrollToPosition(21);
            Jobs.waitFor(() -> error.getVisibility() == View.VISIBLE);
            return null;
        });

        works.scrollToPosition(0);
        Jobs.settle(50);
        works.smoothScrollToPosition(21);
        Jobs.waitFor(() -> works.getAdapter().getItemCount() == 23);
        assertEquals("2", StubServer.state().last("mould_list.do").fields.get("page"));
        assertEquals(me + "-1", name(works, 20));
    }

    @Test
    public void aWorksDialogOpensItInTheEditorAndDeletesIt() {
        String me = member(2);
        UserCenterActivity centre = Jobs.start(UserCenterActivity.class);
        RecyclerView works = (RecyclerView) centre.findViewById(R.id.user_recycler_view);
        // Two works give a count of 4, and row 0 is w2, the newer one.
        Jobs.waitFor(() -> works.getAdapter().getItemCount() == 4);

        Dialog dialog = open(works, 0);
        assertEquals("继续编辑", ((TextView) dialog.findViewById(R.id.use_template)).getText().toString());
        // The button reads as continue-editing for the member's own work. Clicking it closes the
        // dialog and starts the picker with rate 1:1 and w2's template data.
        dialog.findViewById(R.id.use_template).performClick();
        Jobs.waitFor(() -> !dialog.isShowing());
        Intent picker = Jobs.started(centre, ChooseMultiImgActivity.class);
        assertEquals("1:1", picker.getStringExtra("rate"));
        assertEquals(work(me + "w2").data, picker.getStringExtra("content"));

        // Deleting goes through a confirm dialog. The row leaves the adapter at once, bringing the
        // count to 3. The server-side removal is confirmed later by the toast and by the work
        // lookup returning null, after which row 0 is work 1.
        open(works, 0).findViewById(R.id.delete_local).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertEquals(3, works.getAdapter().getItemCount());
        Jobs.waitFor(() -> ShadowToast.showedToast("删除成功"));
        assertNull(work(me + "w2"));
        assertEquals(me + "-1", name(works, 0));
    }

    @Test
    public void aRefusedListOffersARetryThatLoadsIt() {
        member(1);
        // With the session cleared, the list request is refused and the empty layout's second
        // child shows the retry text. Restoring the session to the user id and tapping the layout
        // reloads the list: a count of 3 for the one work, with the layout hidden.
        StubServer.state().session = null;
        UserCenterActivity centre = Jobs.start(UserCenterActivity.class);
        ViewGroup empty = (ViewGroup) centre.findViewById(R.id.empty_layout);
        Jobs.waitFor(() -> "网络不给力，点击重试".equals(((TextView) empty.getChildAt(1)).getText().toString()));

        StubServer.state().session = AccountUtils.getUserId();
        empty.performClick();
        RecyclerView works = (RecyclerView) centre.findViewById(R.id.user_recycler_view);
        Jobs.waitFor(() -> works.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void signedOutItAsksNothingAndOffersTheLogin() {
        // This test makes no Jobs.login call. The last recorded request, taken before the screen
        // starts, must still be the same object afterwards, so the screen sent no list request. It
        // shows the login prompt and button instead.
        State.Request before = StubServer.state().last("mould_list.do");
        UserCenterActivity centre = Jobs.start(UserCenterActivity.class);
        ViewGroup empty = (ViewGroup) centre.findViewById(R.id.empty_layout);
        assertEquals("请先登录", ((TextView) empty.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.login_btn).getVisibility());
        centre.findViewById(R.id.login_btn).performClick();
        Jobs.started(centre, LoginActivity.class);
        Jobs.settle(100);
        assertSame(before, StubServer.state().last("mould_list.do"));
    }

    /** A new member signed in, with n works (w1 oldest), made on the server. */
    private static String member(int n) {
        // The nanoTime id keeps this member apart from members made by earlier tests in the shared
        // state.
        State st = StubServer.state();
        String id = "j20" + System.nanoTime();
        synchronized (st) {
            State.Member m = new State.Member();
            m.userId = id;
            m.userName = id;
            st.members.add(m);
            State.Album a = new State.Album();
            a.setid = id + "s";
            a.userId = id;
            a.setname = "默认专辑";
            a.ispublic = "1";
            a.isdefault = "1";
            st.albums.add(a);
            for (int i = 1; i <= n; i++) {
                State.Work w = new State.Work();
                w.mid = id + "w" + i;
                w.userId = id;
                w.setid = a.setid;
                w.desc = id + "-" + i;
                w.img = "http://res.appserver.example/pic/tpl_t1.png";
                w.rate = "1:1";
                w.data = st.find("templates", "mid", "t1").get("content").toString();
                // Adding i makes later works newer. For example, with n = 21, w21 has the largest
                // addtime and shows as row 0.
                w.addtime = 1800000000000L + i;
                st.works.add(w);
            }
        }
        // Login comes after the server already holds the member, album and works.
        Jobs.login(id, id);
        return id;
    }

    private static State.Work work(String mid) {
        State st = StubServer.state();
        synchronized (st) {
            // Returns null once the work is gone, which the delete test relies on.
            return st.work(mid);
        }
    }

    private static Dialog open(RecyclerView works, int position) {
        row(works, position).findViewById(R.id.root_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String name(RecyclerView works, int position) {
        // Scrolls the row into view first, because row() waits for a laid-out holder and rows far
        // from the screen are never laid out.
        works.scrollToPosition(position + 1);
        return ((TextView) row(works, position).findViewById(R.id.name)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        Jobs.waitFor(() -> list.findViewHolderForAdapterPosition(position + 1) != null);
        return list.findViewHolderForAdapterPosition(position + 1).itemView;
    }
}
