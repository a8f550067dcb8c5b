/*
 * Hosts the app's three main tabs, labelled from mTabStr and served by HomeFragmentAdapter as
 * MyFamilyFragment, LobbyFragment and BackyardFragment, opening on the middle one. Each page
 * change posts a HomeTabSelectEvent on RxBus and restyles the tab labels that getViewForTab
 * collected in mTabTextList. It also listens on RxBus for ShowThemeSplashEvent, which places a
 * splash overlay under a given view. A connectivity receiver posts NetWorkChangeEvent and is
 * unregistered in onDestroy. Back presses open ExitDialog instead of closing the screen.
 */
package com.elneza.pps;

import android.Manifest;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.listener.NetBroadcastReceiver;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.pps.fragment.BackyardFragment;
import com.evrovex.pps.fragment.LobbyFragment;
import com.evrovex.pps.fragment.MyFamilyFragment;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.rx.HomeTabSelectEvent;
import com.evrovex.pps.utils.rx.ShowThemeSplashEvent;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.viewpager.SViewPager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HomeTabActivity extends RxBaseActivity {

    private int[] mTabIcons;
    private String[] mTabStr;
    /**
     * Label views added by HomeFragmentAdapter.getViewForTab and read by setTabTextStyle; cleared
     * in onDestroy.
     */
    private List<TextView> mTabTextList = new ArrayList<>();
    private NetBroadcastReceiver mNetBroadcastReceiver;
    private ExitDialog mExitDialog;

    //特效splash
    private RelativeLayout mThemeSplashRL;
    private ImageView mThemeSplashIV;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_tab;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // All setup runs in one try, so an exception from any step skips every later step,
        // including registering the network receiver and handling the push extras.
        try {
            initUI();
            initRxBus();
            setStatusTextColorDark(true);
            initBugly();
            initPermission();
            initNetBroadcastReceiver();
            PushAgent.getInstance(this).onAppStart();
            // A push tap opens this screen with "action" and "arg" (UmengUtils.goHomeActivity).
            HomeAcitvity.parseIntent(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRxBus() {
        // The subscription goes into the base class's mSubList. Each ShowThemeSplashEvent is
        // handled on the main thread, since the handler touches views.
        mSubList.add(RxBus.getInstance()
                .toObserverable(ShowThemeSplashEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShowThemeSplashEvent>() {
                    @Override
                    public void call(ShowThemeSplashEvent showThemeSplashEvent) {
                        showThemeSplashUI(showThemeSplashEvent.imageView);
                    }
                }));
    }

    private void initUI() {
        mTabStr = new String[]{getString(R.string.my_family), getString(R.string.lobby), getString(R.string.backyard)};
        mTabIcons = new int[]{R.drawable.my_family_selector, R.drawable.lobby_selector, R.drawable.backyard_selector};

        SViewPager viewPager = (SViewPager) findViewById(R.id.mViewPager);
        FixedIndicatorView indicatorView = (FixedIndicatorView) findViewById(R.id.mIndicatorView);
        IndicatorViewPager indicatorViewPagerView = new IndicatorViewPager(indicatorView, viewPager);
        HomeFragmentAdapter adapter = new HomeFragmentAdapter(getSupportFragmentManager());
        indicatorViewPagerView.setAdapter(adapter);
        // An offscreen limit of length - 1, here 2, keeps all three tab fragments alive instead of
        // recreating them when the user switches tabs.
        indicatorViewPagerView.setPageOffscreenLimit(mTabStr.length - 1);

        indicatorViewPagerView.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                RxBus.getInstance().post(new HomeTabSelectEvent(currentItem));
                setTabTextStyle(currentItem);
            }
        });

        // Opens on the lobby tab, position 1, without a scroll animation.
        indicatorViewPagerView.setCurrentItem(1, false);

        mThemeSplashRL = (RelativeLayout) findViewById(R.id.rl_theme_splash_bg);
        mThemeSplashIV = (ImageView) findViewById(R.id.iv_theme_splash_bg);

        mThemeSplashRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the splash records lobby_care_theme_splash as true and hides the
                // overlay.
                SPUtils.put("lobby_care_theme_splash", true);
                mThemeSplashRL.setVisibility(View.GONE);
            }
        });

        mExitDialog = new ExitDialog(this);
    }

    public void showThemeSplashUI(final ImageView imageView) {
        if (imageView != null) {
            // Posting defers the measurement until the view has been laid out, when its screen
            // position and height are available.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    imageView.getLocationOnScreen(location);

                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mThemeSplashIV.getLayoutParams();
                    // Places the splash image 10dp below the bottom edge of the given view. For
                    // example, a view at screen y 400px and 120px tall, with 10dp being 30px,
                    // gives a top margin of 550px.
                    lp.topMargin = location[1] + imageView.getHeight() + DensityUtil.dip2px(10);
                    mThemeSplashIV.setLayoutParams(lp);
                    mThemeSplashRL.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void initNetBroadcastReceiver() {
        mNetBroadcastReceiver = new NetBroadcastReceiver();
        mNetBroadcastReceiver.setNetWorkStateListener(new NetBroadcastReceiver.NetWorkStateListener() {
            @Override
            public void onNetWorkStateChange(int netWorkState) {
                // Every reported state other than -1 posts a NetWorkChangeEvent for subscribers to
                // react to.
                if (netWorkState != -1) {
                    //网络有变化数据置为初
                    RxBus.getInstance().post(new NetWorkChangeEvent());
                }
            }
        });
        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetBroadcastReceiver, netIntentFilter);
    }

    private void setTabTextStyle(int currentItem) {
        try {
            // Logs an analytics event for the family and backyard tabs; the lobby tab logs none.
            if (currentItem == 0) {
                MobclickAgent.onEvent(this,"pps_my_family");
            } else if (currentItem == 2) {
                MobclickAgent.onEvent(this,"pps_backyard");
            }

            // Bolds the label whose list index equals currentItem and sets the rest to normal.
            // This relies on getViewForTab having added the labels in tab order.
            for (int i = 0; i < mTabTextList.size(); i++) {
                TextView textView = mTabTextList.get(i);

                if (currentItem == i) {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Once storage permissions are granted, makes sure the download folder exists.
     */
    private void initPermission() {
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
                FileUtils.createIfNoExists(Constants.PPS_SD_DOWNLOAD);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    //升级
    private void initBugly() {
        // Starts Bugly, lets Beta upgrade prompts appear over this activity and tags reports with
        // the app channel.
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        Beta.canShowUpgradeActs.add(HomeTabActivity.class);
        Bugly.setAppChannel(getApplicationContext(), CommonUtils.getAPPChannel());
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it only shows mExitDialog, created in initUI.
        mExitDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers an init that failed before the receiver was created, since
        // unregistering a receiver that was never registered throws.
        if (mNetBroadcastReceiver != null) unregisterReceiver(mNetBroadcastReceiver);
        mTabTextList.clear();
    }

    class HomeFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public HomeFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Tab count comes from mTabStr, which initUI fills before the adapter is set.
            return mTabStr.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(HomeTabActivity.this).inflate(R.layout.item_home_tab, container, false);
            }

            TextView tvTab = (TextView) convertView.findViewById(R.id.tv_tab);
            ImageView ivTab = (ImageView) convertView.findViewById(R.id.iv_tab);
            tvTab.setText(mTabStr[position]);
            ivTab.setImageResource(mTabIcons[position]);

            if (position == 0) {
                tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            // Each call appends the label to mTabTextList, which setTabTextStyle later walks by
            // index.
            mTabTextList.add(tvTab);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {

            // Position 0 gives MyFamilyFragment, 1 gives LobbyFragment and any other position
            // gives BackyardFragment, with a new instance on each call.
            return (position == 0) ? new MyFamilyFragment() :
                    (position == 1) ? new LobbyFragment() : new BackyardFragment();
        }
    }
}
