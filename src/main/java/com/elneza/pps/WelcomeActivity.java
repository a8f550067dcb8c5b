/*
 * Launch screen that shows the app version, asks for runtime permissions, and then picks between
 * the guide and a splash ad. When checkPermissions reports success, detailTask compares the
 * installed version code with the one saved under SP_VERSION. If they differ, as on a first run or
 * after an update, it saves the new code and opens GuideActivity; otherwise it shows the skip view
 * and requests a SplashAD. If that reports no ad, the TTAdNative splash is tried once, and a
 * failure there opens HomeTabActivity. When a shown ad is dismissed, skipped or runs out of time,
 * the home screen opens as well.
 */
package com.elneza.pps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.elneza.pps.TTAD.TTAdManagerHolder;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends RxBaseActivity implements SplashADListener {

    /*控制可点击区域*/
    private TextView skipBg;

    /**
     * Container that both splash ad paths draw into.
     */
    private FrameLayout flOpenScreen;

    private static final String SKIP_TEXT = "点击跳过";

    /**
     * Preference key for the last version code seen; it defaults to 0, so a fresh install with any
     * nonzero version code takes the guide path.
     */
    public final String SP_VERSION = "sp_version";

    //广告加载超时时间，单位毫秒
    private static final int AD_TIME_OUT = 2000;

    /**
     * Counts switches between ad sources. It starts at 0 and becomes 1 after the other source is
     * requested, so the next failure callback sees 1 and goes home instead of switching again.
     */
    private int reLoadNum;

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void init(Bundle savedInstanceState) {

        // Example: version name 1.2.0 is shown as v1.2.0.
        TextView mVersionText = (TextView) findViewById(R.id.version);
        mVersionText.setText("v" + CommonUtils.getVersionName(this));

        flOpenScreen = (FrameLayout) findViewById(R.id.fl_open_screen);
        skipBg = (TextView) findViewById(R.id.skip_bg);

        //请求所有权限
        getPermission();
    }

    /**
     * 闪屏页处理
     */
    public void detailTask() {

        // Example: the saved value is 0 because it was never stored, and the installed code is 5,
        // so 5 is saved and the guide opens; on the next launch both are 5 and the ad path runs.
        int mVersion = CommonUtils.getVersionCode(this);
        int version = (int) SPUtils.get(SP_VERSION, 0);
        if (mVersion != version) {
            SPUtils.put(SP_VERSION, mVersion);
            startActivity(new Intent(getApplicationContext(), GuideActivity.class));
            // finish() takes the welcome screen off the back stack, so pressing back from the
            // guide does not return to it.
            finish();
        } else {

            // The translucent status bar lets the ad container draw under the status bar; the flag
            // needs API 19 or higher.
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            if (skipBg != null) {
                skipBg.setVisibility(View.VISIBLE);
            }

            loadSplashAdTecent();
        }
    }

    /**
     * 延时跳转主页
     *
     * @param time
     */
    private void startMain(long time) {

        new Handler().postDelayed(new Runnable() {
            public void run() {

                gotoHomeActivity();
            }
        }, time);
    }

    private void gotoHomeActivity() {

        Intent intent = new Intent();
        intent.setClass(WelcomeActivity.this, HomeTabActivity.class);
        startActivity(intent);
        // Each route to the home screen goes through here, so the welcome activity always leaves
        // the back stack.
        finish();
    }

    /**
     * 请求权限
     */
    protected void getPermission() {

        String[] mPermissionList = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        // detailTask is started only from getSucceed; no denial callback is passed, so what
        // happens when a permission is refused is up to PermissionsUtils.
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {

                detailTask();
            }
        }, mPermissionList);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Passes the system's result to PermissionsUtils so it can finish the request started in
        // getPermission.
        PermissionsUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 加载腾讯广告
     */
    public void loadSplashAdTecent() {

        // The activity itself is the listener, so onNoAD, onADTick, onADDismissed and the other
        // callbacks below receive this ad's events.
        fetchSplashAD(this, flOpenScreen, skipBg, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", this);
    }

    /**
     * 拉取开屏广告
     *
     * @param activity      展示广告的activity
     * @param adContainer   展示广告的大容器
     * @param skipContainer 自定义的跳过按钮
     * @param appId         应用ID
     * @param posId         广告位ID
     * @param adListener    广告状态监听器
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer,
                               String appId, String posId, SplashADListener adListener) {

        // Creating the SplashAD starts the request; no reference is kept because all later events
        // arrive through adListener.
        new SplashAD(activity, adContainer, skipContainer, appId, posId, adListener, 0);
    }

    @Override
    public void onADDismissed() {

        gotoHomeActivity();
    }

    @Override
    public void onNoAD(AdError adError) {

        // First failure: reLoadNum is 0, so the skip view is hidden, the TTAdNative splash is
        // requested, and reLoadNum becomes 1. Any later failure callback sees 1 and opens the home
        // screen.
        Log.d("AdError", adError.getErrorMsg());
        if (reLoadNum >= 1) {
            gotoHomeActivity();
        } else {
            if (skipBg != null) {
                skipBg.setVisibility(View.GONE);
            }
            loadSplashAdTT();
            reLoadNum++;
        }
    }

    @Override
    public void onADPresent() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADTick(long millisUntilFinished) {

        // On every countdown tick the skip view is made visible and given fixed text; the
        // remaining time is not shown.
        if (skipBg != null) {
            skipBg.setVisibility(View.VISIBLE);
            skipBg.setText(SKIP_TEXT);
        }
    }

    @Override
    public void onADExposure() {

    }

    /**
     * 请求广告
     */
    private void loadSplashAdTT() {

        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

        //Splash广告图片有效宽高
        int displayWidth = 1080;
        int displayHeight = 1920;

        // The requested image size is the fixed 1080×1920 above, not a size measured from the
        // screen.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(displayWidth, displayHeight)
                .build();

        // AD_TIME_OUT (2000 ms) is the load limit; if the load takes longer, onTimeout is called.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {

                // onError and onTimeout share one fallback: they switch back to SplashAD only if
                // no switch has happened yet, which reLoadNum records.
                if (reLoadNum >= 1) {
                    gotoHomeActivity();
                } else {
                    if (skipBg != null) {
                        skipBg.setVisibility(View.VISIBLE);
                    }
                    loadSplashAdTecent();
                    reLoadNum++;
                }
            }

            @Override
            @MainThread
            public void onTimeout() {

                if (reLoadNum >= 1) {
                    gotoHomeActivity();
                } else {
                    if (skipBg != null) {
                        skipBg.setVisibility(View.VISIBLE);
                    }
                    loadSplashAdTecent();
                    reLoadNum++;
                }
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {

                // With a null ad or no container, the ad is dropped and the home screen opens;
                // otherwise the container is cleared so that it holds only the splash view.
                if (ad == null || flOpenScreen == null) {

                    gotoHomeActivity();
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();

                //清空
                flOpenScreen.removeAllViews();
                //把SplashView 添加到ViewGroup中
                flOpenScreen.addView(view);

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    // Both skipping and letting the countdown end lead to the home screen; clicks
                    // and shows need no action here.
                    @Override
                    public void onAdSkip() {

                        gotoHomeActivity();
                    }

                    @Override
                    public void onAdTimeOver() {

                        gotoHomeActivity();
                    }
                });
            }
        }, AD_TIME_OUT);
    }
}
