package com.elneza.pps;

import com.facebook.soloader.SoLoader;
import stubserver.StubServer;

/**
 * The app's own Application with what Robolectric's host lacks: SoLoader in test mode (Fresco), a default
 * crash handler set before Bugly's, the screens of the test before closed, and the stand-in server of stubs/ as the JVM's HTTP proxy.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        Jobs.destroyOpened();
        StubServer.startAsProxy();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
