/*
 * Turns a feed ad into a list item: it maps the ad's image mode to a view type, inflates the
 * matching layout, fills it with images, logo, title, description and source, and registers it for
 * clicks. Callers are expected to call detectAdViewType first, then setViewType with that type,
 * then the public bindData with the same type and the inflated view. setViewType returns null for
 * ITEM_VIEW_TYPE_NORMAL, so that type has no ad layout to bind.
 */
package com.elneza.pps;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.evrovex.library.common.utils.image.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条信息流广告视图工具
 */
public class ttAdUtils {

    /**
     * View-type ids; NORMAL (0) is the result for a null ad or any image mode other than small,
     * large or group.
     */
    public static final int ITEM_VIEW_TYPE_NORMAL = 0;
    public static final int ITEM_VIEW_TYPE_GROUP_PIC_AD = 1;
    public static final int ITEM_VIEW_TYPE_SMALL_PIC_AD = 2;
    public static final int ITEM_VIEW_TYPE_LARGE_PIC_AD = 3;

    /**
     * 根据原生广告的类型，识别对应显示的view type
     */
    public static int detectAdViewType(TTFeedAd mTTFeedAd) {

        // Example: an ad with IMAGE_MODE_LARGE_IMG gives 3, and one with IMAGE_MODE_SMALL_IMG
        // gives 2.
        int type = ITEM_VIEW_TYPE_NORMAL;
        if (mTTFeedAd == null) {
            return type;
        } else if (mTTFeedAd.getImageMode() == TTAdConstant.IMAGE_MODE_SMALL_IMG) {
            type = ITEM_VIEW_TYPE_SMALL_PIC_AD;
        } else if (mTTFeedAd.getImageMode() == TTAdConstant.IMAGE_MODE_LARGE_IMG) {
            type = ITEM_VIEW_TYPE_LARGE_PIC_AD;
        } else if (mTTFeedAd.getImageMode() == TTAdConstant.IMAGE_MODE_GROUP_IMG) {
            type = ITEM_VIEW_TYPE_GROUP_PIC_AD;
        }
        return type;
    }

    /**
     * 绑定布局
     */
    public static View setViewType(Context mContext, int id, ViewGroup parent) {

        View AdView = null;
        // Any id other than 1 to 3, including NORMAL, leaves AdView null. inflate with
        // attachToRoot false returns the item view without attaching it to parent, so the caller
        // can add it.
        switch (id) {

            case ITEM_VIEW_TYPE_SMALL_PIC_AD:

                AdView = LayoutInflater.from(mContext).inflate(R.layout.listitem_ad_small_pic, parent, false);
                break;

            case ITEM_VIEW_TYPE_LARGE_PIC_AD:

                AdView = LayoutInflater.from(mContext).inflate(R.layout.listitem_ad_large_pic, parent, false);
                break;

            case ITEM_VIEW_TYPE_GROUP_PIC_AD:

                AdView = LayoutInflater.from(mContext).inflate(R.layout.listitem_ad_group_pic, parent, false);
                break;

            default:
                break;
        }
        return AdView;
    }

    /**
     * 给广告设置值
     */
    public static void bindData(AdInfo adInfo, int typeId, View adView, TTFeedAd adData) {

        // Image views and the logo are loaded with the context taken from adInfo.
        Context mContext = adInfo.getmContext();

        //头条广告 设置值
        if ((typeId == ITEM_VIEW_TYPE_LARGE_PIC_AD || typeId == ITEM_VIEW_TYPE_SMALL_PIC_AD)
                && adData.getImageList() != null && !adData.getImageList().isEmpty()) {
            // Small and large layouts use only the first image, and only when the list is
            // non-empty and that image is valid; otherwise the image view keeps whatever it showed
            // before.
            TTImage image = adData.getImageList().get(0);
            if (image != null && image.isValid()) {
                ImageView im = (ImageView) adView.findViewById(R.id.iv_listitem_image);
                ImageUtils.loadImage(mContext, image.getImageUrl(), im);
            }
        }

        if (typeId == ITEM_VIEW_TYPE_GROUP_PIC_AD && adData.getImageList() != null && !adData.getImageList().isEmpty()) {
            TTImage image1 = adData.getImageList().get(0);
            if (image1 != null && image1.isValid()) {
                ImageView im1 = (ImageView) adView.findViewById(R.id.iv_listitem_image1);
                ImageUtils.loadImage(mContext, image1.getImageUrl(), im1);
            }
            // Group ads fill up to three slots, and the size checks prevent index errors; for
            // example, a list of two images leaves the third view untouched.
            TTImage image2 = adData.getImageList().size() > 1 ? adData.getImageList().get(1) : null;
            if (image2 != null && image2.isValid()) {
                ImageView im2 = (ImageView) adView.findViewById(R.id.iv_listitem_image2);
                ImageUtils.loadImage(mContext, image2.getImageUrl(), im2);
            }
            TTImage image3 = adData.getImageList().size() > 2 ? adData.getImageList().get(2) : null;
            if (image3 != null && image3.isValid()) {
                ImageView im3 = (ImageView) adView.findViewById(R.id.iv_listitem_image3);
                ImageUtils.loadImage(mContext, image3.getImageUrl(), im3);
            }
        }

        // The logo is already a Bitmap in memory, so it is passed straight to Glide rather than by
        // URL.
        Bitmap ttIcon = adData.getAdLogo();
        if (ttIcon != null) {
            ImageView im = (ImageView) adView.findViewById(R.id.iv_listitem_icon);
            Glide.with(mContext).load(ttIcon).into(im);
        }

        // These three views are used without null checks, so every layout returned by setViewType
        // has to contain these ids.
        TextView tv_listitem_ad_title = (TextView) adView.findViewById(R.id.tv_listitem_ad_title);
        tv_listitem_ad_title.setText(adData.getTitle());
        TextView tv_listitem_ad_desc = (TextView) adView.findViewById(R.id.tv_listitem_ad_desc);
        tv_listitem_ad_desc.setText(adData.getDescription());
        TextView tv_listitem_ad_source = (TextView) adView.findViewById(R.id.tv_listitem_ad_source);
        tv_listitem_ad_source.setText(adData.getSource());

        // Calls the private overload, which is told apart by its leading Context parameter, to
        // register the item for interaction.
        bindData(mContext, adInfo, adView, adData);
    }

    /**
     * 绑定广告效果
     */
    private static void bindData(Context context, AdInfo adInfo, View adView, TTFeedAd adData) {

        // The whole item is a click view. The creative button, if the layout has one, and the
        // whole item are creative views, so the item view appears in both lists.
        Button adCreativeButton = (Button) adView.findViewById(R.id.btn_listitem_creative);
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(adView);
        List<View> creativeViewList = new ArrayList<>();
        if (adCreativeButton != null) {
            creativeViewList.add(adCreativeButton);
        }
        creativeViewList.add(adView);
        // The cast requires the inflated root to be a ViewGroup. The listener callbacks are empty,
        // so a click gets only the SDK's own handling.
        adData.registerViewForInteraction((ViewGroup)adView, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });
    }

}
