/*
 * Drives the settings screen through each of its rows. For every row it checks which activity or
 * external intent starts, which dialog or toast appears, and what account and preference state is
 * left behind. Each test starts either with an account logged in through Jobs.login or with no
 * login call at all. Results are read through Robolectric shadows for started intents, dialogs and
 * toasts. The operations-mode test relies on process-wide state that outlives one screen:
 * Constants.IMAGE_WIDTH and the "pps_eng" preference change with the toggle, and a new
 * SettingActivity reads the saved mode back when it starts.
 */
package com.elneza.pps;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.activity.UserInfoActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.activity.AboutUsActivity;
import com.evrovex.pps.activity.SettingActivity;
import com.evrovex.pps.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 Settings: about, edit info, rate, share the app, contact, log out and the hidden operations mode. */
@RunWith(RobolectricTestRunner.class)
public class J18SettingsTest {

    /**
     * Reads the current title text, which is how the operations-mode test sees whether a toggle
     * took effect.
     */
    private static String title(SettingActivity s) {
        return ((TextView) s.findViewById(R.id.setting_title)).getText().toString();
    }

    /**
     * Clicks the title the given number of times back to back, without advancing the clock between
     * taps. Five such taps flip the mode and four do not.
     */
    private static void tap(SettingActivity s, int times) {
        for (int i = 0; i < times; i++) {
            s.findViewById(R.id.setting_title).performClick();
        }
    }

    @Test
    public void rowsOpenAboutUserInfoMarketQqAndTheShareBoard() {
        Jobs.login("u1001", "小橙");
        SettingActivity settings = Jobs.start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.about_version).performClick();
        // The about row must have started AboutUsActivity. Its intent is fed into a new instance
        // so the version label can be read as that screen shows it.
        AboutUsActivity about = Jobs.start(AboutUsActivity.class, Jobs.started(settings, AboutUsActivity.class));
        assertEquals("v1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        settings.findViewById(R.id.setting_change_info).performClick();
        Jobs.started(settings, UserInfoActivity.class);
        settings.findViewById(R.id.setting_pingjia).performClick();
        // Robolectric's getNextStartedActivity pops the oldest queued intent, so each read here
        // returns the intent started by the click just before it. The rating row opens a market
        // details link for the app's package id.
        assertEquals("market://details?id=com.elneza.pps", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.setting_contact).performClick();
        // The contact row starts an ACTION_VIEW intent carrying a chat URI rather than an in-app
        // screen.
        Intent qq = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000000", qq.getDataString());

        settings.findViewById(R.id.setting_anli).performClick();
        // The share row shows a list dialog with five targets. The success toast for the first
        // target may appear after the click returns, so the test waits for it instead of reading
        // it at once.
        AlertDialog board = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, board.getListView().getAdapter().getCount());
        shadowOf(board).clickOnItem(0);
        Jobs.waitFor(() -> ShadowToast.showedToast("分享成功"));
    }

    @Test
    public void logOutClearsTheAccountAndTheProfileShowsLogin() {
        Jobs.login("u1001", "小橙");
        // Settings is reached from the home tab so that the home screen is still alive to be
        // checked after logout.
        HomeTabActivity home = Jobs.start(HomeTabActivity.class, new Intent());
        home.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = Jobs.start(SettingActivity.class, Jobs.started(home, SettingActivity.class));
        settings.findViewById(R.id.setting_loginout).performClick();
        // Cancel in the confirm dialog must leave the login in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(AccountUtils.hasLogin());

        settings.findViewById(R.id.setting_loginout).performClick();
        // Confirm logs out, finishes the settings screen, clears the stored user name to an empty
        // string and shows a toast. The home screen switches to its login area only later, so that
        // part is awaited.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(AccountUtils.hasLogin());
        assertEquals("", AccountUtils.getUserName());
        assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());
        Jobs.waitFor(() -> home.findViewById(R.id.mLoginLayoutRL).getVisibility() == View.VISIBLE);
        assertEquals("", ((TextView) home.findViewById(R.id.mUserNameTV)).getText().toString());
    }

    @Test
    public void loggedOutRowsAskForLogin() {
        // With no login, the logout row only toasts and opens no dialog. The edit-info row toasts
        // and then routes to LoginActivity instead of UserInfoActivity.
        SettingActivity settings = Jobs.start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.setting_loginout).performClick();
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        settings.findViewById(R.id.setting_change_info).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Jobs.started(settings, LoginActivity.class);
    }

    @Test
    public void fiveQuickTapsOnTheTitleSwitchTheOperationsModeOnAndOff() {
        // Idles the main looper for two seconds of simulated time before the screen opens, so the
        // taps below happen at a clock reading of at least two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        SettingActivity settings = Jobs.start(SettingActivity.class, new Intent());
        tap(settings, 4);
        assertEquals("设置", title(settings));
        tap(settings, 1);
        assertEquals("设置-运营版", title(settings));
        // In operations mode the image width constant is 1080 and the mode is saved as a true
        // "pps_eng" preference. Switching the mode off restores 600 and removes the key entirely
        // rather than writing false.
        assertEquals(1080, Constants.IMAGE_WIDTH);
        assertTrue(SPUtils.getBoolean("pps_eng", false));

        // A fresh instance shows the operations title immediately, so the mode is read from saved
        // state at start. Five taps on this instance switch the mode back off.
        SettingActivity again = Jobs.start(SettingActivity.class, new Intent());
        assertEquals("设置-运营版", title(again));
        tap(again, 5);
        assertEquals("设置", title(again));
        assertEquals(600, Constants.IMAGE_WIDTH);
        assertFalse(SPUtils.contains("pps_eng"));
    }
}
