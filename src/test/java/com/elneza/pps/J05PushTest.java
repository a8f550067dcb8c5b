/*
 * Robolectric tests of the push handlers on PushAgent's singleton. The message handler, fed a
 * UMessage built from raw JSON, must post a notification with the app icon and title. The click
 * handler must start HomeTabActivity in a new task, carrying "action" and "arg" only when both are
 * sent. home() takes that started intent and checks its target and flags.
 */
package com.elneza.pps;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrovex.pps.activity.ThemeActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 Push: the handlers UmengUtils gives the push agent show the app icon and open home, with "action"/"arg" when sent. */
@RunWith(RobolectricTestRunner.class)
public class J05PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushedMessageIsNotifiedWithTheAppIcon() throws Exception {
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app,
                message("{\"body\":{\"title\":\"新活动\",\"text\":\"快来看\",\"after_open\":\"go_custom\"}}"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification recorded by the manager's shadow is the one just posted.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(R.mipmap.app_icon, n.getSmallIcon().getResId());
        assertEquals("新活动", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void customActionTapOpensHomeWithActionAndArg() throws Exception {
        tap("{\"body\":{\"after_open\":\"go_custom\"},\"extra\":{\"action\":\"theme\",\"arg\":\"th1;1\"}}");
        Intent home = home();
        assertEquals("theme", home.getStringExtra("action"));
        assertEquals("th1;1", home.getStringExtra("arg"));
        // Handing the intent to HomeTabActivity checks that the extras then open the theme, split
        // on ';' into id and type.
        Intent theme = Jobs.started(Jobs.start(HomeTabActivity.class, home), ThemeActivity.class);
        assertEquals("th1", theme.getStringExtra("themeid"));
        assertEquals("1", theme.getStringExtra("type"));
    }

    @Test
    public void customActionTapWithoutArgOpensPlainHome() throws Exception {
        tap("{\"body\":{\"after_open\":\"go_custom\"},\"extra\":{\"action\":\"theme\"}}");
        Intent home = home();
        // An action without an arg drops both extras, not just the missing one.
        assertFalse(home.hasExtra("action"));
        assertFalse(home.hasExtra("arg"));
    }

    private void tap(String raw) throws Exception {
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, message(raw));
    }

    private Intent home() {
        // getNextStartedActivity consumes the intent, so each tap's intent is read once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), intent.getComponent().getClassName());
        // The start comes from the application context, and starting an activity outside an
        // activity needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    private static UMessage message(String raw) throws Exception {
        return new UMessage(new JSONObject(raw));
    }
}
