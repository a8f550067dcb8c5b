/*
 * Robolectric tests for the past-included screen, run against a shared stub server whose state the
 * tests seed and then inspect. Each test logs in (or clears the user), puts works and
 * recommendation links into that state, starts PastIncludeActivity and drives its cards, detail
 * dialog and post popup. Checks cover both the views and the server record: praise counts, toasts,
 * started intents and the links in the stub state. The helpers row and post hide the list's header
 * offset and the popup lookup, so each test reads as a user flow.
 */
package com.elneza.pps;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ChooseAllMouldActivity;
import com.evrovex.pps.activity.ChooseSpecialActivity;
import com.evrovex.pps.activity.PastIncludeActivity;
import com.evrovex.pps.activity.StartCreationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35 Past included: PastIncludeActivity list, praise, dialog, submit (postMould) or start creation. */
@RunWith(RobolectricTestRunner.class)
public class J35PastIncludedTest {

    /**
     * Builds a work owned by userId in album setid and adds it to the stub state; only when
     * recommended is true does it also add a recommendation link, which is what puts the work into
     * the past-included list.
     */
    private static State.Work work(String userId, String setid, boolean recommended) {
        State.Work w = new State.Work();
        // The nanoTime suffix keeps each mid distinct, so works left in the shared state by
        // earlier tests never match this one in contains or remove checks.
        w.mid = "j35-" + System.nanoTime();
        w.userId = userId;
        w.setid = setid;
        w.desc = w.mid;
        w.img = "http://res.appserver.example/pic/tpl_t1.png";
        w.rate = "1:1";
        w.data = "{}";
        w.addtime = System.currentTimeMillis();
        // Both writes happen under the state lock, so the work and its link appear to readers of
        // the state at the same moment.
        synchronized (StubServer.state()) {
            StubServer.state().works.add(w);
            if (recommended) {
                StubServer.state().recoms.add(new State.Link(userId, "recom", w.mid));
            }
        }
        return w;
    }

    /** The app's item at position of an XRecyclerView (its refresh header comes first). */
    private static View row(View list, int position) {
        RecyclerView rv = (RecyclerView) list;
        // Adapter position is shifted by one for the header, and the item count must exceed
        // position + 2; for position 0 that means a holder at adapter position 1 and a count of at
        // least 3.
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() > position + 2 && rv.findViewHolderForAdapterPosition(position + 1) != null);
        return rv.findViewHolderForAdapterPosition(position + 1).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static PopupWindow post(PastIncludeActivity page) {
        page.findViewById(R.id.tv_post).performClick();
        // The popup is read from the application shadow as the most recently shown window, so this
        // must be called right after the click that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void listedWorkIsPraisedOnItsCardAndUnpraisedInItsDialog() {
        Jobs.login("u1002", "小蓝");
        State.Work w = work("u1001", "s101", true);
        // The praise link the server is expected to record for the logged-in user on this work;
        // Link equality is what contains checks against.
        State.Link praise = new State.Link("u1002", "mould", w.mid);
        PastIncludeActivity page = Jobs.start(PastIncludeActivity.class);
        assertEquals("往期收录", text(page.findViewById(R.id.root_layout), R.id.tv_title_bar_name));
        View card = row(page.findViewById(R.id.rv_template), 0);
        String owner = StubServer.state().member("u1001").userName;
        assertEquals(owner, text(card, R.id.tv_title));
        assertEquals("0", text(card, R.id.tv_like_num));

        // The count is asserted right after the click, before any wait, so the card must update
        // before the server replies.
        card.findViewById(R.id.iv_like).performClick();
        assertEquals("1", text(card, R.id.tv_like_num));
        Jobs.waitFor(() -> ShadowToast.showedToast("点赞成功"));
        assertTrue(StubServer.state().praises.contains(praise));

        card.findViewById(R.id.iv_pic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(owner, text(dialog.findViewById(R.id.ll_desc), R.id.tv_title));
        assertEquals("1", text(dialog.findViewById(R.id.rl_wrapper_root), R.id.tv_praise));
        // Unpraising inside the dialog must also reset the count on the card behind it, so the
        // dialog and the card share one praise state.
        dialog.findViewById(R.id.iv_praise).performClick();
        assertEquals("0", text(dialog.findViewById(R.id.rl_wrapper_root), R.id.tv_praise));
        assertEquals("0", text(card, R.id.tv_like_num));
        Jobs.waitFor(() -> ShadowToast.showedToast("已取消点赞"));
        assertFalse(StubServer.state().praises.contains(praise));
    }

    @Test
    public void refusedPraiseIsTakenBack() {
        Jobs.login("u1002", "小蓝");
        State.Work w = work("u1001", "s101", true);
        PastIncludeActivity page = Jobs.start(PastIncludeActivity.class);
        View card = row(page.findViewById(R.id.rv_template), 0);
        // The work is removed only after the card is on screen, so the card still shows it while
        // the server refuses the praise.
        synchronized (StubServer.state()) {
            StubServer.state().works.remove(w);
        }
        card.findViewById(R.id.iv_like).performClick();
        // The count first rises to 1 and then falls back to 0 once the refusal toast shows,
        // proving the rollback of the early update.
        assertEquals("1", text(card, R.id.tv_like_num));
        Jobs.waitFor(() -> ShadowToast.showedToast("unknown template"));
        assertEquals("0", text(card, R.id.tv_like_num));
    }

    @Test
    public void praiseWithoutNetworkSendsNothing() {
        Jobs.login("u1002", "小蓝");
        work("u1001", "s101", true);
        PastIncludeActivity page = Jobs.start(PastIncludeActivity.class);
        View card = row(page.findViewById(R.id.rv_template), 0);
        // With no active network the click must be stopped on the device: a toast shows and the
        // count stays at 0.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int sent = StubServer.state().log.size();
        card.findViewById(R.id.iv_like).performClick();
        assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(card, R.id.tv_like_num));
        // After a short settle the request log is compared to its size before the click, so no
        // request reached the stub server.
        Jobs.settle(200);
        assertEquals(sent, StubServer.state().log.size());
    }

