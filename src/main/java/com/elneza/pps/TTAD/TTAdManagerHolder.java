/*
 * Starts the ad SDK at most once per process and exposes its manager. init builds the config from
 * Constant.TT_APPID and the app_name string and must run before get can return a usable manager;
 * sInit turns every later init call into a no-op.
 */
package com.elneza.pps.TTAD;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.elneza.pps.Constant;
import com.elneza.pps.R;

/**
 * Starts the TT (Pangle) ad SDK once with the app's id and name, and hands out its TTAdManager.
 */
public class TTAdManagerHolder {

    private static boolean sInit;

    public static void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(Constant.TT_APPID)
                    .appName(context.getString(R.string.app_name))
                    .build());
            sInit = true;
        }
    }

    /**
     * Null until init has run (App.onCreate).
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
