/*
 * Robolectric tests for the play guide, the keyboard screen, the cover picker and the home notice
 * dialog with its download service, run against StubServer's data. Screens open through Jobs.start
 * or Jobs.follow. Jobs.waitFor or Jobs.settle then pump the main looper, since lists fill and
 * downloads end only after posted work runs. The cover test seeds its own album and works into
 * StubServer.state(). The notice tests share clickNotice, which returns the service intent a tap
 * started.
 */
package com.elneza.pps;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.KeyboardActivity;
import com.evrovex.pps.activity.PlayGuideActivity;
import com.evrovex.pps.activity.SelectCoverActivity;
import com.evrovex.pps.activity.WebViewActivity;
import com.evrovex.pps.fragment.GuideFragment;
import com.evrovex.pps.network.entity.NoticeEntity;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.WebViewDownloadService;
import com.evrovex.pps.utils.rx.ClickConfirmEvent;
import com.evrovex.pps.widget.HomeNoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J39 Play guide (PlayGuideActivity, GuideFragment), KeyboardActivity, SelectCoverActivity, WebViewActivity and WebViewDownloadService. */
@RunWith(RobolectricTestRunner.class)
public class J39GuidesAndWebTest {

    /**
     * Serves as both the notice picture and the tapped URL; the download test expects a saved
     * notice.png equal to stubs/data/pic/notice.png.
     */
    private static final String PIC = "http://res.appserver.example/pic/notice.png";

