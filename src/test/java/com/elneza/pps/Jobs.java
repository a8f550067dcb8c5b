package com.elneza.pps;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.evrovex.library.common.network.BaseRetrofitHelper;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.LoginEntity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.network.entity.SpecialEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the job tests share: wait for the app's calls to the stand-in server, follow started screens, sign in. */
public final class Jobs {

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Jobs() {
    }

    /** Runs the main looper until the condition holds (background calls post their results to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            runDueTasks();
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

    /** The players made from now on, given a video at url that lasts a second. */
    public static List<ShadowMediaPlayer> players(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** Tells the surface's callbacks that its window made (true) or dropped (false) it. */
    public static void surface(SurfaceView surface, boolean created) {
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                c.surfaceCreated(surface.getHolder());
            } else {
                c.surfaceDestroyed(surface.getHolder());
            }
        }
    }

    /** Lets queued work and delayed posts of the main looper run. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runDueTasks();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Refreshes as a pull of the layout does: the spinner shows and the layout's listener runs (a pull calls it when
     * the spinner's animation ends, which needs a drawn frame that Robolectric doesn't make).
     */
    public static void pullDown(SwipeRefreshLayout swipe) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper's due tasks, at most a bounded number, so a screen that keeps asking for layout can't hang a test. */
    private static void runDueTasks() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    /**
     * Lets the app's clock (the wall clock) pass into the next second, as a user's time passes: the editor's Qiniu
     * keys hold the member and the second, and the stand-in refuses an upload to a key that holds other bytes.
     */
    public static void nextSecond() {
        long second = System.currentTimeMillis() / 1000;
        waitFor(() -> System.currentTimeMillis() / 1000 > second);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        OPENED.add(controller);
        return controller.setup().get();
    }

    /** Destroys the screens an earlier test opened, so they leave the app's event bus before the next test. */
    static void destroyOpened() {
        for (ActivityController<?> controller : OPENED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or destroyed
            }
        }
        OPENED.clear();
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

    /** The editor on a catalogue template at 1:1 with u1001's default album, as SpecialDetailActivity opens it, its four items placed. */
    public static PuzzleActivity openEditor(String templateMid) {
        SpecialEntity.SetListBean album = new SpecialEntity.SetListBean();
        album.setid = "s101";
        album.setname = "默认专辑";
        album.ispublic = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        intent.putExtra("rate", "1:1");
        intent.putExtra("content", StubServer.state().find("templates", "mid", templateMid).get("content").toString());
        intent.putExtra("special_bean", album);
        PuzzleActivity editor = start(PuzzleActivity.class, intent);
        ViewGroup board = (ViewGroup) editor.findViewById(R.id.root_view);
        waitFor(() -> board.getChildCount() == 4);
        return editor;
    }

    /** A new member made through the user API's third-party login, signed in; returns its id. */
    public static String newMember(String name) {
        Map<String, String> map = new HashMap<>();
        map.put("tfr", "qq");
        map.put("tcode", UUID.randomUUID().toString());
        if (name != null) {
            map.put("uname", name);
        }
        LoginEntity entity = RetrofitHelper.getUserApi().thirdLogin(map).toBlocking().first();
        login(entity.mem.userId, entity.mem.userName);
        return entity.mem.userId;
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

    /** Runs the body with the server out of reach: a proxy port nobody listens on, no pooled connection. */
    public static <T> T offline(Supplier<T> body) throws Exception {
        String port = System.getProperty("http.proxyPort");
        int dead;
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        Field client = BaseRetrofitHelper.class.getDeclaredField("sClient");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(null)).connectionPool();
        System.setProperty("http.proxyPort", String.valueOf(dead));
        try {
            waitFor(() -> {
                pool.evictAll();
                return pool.connectionCount() == 0;
            });
            return body.get();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
