/*
 * Every app start, one per Robolectric test, runs the test setup first and App.onCreate last. The
 * app's own startup therefore already finds the proxy running, the old screens gone and
 * FileProvider's cache empty.
 */
package com.elneza.pps;

import android.support.v4.content.FileProvider;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

/**
 * The app's own Application with what Robolectric's host lacks: SoLoader in test mode (Fresco), a default
 * crash handler set before Bugly's, the screens of the test before closed, the stand-in server of stubs/ as the JVM's HTTP proxy,
 * and a new second of the wall clock after a test that uploaded.
 */
public class TestApp extends App {
    /**
     * Holds the upload count seen at the last app start; it is static, so it carries from test to
     * test.
     */
    private static int sUploads;

    @Override
    public void onCreate() {
        Jobs.destroyOpened();
        clearFileProviderRoots();
        StubServer.startAsProxy();
        // a test starts in a later second than the uploads of the test before
        if (StubServer.state().uploads.size() != sUploads) {
            sUploads = StubServer.state().uploads.size();
            Jobs.nextSecond();
        }
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        SoLoader.setInTestMode();
        super.onCreate();
    }

    /** FileProvider keeps the first test's folders in a static cache; each Robolectric test has new ones. */
    private static void clearFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
