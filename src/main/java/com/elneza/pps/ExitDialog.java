/*
 * Exit confirmation dialog that loads one ad into fl_exit_ad each time it is shown. The exit
 * button finishes the owning Activity, and the cancel button only closes the dialog. show() first
 * requests a native express ad from the com.qq.e SDK. If none comes, onNoAD falls back to a feed
 * ad from the com.bytedance SDK, and that SDK's onError can fall back to the express ad again.
 * Both paths share the reLoadNum counter, and a successful load makes the container visible, while
 * dismiss() hides it.
 */
package com.elneza.pps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.elneza.pps.TTAD.TTAdManagerHolder;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class ExitDialog extends Dialog implements NativeExpressAD.NativeExpressADListener {
    private TextView tvExit;
    private TextView tvCancle;
    /**
     * Must be an Activity, because the exit button casts it to Activity to finish it.
     */
    private Context mContext;
    private FrameLayout flExitAd;
    private NativeExpressADView nativeExpressADView;
    /**
     * Example: the express ad fails with the counter at 0, so a feed ad is requested and the
     * counter becomes 1. If the feed ad then fails, 1 is not below 1 and loading stops. Only a
     * successful load resets it to 0; dismiss does not, so later shows get no fallback until some
     * load succeeds.
     */
    private int reLoadNum;//当前加载次数

    public ExitDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        mContext = context;
        reLoadNum = 0;
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.dialog_exit);
        setCanceledOnTouchOutside(true);
        tvExit = findViewById(R.id.tv_exit);
        tvCancle = findViewById(R.id.tv_cancle);
        flExitAd = findViewById(R.id.fl_exit_ad);

        // Runs after the views are found, because initClick attaches listeners to the found
        // TextViews.
        setUpWindow();
        initClick();
    }

    private void initClick() {
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) mContext).finish();
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The old ad views stay in the container while it is hidden. The next successful load
        // removes them before adding its own.
        flExitAd.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        // Every show starts a new load with the express ad first. The dialog is already visible
        // meanwhile, and the ad area appears only once a load succeeds.
        loadNativeExpressAd();
    }

    /**
     * 设置窗口显示
     */
    private void setUpWindow() {
        Window window = getWindow();
        assert window != null;
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置宽度
        Point point = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(point);
        int width = point.x;
        // Example: a 1080 px wide display gives a 972 px wide dialog, and the height keeps the
        // layout's value.
        lp.width = (int) (width * 0.9); // 宽度
        window.setAttributes(lp);
        // 透明背景
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    private TTAdNative mTTAdNative;

    private void loadFeedAd() {

        // Created on the first fallback and reused on later ones.
        if (mTTAdNative == null) {
            TTAdManager ttAdManager = TTAdManagerHolder.get();
            // 步骤1:创建TTAdNative对象,用于调用广告请求接口
            mTTAdNative = ttAdManager.createAdNative(mContext);
        }

        //feed广告请求类型参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constant.TT_EXIT_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();
        //加载广告
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                // On a feed failure, switch back to the express ad unless a fallback has already
                // fired in this chain.
                if (reLoadNum < 1) {
                    loadNativeExpressAd();
                    reLoadNum++;
                }
            }

            //信息流广告加载回调
            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // An empty or missing list is ignored, and the container keeps its current state.
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                if (null == flExitAd) {
                    return;
                }

                flExitAd.removeAllViews();

                //当前广告重新加载次数为0
                reLoadNum = 0;

                //adView类型
                int viewType = ttAdUtils.detectAdViewType(ads.get(0));
                //信息流容器
                View view = ttAdUtils.setViewType(mContext, viewType, flExitAd);
                flExitAd.addView(view);
                // Carries the exit slot id, the dialog's context, an empty tag and the app id into
                // the binding call.
                AdInfo adInfo = new AdInfo();
                //退出页广告位
                adInfo.setPosId(Constant.TT_EXIT_ID);
                adInfo.setmContext(mContext);
                adInfo.setTag("");
                adInfo.setAdv(Constant.TT_APPID);
                //绑定数据,渲染广告、设置点击回调等
                ttAdUtils.bindData(adInfo, viewType, view, ads.get(0));

                flExitAd.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * 加载原生广告
     */
    private void loadNativeExpressAd() {
        //加载
        ADSize size = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        // A new loader is built on each call with this dialog as the listener, and it asks for one
        // ad.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(mContext, size, Constant.TECENT_APPID, Constant.TECENT_EXIT_ID, this);
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void onNoAD(AdError adError) {
        // On an express failure, try the feed ad unless a fallback has already fired.
        if (reLoadNum < 1) {
            loadFeedAd();
            reLoadNum++;
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (null == flExitAd) {
            return;
        }

        reLoadNum = 0;

        // The previous ad view is destroyed before it is replaced, so only the newest one is kept.
        if (null != nativeExpressADView) {
            nativeExpressADView.destroy();
        }

        nativeExpressADView = list.get(0);

        if (flExitAd.getChildCount() > 0) {
            flExitAd.removeAllViews();
        }

        //渲染广告视图
        nativeExpressADView.render();
        flExitAd.addView(nativeExpressADView);
        flExitAd.setVisibility(View.VISIBLE);
    }

    /**
     * The render and interaction callbacks take no action, and a render failure does not start the
     * fallback.
     */
    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }
}
