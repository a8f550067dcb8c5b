/*
 * Covers campaigns: the previous-campaign list, the detail page and its tabs, joining through the
 * album and work choosers, double-tap voting, praising, the entry dialog on a single tap, sharing,
 * and refusals for a finished campaign. member seeds a user under the state lock with albums and
 * one work in the first album, optionally already entered in k1; tests then log in as they need.
 * The helpers read stub state under its lock and take log snapshots, so only requests made after a
 * point are checked. Gestures go through tap, and the main looper is advanced between gestures so
 * that delayed work from one runs before the next.
 */
package com.elneza.pps;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.CampaignDetailActivity;
import com.evrovex.pps.activity.ChooseAllMouldActivity;
import com.evrovex.pps.activity.ChooseSpecialActivity;
import com.evrovex.pps.activity.PreviousCampaignListActivity;
import com.evrovex.pps.activity.StartCreationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34 Campaigns: previous campaigns → CampaignDetailActivity (tabs, vote, praise, dialog, share), join through the album and work choosers. */
@RunWith(RobolectricTestRunner.class)
public class J34CampaignsTest {

    /** A new member with the given number of albums and one work in the first; with joined, that work is entered in k1. */
    private static State.Member member(int albums, boolean joined) {
        State st = StubServer.state();
        State.Member m = new State.Member();
        m.userId = "u-j34-" + System.nanoTime();
        // The last four characters of the id make names differ between members, which matters
        // because the vote test identifies the entrant's row and dialog by name.
        m.userName = "参赛者" + m.userId.substring(m.userId.length() - 4);
        synchronized (st) {
            st.members.add(m);
            for (int i = 0; i < albums; i++) {
                State.Album a = new State.Album();
                a.setid = m.userId + "-s" + i;
                a.userId = m.userId;
                a.setname = "专辑" + i;
                a.ispublic = "1";
                // Only album 0 is the default, and it is also where the single work is stored.
                a.isdefault = i == 0 ? "1" : "0";
                st.albums.add(a);
            }
            State.Work w = new State.Work();
            w.mid = m.userId + "-w";
            w.userId = m.userId;
            w.setid = m.userId + "-s0";
            w.img = "http://res.appserver.example/pic/tpl_t1.png";
            w.rate = "1:1";
            // The work carries a fixed picture, ratio and empty data, so every seeded work looks
            // the same apart from its ids.
            w.data = "{}";
            w.addtime = System.currentTimeMillis();
            st.works.add(w);
            if (joined) {
                // A join links the user, the campaign id and the work id; the asserts below build
                // links in the same shape.
                st.joins.add(new State.Link(m.userId, "k1", w.mid));
            }
        }
        return m;
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Jobs.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list of the campaign page the pager shows. */
    private static RecyclerView shownList(FragmentActivity page) {
        ViewPager pager = (ViewPager) page.findViewById(R.id.view_pager);
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().getParent() == pager) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same time and point make one tap. Two taps in a row form the
        // double tap that votes, and a single tap followed by a 600 ms wait opens the entry
        // dialog.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static boolean has(java.util.List<State.Link> links, State.Link link) {
        synchronized (StubServer.state()) {
            // contains runs under the state lock, the same lock the other helpers take while
            // reading the stub's lists.
            return links.contains(link);
        }
    }

    private static int clicks() {
        synchronized (StubServer.state()) {
            Integer n = StubServer.state().clicks.get("camp:k1");
            // A missing counter counts as zero, so the before-and-after comparison works on a
            // campaign's first open.
            return n == null ? 0 : n;
        }
    }

