package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle (TT) ad SDK's entry point: init keeps the app's config and hands out
 * the one TTAdManager, whose requests all answer "no ad".
 */
public class TTAdSdk {
    private static TTAdManager sManager;

    /**
     * The context goes unused here, unlike in the SDK.
     */
    public static TTAdManager init(Context context, TTAdConfig config) {
        if (sManager == null) {
            sManager = new TTAdManager(config);
        }
        return sManager;
    }

    /** Null until init has run. */
    public static TTAdManager getAdManager() {
        return sManager;
    }
}
