/*
 * The SDK's TTSplashAd also has getInteractionType.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stand-in for the Pangle (TT) ad SDK's TTSplashAd: a loaded splash ad. The stand-in never loads
 * one.
 */
public interface TTSplashAd {
    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