    private static PopupWindow latestPopup() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void previousCampaignOpensDetailAndJoinsAWorkThroughTheChoosers() {
        PreviousCampaignListActivity campaigns = Jobs.start(PreviousCampaignListActivity.class);
        RecyclerView list = (RecyclerView) campaigns.findViewById(R.id.rv_campaign_list);
        // Four list items; rows 1 and 2 are expected to be the running campaign and the finished
        // one.
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("夏日拼图大赛", text(row(list, 1), R.id.tv_title));
        assertEquals("进行中", text(row(list, 1), R.id.tv_state));
        assertEquals("已结束", text(row(list, 2), R.id.tv_state));
        int clicked = clicks();
        row(list, 1).performClick();
        CampaignDetailActivity detail = Jobs.follow(campaigns, CampaignDetailActivity.class);
        TextView title = (TextView) detail.findViewById(R.id.tv_title);
        Jobs.waitFor(() -> "夏日拼图大赛".equals(title.getText().toString()));
        // Opening the detail must raise k1's click counter by exactly one.
        Jobs.waitFor(() -> clicks() == clicked + 1);
        // The expected participant count is the number of k1 joins in the stub, read under the
        // lock while the shown text is compared.
        synchronized (StubServer.state()) {
            assertEquals(StubServer.state().count(StubServer.state().joins, "k1", null) + "人参与",
                    text(detail.getWindow().getDecorView(), R.id.join_count));
        }
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_join).getVisibility());

        // No member is logged in yet, so joining is refused with the login toast and the login
        // screen is started.
        detail.findViewById(R.id.tv_join).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Jobs.started(detail, LoginActivity.class);

        State.Member m = member(1, false);
        Jobs.login(m.userId, m.userName);
        detail.findViewById(R.id.tv_join).performClick();
        // The join popup offers starting a new creation or choosing from an album; starting a
        // creation passes type 1 and the campaign id.
        latestPopup().getContentView().findViewById(R.id.tv_begin_create).performClick();
        Intent create = Jobs.started(detail, StartCreationActivity.class);
        assertEquals(1, create.getIntExtra("type", 0));
        assertEquals("k1", create.getStringExtra("campid"));

        detail.findViewById(R.id.tv_join).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_select_special).performClick();
        ChooseSpecialActivity albums = Jobs.follow(detail, ChooseSpecialActivity.class);
        RecyclerView albumList = (RecyclerView) albums.findViewById(R.id.rv_choose_special);
        // One album gives three items, so the chooser adds two items around the albums and the
        // album is at position 1.
        Jobs.waitFor(() -> albumList.getAdapter().getItemCount() == 3);
        row(albumList, 1).performClick();
        ChooseAllMouldActivity works = Jobs.follow(albums, ChooseAllMouldActivity.class);
        // The work chooser's title bar shows the chosen album's name.
        assertEquals("专辑0", text(works.getWindow().getDecorView(), R.id.tv_title_bar_name));
        RecyclerView workList = (RecyclerView) works.findViewById(R.id.rv_choose_mould);
        Jobs.waitFor(() -> workList.getAdapter().getItemCount() == 3);
        row(workList, 1).performClick();
        // Confirming with the work at row 1 selected must finish the chooser, show the success
        // toast and add the join link to the stub.
        works.findViewById(R.id.tv_confirm).performClick();
        Jobs.waitFor(works::isFinishing);
        assertEquals("参加活动成功", ShadowToast.getTextOfLatestToast());
        assertTrue(has(StubServer.state().joins, new State.Link(m.userId, "k1", m.userId + "-w")));

        detail.findViewById(R.id.detail_share).performClick();
        // The share choices come in an alert dialog list; choosing its first entry must end in a
        // success toast.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Jobs.waitFor(() -> ShadowToast.showedToast("分享成功"));
    }

    @Test
    public void votesOncePraisesAndShowsTheEntryDialog() {
        State.Member entrant = member(1, true);
        State.Member voter = member(1, false);
        Jobs.login(voter.userId, voter.userName);
        int asked = StubServer.state().log.size();
        CampaignDetailActivity detail = Jobs.start(CampaignDetailActivity.class,
                new Intent().putExtra("campid", "k1").putExtra("time", false));
        // The first tab is shown on opening; the hot order is only checked after switching tabs
        // below.
        RecyclerView list = shownList(detail);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        View entry = row(list, 0);
        assertEquals(entrant.userName, text(entry, R.id.tv_title));

        // A double tap on the picture votes for the entry; the vote link, the success layout and a
        // count of 1 confirm it.
        tap(entry.findViewById(R.id.iv_pic));
        tap(entry.findViewById(R.id.iv_pic));
        Jobs.waitFor(() -> ShadowToast.showedToast("投票成功"));
        assertTrue(has(StubServer.state().votes, new State.Link(voter.userId, "k1", entrant.userId + "-w")));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.vote_success_layout).getVisibility());
        assertEquals("1票", text(entry, R.id.tv_vote));
        // Advancing the main looper 600 ms lets delayed work from the vote gesture run before the
        // second double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tap(entry.findViewById(R.id.iv_pic));
        tap(entry.findViewById(R.id.iv_pic));
        // A second vote by the same member is refused, and the stub still counts a single vote for
        // this work.
        Jobs.waitFor(() -> ShadowToast.showedToast("已经投过票了"));
        synchronized (StubServer.state()) {
            assertEquals(1, StubServer.state().count(StubServer.state().votes, "k1", entrant.userId + "-w"));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Praising uses the like button rather than a gesture and is stored with the mould kind.
        entry.findViewById(R.id.iv_like).performClick();
        Jobs.waitFor(() -> ShadowToast.showedToast("点赞成功"));
        assertTrue(has(StubServer.state().praises, new State.Link(voter.userId, "mould", entrant.userId + "-w")));
        assertEquals("1", text(entry, R.id.tv_like_num));

        // A single tap followed by 600 ms on the looper is expected to open the entry dialog with
        // the entrant's name.
        tap(entry.findViewById(R.id.iv_pic));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(entrant.userName, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

        ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.scroll_indicator_view)).getChildAt(0);
        // The second tab must request the campaign's works ordered hot, and its list must then
        // fill.
        tabs.getChildAt(1).performClick();
        Jobs.waitFor(() -> hotListAsked(asked));
        RecyclerView hot = shownList(detail);
        Jobs.waitFor(() -> hot.getAdapter().getItemCount() >= 2);
    }

    /**
     * Scans the log from the snapshot for a camp_mould_list request whose order field is hot;
     * requests in the default order are ignored.
     */
    private static boolean hotListAsked(int from) {
        synchronized (StubServer.state().log) {
            for (State.Request r : StubServer.state().log.subList(from, StubServer.state().log.size())) {
                if (r.path.endsWith("camp_mould_list.do") && "hot".equals(r.fields.get("order"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void finishedCampaignHidesJoinAndRefusesAJoinedWork() {
        PreviousCampaignListActivity campaigns = Jobs.start(PreviousCampaignListActivity.class);
        RecyclerView list = (RecyclerView) campaigns.findViewById(R.id.rv_campaign_list);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 4);
        row(list, 2).performClick();
        CampaignDetailActivity detail = Jobs.follow(campaigns, CampaignDetailActivity.class);
        TextView title = (TextView) detail.findViewById(R.id.tv_title);
        Jobs.waitFor(() -> "春季活动".equals(title.getText().toString()));
        // A finished campaign hides the join button.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_join).getVisibility());

        State.Member m = member(1, false);
        Jobs.login(m.userId, m.userName);
        // The work chooser is started directly with the extras it reads, and no album chooser is
        // involved; k2 is the campaign that is already over.
        ChooseAllMouldActivity works = Jobs.start(ChooseAllMouldActivity.class, new Intent().putExtra("setid", m.userId + "-s0")
                .putExtra("type", 1).putExtra("campid", "k2").putExtra("title", "专辑0"));
        RecyclerView workList = (RecyclerView) works.findViewById(R.id.rv_choose_mould);
        Jobs.waitFor(() -> workList.getAdapter().getItemCount() == 3);
        // Confirm is pressed without clicking a row; the failure toast must appear, the page must
        // stay open, and no k2 join may be stored.
        works.findViewById(R.id.tv_confirm).performClick();
        Jobs.waitFor(() -> ShadowToast.showedToast("参加活动失败,请检查网络后重试！"));
        assertFalse(works.isFinishing());
        assertFalse(has(StubServer.state().joins, new State.Link(m.userId, "k2", m.userId + "-w")));
    }

    @Test
    public void albumChooserLoadsTheNextPageWithPageAndCount() {
        State.Member m = member(21, false);
        Jobs.login(m.userId, m.userName);
        ChooseSpecialActivity albums = Jobs.start(ChooseSpecialActivity.class, new Intent().putExtra("type", 1).putExtra("campid", "k1"));
        RecyclerView list = (RecyclerView) albums.findViewById(R.id.rv_choose_special);
        // Twenty-one albums with pages of 20: the first page gives 20 + 2 = 22 items. The 21st
        // album arrives with page 2, making 23, and shows at position 21.
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 22);
        State.Request first = StubServer.state().last("mouldset/list.do");
        assertEquals("1", first.fields.get("page"));
        assertEquals("20", first.fields.get("count"));
        list.smoothScrollToPosition(21);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 23);
        State.Request next = StubServer.state().last("mouldset/list.do");
        assertEquals("2", next.fields.get("page"));
        assertEquals("20", next.fields.get("count"));
        assertEquals("专辑20", text(row(list, 21), R.id.tv_special_name));
    }
}
