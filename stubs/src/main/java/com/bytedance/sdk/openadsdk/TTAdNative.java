package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for the Pangle (TT) ad SDK's TTAdNative: there is no ad service here, so every request
 * answers "no ad" (onError) on the main thread, as the SDK reports a request without fill.
 */
public class TTAdNative {
    /** The SDK's error code for a request that got no ad. */
    public static final int ERROR_NO_AD = 20001;

    private final TTAdConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTAdNative(TTAdConfig config) {
        this.config = config;
    }

    public void loadFeedAd(AdSlot adSlot, final FeedAdListener listener) {
        final String msg = noAd(adSlot);
        mainHandler.post(() -> listener.onError(ERROR_NO_AD, msg));
    }

    /**
     * The timeout is ignored and onTimeout never fires here; the SDK calls onTimeout when no
     * splash ad arrives in time.
     */
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        final String msg = noAd(adSlot);
        mainHandler.post(() -> listener.onError(ERROR_NO_AD, msg));
    }

    private String noAd(AdSlot slot) {
        String msg = "no ad for code " + slot.codeId + " (app " + (config == null ? null : config.appId) + ")";
        Log.i("TTAdNative", msg);
        return msg;
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