    @Test
    public void submitPostsAChosenWorkOnceAndRefusesItAgain() {
        Jobs.login("u1002", "小蓝");
        State.Work w = work("u1002", "s201", false);
        PastIncludeActivity page = Jobs.start(PastIncludeActivity.class);
        // Choosing an album from the post popup must open the album picker with type 2, and the
        // first album row must pass its setid s201, the album of the user's own unrecommended
        // work, to the work picker.
        post(page).getContentView().findViewById(R.id.tv_select_special).performClick();
        Intent choose = Jobs.started(page, ChooseSpecialActivity.class);
        assertEquals(2, choose.getIntExtra("type", 0));
        ChooseSpecialActivity albums = Jobs.start(ChooseSpecialActivity.class, choose);
        row(albums.findViewById(R.id.rv_choose_special), 0).performClick();
        Intent pick = Jobs.started(albums, ChooseAllMouldActivity.class);
        assertEquals("s201", pick.getStringExtra("setid"));
        assertEquals(2, pick.getIntExtra("type", 0));

        ChooseAllMouldActivity works = Jobs.start(ChooseAllMouldActivity.class, pick);
        // Only waits for the first work row to load; confirm is pressed without tapping any row.
        row(works.findViewById(R.id.rv_choose_mould), 0);
        works.findViewById(R.id.tv_confirm).performClick();
        Jobs.waitFor(works::isFinishing);
        assertEquals("模板投稿成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.state().recoms.contains(new State.Link("u1002", "recom", w.mid)));

        // The same intent reopens the picker; since the link now exists the server refuses the
        // repeat post, the failure toast shows and the screen stays open.
        ChooseAllMouldActivity again = Jobs.start(ChooseAllMouldActivity.class, pick);
        row(again.findViewById(R.id.rv_choose_mould), 0);
        again.findViewById(R.id.tv_confirm).performClick();
        Jobs.waitFor(() -> ShadowToast.showedToast("模板投稿失败,请检查网络后重试！"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void postAsksForLoginThenOffersStartCreation() {
        // With no user, the post button shows a toast and opens login instead of the popup, so the
        // dim background stays hidden.
        AccountUtils.clearUser();
        PastIncludeActivity page = Jobs.start(PastIncludeActivity.class);
        page.findViewById(R.id.tv_post).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Jobs.started(page, LoginActivity.class);
        assertEquals(View.GONE, page.findViewById(R.id.bg).getVisibility());

        Jobs.login("u1002", "小蓝");
        PopupWindow popup = post(page);
        // The background is shown with the popup and hidden again when the popup's start-creation
        // item is chosen, which opens StartCreationActivity with type 2.
        assertEquals(View.VISIBLE, page.findViewById(R.id.bg).getVisibility());
        popup.getContentView().findViewById(R.id.tv_begin_create).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.bg).getVisibility());
        assertEquals(2, Jobs.started(page, StartCreationActivity.class).getIntExtra("type", 0));
    }
}
