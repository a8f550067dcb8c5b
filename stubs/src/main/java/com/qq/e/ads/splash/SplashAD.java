/*
 * The containers and fetchDelay are ignored and only onNoAD is called, whereas the SDK shows the
 * ad in adContainer.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the Tencent GDT ad SDK's SplashAD, which fetches and shows a splash ad as soon as
 * it is made: there is no ad service here, so it answers onNoAD on the main thread.
 */
public class SplashAD {
    /** The SDK's error code for a request that got no ad. */
    public static final int ERROR_NO_AD = 5004;

    public SplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        final String msg = "no ad for position " + posId + " (app " + appId + ")";
        Log.i("SplashAD", msg);
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(ERROR_NO_AD, msg)));
    }
}
