/*
 * The SDK's interface has more members, such as getIcon and getButtonText.
 */
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the Pangle (TT) ad SDK's TTNativeAd: what a loaded native ad offers. The stand-in
 * never loads one.
 */
public interface TTNativeAd {
    int getImageMode();

    List<TTImage> getImageList();

    Bitmap getAdLogo();

    String getTitle();

    String getDescription();

    String getSource();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
