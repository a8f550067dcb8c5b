/*
 * Walks through sign-in from the logged-out profile header: the login button starts LoginActivity,
 * and tapping the "qq" button completes third-party login with no outside app. The test then
 * checks the fields sent to third_login.do, the member the stub created, the account saved through
 * AccountUtils and SPUtils, and the success toast. Activities are built with ActivityControllers
 * rather than Jobs.start, so the home screen stays resumed beside the login screen and can be seen
 * updating.
 */
package com.elneza.pps;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J16 Login: the profile's login button, the third-party sign-in stand-in, UserApi.thirdLogin, the saved account and LoginEvent. */
@RunWith(RobolectricTestRunner.class)
public class J16LoginTest {

    /**
     * Records every controller this test opened so that closeScreens can tear them down
     * afterwards.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * setup() runs create, start and resume, so the returned activity is resumed.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Runs after each test and takes every opened activity through pause, stop and destroy, in the
     * order they were opened.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void qqSignInSavesTheAccountAndTheProfileShowsIt() {
        StubServer.state().session = null;
        HomeTabActivity home = open(HomeTabActivity.class, new Intent());
        home.findViewById(R.id.login_btn).performClick();
        LoginActivity login = open(LoginActivity.class, Jobs.started(home, LoginActivity.class));
        // The login screen shows the version label.
        assertEquals("Version 1.0.0", ((TextView) login.findViewById(R.id.login_version)).getText().toString());

        login.findViewById(R.id.qq_login_btn).performClick();
        // The login screen finishes by itself once sign-in succeeds.
        Jobs.waitFor(login::isFinishing);
        Map<String, String> sent = StubServer.state().last("third_login.do").fields;
        assertEquals("qq", sent.get("tfr"));
        // The app sends a fixed tcode and sex "M" with the "qq" type.
        assertEquals("standin-qq", sent.get("tcode"));
        assertEquals("M", sent.get("sex"));
        // The stub's session now points at the newly created member, whose id must match the one
        // AccountUtils saved.
        State.Member m = StubServer.state().member(StubServer.state().session);
        assertEquals("standin-qq", m.tcode);
        assertEquals(m.userId, AccountUtils.getUserId());
        assertEquals("qq", SPUtils.getString("last_login_type", ""));
        assertTrue(ShadowToast.showedToast("登录成功"));

        // The home screen opened earlier switches to the logged-in header without being restarted
        // and shows the member's name.
        assertEquals(View.GONE, home.findViewById(R.id.mLoginLayoutRL).getVisibility());
        Jobs.waitFor(() -> m.userName.equals(((TextView) home.findViewById(R.id.mUserNameTV)).getText().toString()));
    }
}
