/*
 * Checks the notice dialog the home screen builds from the server's notice.do reply. It covers the
 * request's fields, the default rule of showing the notice at most once a day, and what tapping
 * the image does for each click type. Tests start HomeTabActivity, wait for a fresh dialog with
 * shown() and count logged notice requests with notices(). withNotice changes the server's notice
 * fields for one body only. A day's showing is reset by putting an old date into the
 * home_notice_last_show_time preference.
 */
package com.elneza.pps;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.pps.activity.WebViewActivity;
import com.evrovex.pps.utils.WebViewDownloadService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 Home notice: the lobby's signed notice.do request, HomeNoticeDialog at most once a day, and its click types. */
@RunWith(RobolectricTestRunner.class)
public class J09HomeNoticeTest {

    /**
     * The link the tests expect a tap on the notice image to hand on; the market type is expected
     * to use it as the details id.
     */
    private static final String URL = "http://res.appserver.example/pic/notice.png";

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The first open shows the dialog, and tapping its image opens WebViewActivity on URL. A
     * second open the same day sends no notice request and makes no new dialog. Only after the
     * last-shown date is set back does a new dialog appear.
     */
    @Test
    public void noticeShowsOnceADayAndItsImageOpensTheWebPage() {
        HomeTabActivity home = Jobs.start(HomeTabActivity.class);
        AlertDialog dialog = shown(null);
        // The last notice request must carry the app code and this app's package name.
        Map<String, String> sent = StubServer.state().last("memcenter/notice.do").fields;
        assertEquals("xcp", sent.get("appcode"));
        assertEquals(home.getPackageName(), sent.get("p"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.notice_close).getVisibility());
        dialog.findViewById(R.id.notice_bg).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(URL, Jobs.started(home, WebViewActivity.class).getStringExtra("url"));

        int asked = notices();
        Jobs.start(HomeTabActivity.class);
        Jobs.settle(300);
        assertEquals(asked, notices());
        // The latest dialog is still the first one, so the second open created none.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        SPUtils.put("home_notice_last_show_time", "2000-01-01");
        Jobs.start(HomeTabActivity.class);
        shown(dialog);
    }

    /**
     * With popupNum 0 and click type 1, tapping the image starts WebViewDownloadService with URL
     * rather than an activity. The notice then returns on the very next open.
     */
    @Test
    public void repeatingNoticeShowsOnEveryOpenAndItsImageDownloads() {
        withNotice(() -> {
            HomeTabActivity home = Jobs.start(HomeTabActivity.class);
            AlertDialog dialog = shown(null);
            dialog.findViewById(R.id.notice_bg).performClick();
            Intent service = shadowOf(home).getNextStartedService();
            assertEquals(WebViewDownloadService.class.getName(), service.getComponent().getClassName());
            assertEquals(URL, service.getStringExtra("url"));

            Jobs.start(HomeTabActivity.class);
            shown(dialog);
        }, "popupNum", 0, "clickType", 1);
    }

    /**
     * Click type 2 with isClose 0 hides the close button, and a tap only closes the dialog. A
     * second open then sends no new notice request.
     */
    @Test
    public void typeTwoNoticeWithoutCloseDoesNothingAndStaysOnceADay() {
        withNotice(() -> {
            HomeTabActivity home = Jobs.start(HomeTabActivity.class);
            AlertDialog dialog = shown(null);
            assertEquals(View.GONE, dialog.findViewById(R.id.notice_close).getVisibility());
            dialog.findViewById(R.id.notice_bg).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(shadowOf(home).getNextStartedActivity() == null && shadowOf(home).getNextStartedService() == null);

            int asked = notices();
            Jobs.start(HomeTabActivity.class);
            Jobs.settle(300);
            assertEquals(asked, notices());
        }, "popupNum", 0, "clickType", 2, "isClose", 0);
    }

    @Test
    public void browserAndMarketTypesOpenViewIntents() {
        // Types 4 and 5 map in order to expected[0] and expected[1]: both start ACTION_VIEW, the
        // first with URL as its data and the second with a market details link built from it.
        String[] expected = {URL, "market://details?id=" + URL};
        for (int type = 4; type <= 5; type++) {
            // Copied into a per-round variable so the lambda can use it.
            String want = expected[type - 4];
            withNotice(() -> {
                // The dialog left over from the previous round is passed to shown(), so the second
                // round waits for the dialog of its own open.
                AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
                HomeTabActivity home = Jobs.start(HomeTabActivity.class);
                shown(previous).findViewById(R.id.notice_bg).performClick();
                Intent view = shadowOf(home).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(want, view.getDataString());
            }, "popupNum", 0, "clickType", type);
        }
    }

    /** Waits for a notice dialog other than the previous one and returns it. */
    private static AlertDialog shown(AlertDialog previous) {
        // With previous null, any showing dialog is accepted; otherwise the dialog must be a
        // different instance that is already showing.
        Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(previous, dialog);
        return dialog;
    }

    private static int notices() {
        int n = 0;
        synchronized (StubServer.state().log) {
            for (State.Request r : StubServer.state().log) {
                // Only notice.do requests sent to that one host are counted, read while holding
                // the log's lock.
                n += r.path.endsWith("notice.do") && r.host.equals("203.0.113.10") ? 1 : 0;
            }
        }
        return n;
    }

    /** Runs the body while the server's notice has other field values, then puts the catalogue's back. */
    private static void withNotice(Runnable body, Object... fields) {
        // Fields come in name and value pairs; each name must be a String and each value a Number,
        // and an odd count fails on the missing value. The deep copy is taken before any change,
        // and the finally block puts every saved field back even when the body fails, always under
        // the state's lock.
        State st = StubServer.state();
        JsonObject notice = st.cat.getAsJsonObject("notice");
        JsonObject saved;
        synchronized (st) {
            saved = notice.deepCopy();
            for (int i = 0; i < fields.length; i += 2) {
                notice.addProperty((String) fields[i], (Number) fields[i + 1]);
            }
        }
        try {
            body.run();
        } finally {
            synchronized (st) {
                for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
                    notice.add(e.getKey(), e.getValue());
                }
            }
        }
    }
}
