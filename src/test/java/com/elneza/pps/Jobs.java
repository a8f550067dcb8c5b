package com.elneza.pps;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evrovex.library.usercenter.network.entity.LoginEntity;
import com.evrovex.library.usercenter.utils.AccountUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the job tests share: wait for the app's calls to the stand-in server, follow started screens, sign in. */
public final class Jobs {

    private Jobs() {
    }

    /** Runs the main looper until the condition holds (background calls post their results to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets queued work and delayed posts of the main looper run. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    /** The intent the activity started last, checked to open the expected screen. */
    public static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen the activity started, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return start(expected, started(from, expected));
    }

    /** Signs a member of the server's catalogue in, as a finished login leaves the app. */
    public static void login(String userId, String name) {
        LoginEntity.DataBean bean = new LoginEntity.DataBean();
        bean.userId = userId;
        bean.userName = name;
        bean.userImg = "";
        bean.sex = "1";
        bean.userSign = "";
        bean.memDes = "";
        AccountUtils.saveUser(bean);
        StubServer.state().session = userId;
    }
}