    /**
     * Finds the tab's GuideFragment that has a view, waits for its row 0 to bind and returns that
     * row's title; gives null while no such fragment has a view.
     */
    private static String firstTitle(PlayGuideActivity guide, int tab) {
        for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
            // Every GuideFragment needs arguments; a missing position key reads as 0 through
            // Bundle.getInt, so such a fragment would count as tab 0.
            if (f instanceof GuideFragment && f.getArguments().getInt("position") == tab && f.getView() != null) {
                RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.rv_detail);
                // Row 0 has no holder until the list has data and has been laid out.
                Jobs.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
                return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void playGuideTabsShowTheirEntries() {
        PlayGuideActivity guide = Jobs.start(PlayGuideActivity.class);
        assertEquals("玩法指南", ((TextView) guide.findViewById(R.id.tv_title_bar_name)).getText().toString());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) guide.findViewById(R.id.scroll_indicator_view)).getChildAt(0);
        assertEquals(5, tabs.getChildCount());
        assertEquals("常见问题", ((TextView) tabs.getChildAt(4).findViewById(R.id.tab_name)).getText().toString());
        assertEquals("【大厅->模板库】", firstTitle(guide, 0));
        tabs.getChildAt(4).performClick();
        // Gives the click's posted work 300 ms to switch the pager before firstTitle looks at tab
        // 4.
        Jobs.settle(300);
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("（1）闪退如何处理", firstTitle(guide, 4));
    }

    @Test
    public void keyboardPostsTheTextAndHowItWasLeft() {
        List<ClickConfirmEvent> events = new ArrayList<>();
        // Subscribed before any screen opens so both confirm posts land in the list; the bus is a
        // singleton, so the subscription is ended before the checks.
        Subscription bus = RxBus.getInstance().toObserverable(ClickConfirmEvent.class).subscribe(events::add);
        PlayGuideActivity from = Jobs.start(PlayGuideActivity.class);
        // Under Robolectric this only records the started intent; Jobs.follow then builds the
        // keyboard from it.
        KeyboardActivity.launchActivity(from, "早安");
        KeyboardActivity keyboard = Jobs.follow(from, KeyboardActivity.class);
        EditText edit = (EditText) keyboard.findViewById(R.id.text_edit);
        // 2 is the length of the launched text, so the cursor starts at its end.
        assertEquals(2, edit.getSelectionStart());
        edit.setText("早安世界");
        keyboard.findViewById(R.id.confirm).performClick();
        assertTrue(keyboard.isFinishing());
        // The second keyboard is built straight from an intent with a text extra, with no
        // launching screen.
        KeyboardActivity again = Jobs.start(KeyboardActivity.class, new Intent().putExtra("text", "晚安"));
        again.findViewById(R.id.rl).performClick();
        bus.unsubscribe();
        // Confirm posts the edited text with isDismiss false; tapping rl posts the unchanged text
        // with isDismiss true.
        assertEquals(2, events.size());
        assertEquals("早安世界", events.get(0).text);
        assertFalse(events.get(0).isDismiss);
        assertEquals("晚安", events.get(1).text);
        assertTrue(events.get(1).isDismiss);
    }

    @Test
    public void selectCoverReturnsTheChosenWork() {
        // nanoTime makes the album id new on every run, so nothing earlier in the shared server
        // state matches it.
        String setid = "s-j39-" + System.nanoTime();
        // Under the state's lock the album and both works go in as one step for any other user of
        // that lock.
        synchronized (StubServer.state()) {
            State.Album a = new State.Album();
            a.setid = setid;
            a.userId = "u1002";
            a.setname = "封面" + setid;
            a.ispublic = "1";
            a.isdefault = "0";
            StubServer.state().albums.add(a);
            for (int i = 0; i < 2; i++) {
                State.Work w = new State.Work();
                w.mid = setid + "-w" + i;
                w.userId = "u1002";
                w.setid = setid;
                w.desc = "封面作品";
                w.img = "http://res.appserver.example/pic/tpl_t" + (i + 1) + ".png";
                // w0 is the 1:1 work and w1 the 3:4 one, with an addtime one millisecond later;
                // the assertions below expect that tapping row 1 returns w0.
                w.rate = i == 0 ? "1:1" : "3:4";
                w.data = "{}";
                w.addtime = System.currentTimeMillis() + i;
                StubServer.state().works.add(w);
            }
        }
        SelectCoverActivity cover = Jobs.start(SelectCoverActivity.class, new Intent().putExtra("special_id", setid));
        RecyclerView list = (RecyclerView) cover.findViewById(R.id.mRecyclerView);
        Jobs.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("选择封面", ((TextView) cover.findViewById(R.id.tv_title_bar_name)).getText().toString());
        // 0 is View.VISIBLE: row 0 starts out selected.
        assertEquals(0, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_select).getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_root_view).performClick();
        Jobs.settle(100);
        assertEquals(0, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_select).getVisibility());
        cover.findViewById(R.id.tv_title_bar_right).performClick();
        // 1 is Activity.RESULT_FIRST_USER, not RESULT_OK, which is -1.
        assertEquals(1, shadowOf(cover).getResultCode());
        SpecialDetailEntity.MouldListBean bean = (SpecialDetailEntity.MouldListBean)
                shadowOf(cover).getResultIntent().getSerializableExtra("mould_bean");
        assertEquals(setid + "-w0", bean.mid);
        assertEquals("1:1", bean.rate);
    }

    /**
     * Shows a notice of the given click type, taps its picture, checks that the dialog closed and
     * returns the next started service intent, or null; reading it takes it off the shadow's
     * queue.
     */
    private static Intent clickNotice(Activity from, int clickType, String url) {
        NoticeEntity.NoticeBean notice = new NoticeEntity.NoticeBean();
        notice.showImg = PIC;
        notice.clickUrl = url;
        notice.isClose = 1;
        notice.clickType = clickType;
        HomeNoticeDialog.show(from, notice);
        ShadowDialog.getLatestDialog().findViewById(R.id.notice_bg).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(from).getNextStartedService();
    }

    @Test
    public void noticeOfType3OpensTheUrlInTheWebView() {
        PlayGuideActivity from = Jobs.start(PlayGuideActivity.class);
        // Type 3 starts no service; the web screen it starts is opened by Jobs.follow.
        assertNull(clickNotice(from, 3, PIC));
        WebViewActivity web = Jobs.follow(from, WebViewActivity.class);
        assertEquals(PIC, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void noticeOfType1DownloadsTheFile() throws Exception {
        // Removed first so a file left by an earlier run can't make the byte comparison pass.
        new File(Constants.PPS_SD_DOWNLOAD, "notice.png").delete();
        PlayGuideActivity from = Jobs.start(PlayGuideActivity.class);
        Intent start = clickNotice(from, 1, PIC);
        assertEquals(WebViewDownloadService.class.getName(), start.getComponent().getClassName());
        // Robolectric runs no started service by itself, so the test builds it from the recorded
        // intent and sends one start command.
        Service service = Robolectric.buildService(WebViewDownloadService.class, start).create().startCommand(0, 1).get();
        // Pumps the looper until the service has stopped itself, which this test takes as the end
        // of the download.
        Jobs.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/pic/notice.png")),
                Files.readAllBytes(Paths.get(Constants.PPS_SD_DOWNLOAD, "notice.png")));
    }

    @Test
    public void failedNoticeDownloadStopsTheServiceWithoutOpening() {
        // A URL with no file behind it on the server: the service must still stop itself, leave no
        // file and start no screen.
        Service service = Robolectric.buildService(WebViewDownloadService.class,
                new Intent().putExtra("url", "http://res.appserver.example/pic/none-j39.apk")).create().startCommand(0, 1).get();
        Jobs.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(new File(Constants.PPS_SD_DOWNLOAD, "none-j39.apk").exists());
        assertNull(shadowOf(service).getNextStartedActivity());
    }
}
