package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle (TT) ad SDK's TTAdManager (made by TTAdSdk.init): creates the
 * TTAdNative that requests ads.
 */
public class TTAdManager {
    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    /**
     * Unlike the SDK, this stub ignores the context.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(config);
    }
}
