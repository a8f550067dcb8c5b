/*
 * Builds the "hot" home screen: a toolbar sized to the status bar, a child BannerFragment, five
 * shortcut tiles filled from a module request, and a scrolling tab strip whose pages are
 * ThemeFragment instances, one per theme returned by the hot-theme request. A successful theme
 * response is cached as JSON in SPUtils. A later failure replays that cache through the same
 * success path, so tabs still appear offline. Network-change events from RxBus retry the theme
 * request only while no tabs are loaded and no request is in flight. mTabList is shared with
 * TabFragmentAdapter, and mTabTextList is filled by the adapter and read by setTabTextStyle.
 */
package com.evrovex.pps.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.gson.Gson;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.ViewPagerUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.NewFeatureActivity;
import com.evrovex.pps.activity.PastIncludeActivity;
import com.evrovex.pps.activity.PlayGuideActivity;
import com.evrovex.pps.activity.PreviousCampaignListActivity;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.HotThemeCateEntity;
import com.evrovex.pps.network.entity.MouldEntity;
import com.evrovex.pps.utils.Constants;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 热门Fragment
 */
public class BackyardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Backing list for TabFragmentAdapter; it is refilled in place with clear/addAll, so the
     * adapter always reads this same instance.
     */
    private ArrayList<HotThemeCateEntity.DataBean> mTabList = new ArrayList<>();
    /**
     * SPUtils key holding the last successful HotThemeCateEntity as Gson JSON, read back by
     * onLoadFail.
     */
    private final String HOME_TAB_CACHE = "home_tab_cache";

    private AppBarLayout mAppBarLayout;
    private RelativeLayout mTabLayout;

    private ViewPager mHomePager;
    private ScrollIndicatorView mHomeTab;
    private IndicatorViewPager mIndicatorViewPager;
    private TabFragmentAdapter mTabFragmentAdapter;

    /**
     * True from the start of getData until its subscriber reaches onNext, onError or onCompleted;
     * refreshData uses it to avoid starting a second request.
     */
    private boolean mIsLoading;
    private boolean mIsTemplateLoading;

    private ImageView mIvIndex1, mIvIndex2, mIvIndex3, mIvIndex4, mIvIndex5;
    private ImageView mIvIconIndex1;
    private TextView mTvIndex1, mTvIndex2, mTvIndex3, mTvIndex4, mTvIndex5;

    private String mCampid = null;
    /**
     * Tab title views in the order getViewForTab created them; setTabTextStyle treats index i as
     * tab position i.
     */
    private List<TextView> mTabTextList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_backyard;
    }

    @Override
    protected void init() {
        // initView must run first: it creates mTabFragmentAdapter and the tile views that the
        // success callbacks of getData and getMouldData write to.
        initView();
        initUI();
        initPermission();
        getData();
        getMouldData();
        initRxBus();
    }

    private void initRxBus() {
        Subscription sub = RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NetWorkChangeEvent>() {
                    @Override
                    public void call(NetWorkChangeEvent netWorkChangeEvent) {
                        refreshData();
                    }
                });
        mSubList.add(sub);
    }

    private void refreshData() {
        // Retries only when there are still no tabs and no request is pending, so a connectivity
        // change after a successful load does nothing.
        if (CommonUtils.isEmptyCollection(mTabList) && !mIsLoading) {
            getData();
        }
    }

    private void initUI() {
        setToolBarUI();
        Fragment bf = BannerFragment.newInstance();
        // The banner is hosted as a child fragment in R.id.banner_container, so it follows this
        // fragment's lifecycle.
        getChildFragmentManager().beginTransaction().replace(R.id.banner_container, bf).commit();
    }

    private void setToolBarUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        // The toolbar acts as a spacer as tall as the status bar; if the reported height is 0 or
        // less, 24dp is used instead.
        int height = CommonUtils.getStatusHeight(getActivity());
        if (height <= 0) {
            height = DensityUtil.dip2px(24);
        }
        lp.height = height;
        toolbar.setLayoutParams(lp);
    }

    /**
     * 手机存储权限
     */
    private void initPermission() {
        PermissionsUtils.checkPermissions(getActivity(), new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
                // The download directory is created only after both storage permissions are
                // granted; on denial nothing is created here.
                FileUtils.createIfNoExists(Constants.PPS_SD_DOWNLOAD);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void initView() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mTabLayout = (RelativeLayout) findViewById(R.id.tab_layout);

        mHomePager = (ViewPager) findViewById(R.id.home_pager);
        mHomeTab = (ScrollIndicatorView) findViewById(R.id.home_tab);
        // IndicatorViewPager links the tab strip to the pager, so selecting a tab and swiping
        // pages stay in step.
        mIndicatorViewPager = new IndicatorViewPager(mHomeTab, mHomePager);
        mTabFragmentAdapter = new TabFragmentAdapter(getChildFragmentManager());
        mIndicatorViewPager.setAdapter(mTabFragmentAdapter);

        mIvIndex1 = (ImageView) findViewById(R.id.iv_bg_index_1);
        mIvIndex2 = (ImageView) findViewById(R.id.iv_bg_index_2);
        mIvIndex5 = (ImageView) findViewById(R.id.iv_bg_index_5);
        mIvIndex4 = (ImageView) findViewById(R.id.iv_bg_index_4);
        mIvIndex3 = (ImageView) findViewById(R.id.iv_bg_index_3);

        mIvIconIndex1 = (ImageView) findViewById(R.id.iv_index_1);

        mTvIndex1 = (TextView) findViewById(R.id.tv_index_1);
        mTvIndex2 = (TextView) findViewById(R.id.tv_index_2);
        mTvIndex3 = (TextView) findViewById(R.id.tv_index_3);
        mTvIndex4 = (TextView) findViewById(R.id.tv_index_4);
        mTvIndex5 = (TextView) findViewById(R.id.tv_index_5);

        mIvIndex1.setOnClickListener(this);
        mIvIndex2.setOnClickListener(this);
        mIvIndex5.setOnClickListener(this);
        mIvIndex4.setOnClickListener(this);
        mIvIndex3.setOnClickListener(this);

        mIndicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // Re-bolds the newly selected tab's title and resets the others when the page
                // changes.
                setTabTextStyle(currentItem);
            }
        });

        ViewPagerUtils.removeShadows(mHomePager);

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // called on every layout of the bar: an unchanged height must not request another layout
                if (mTabLayout.getLayoutParams().height == DensityUtil.dip2px(Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange() ? 40 : 32)) return;
                // Fully collapsed means the offset equals the whole scroll range. For example,
                // with a range of 300, an offset of -300 gives the 40dp tab bar, while -120 keeps
                // it at 32dp.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    Log.d("tag", "1");
                    ViewGroup.LayoutParams TabParams = mTabLayout.getLayoutParams();
                    TabParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    TabParams.height = DensityUtil.dip2px(40);
                    mTabLayout.setLayoutParams(TabParams);
                } else {
                    ViewGroup.LayoutParams TabParams = mTabLayout.getLayoutParams();
                    TabParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    TabParams.height = DensityUtil.dip2px(32);
                    mTabLayout.setLayoutParams(TabParams);
                }
            }
        });
    }

    /**
     * Exceptions are caught and printed, so a mismatch between the list and the tabs never stops
     * the page change.
     */
    private void setTabTextStyle(int position) {
        try {
            for (int i = 0; i < mTabTextList.size(); i++) {
                TextView textView = mTabTextList.get(i);
                if (position == i) {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getData() {
        // Set before subscribing so that a network event arriving during the request does not
        // start another one.
        mIsLoading = true;
        Subscriber subscriber = new Subscriber<HotThemeCateEntity>() {

            @Override
            public void onCompleted() {
                mIsLoading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                mIsLoading = false;
                onLoadFail();
            }

            @Override
            public void onNext(HotThemeCateEntity hotThemeCateEntity) {
                mIsLoading = false;
                // A busCode of "0" marks a usable response; any other code, like a transport
                // error, falls back to the cached tabs.
                if ("0".equals(hotThemeCateEntity.busCode)) {
                    onLoadSuccess(hotThemeCateEntity);
                } else {
                    onLoadFail();
                }
            }
        };

        // The request runs on the io scheduler, and all callbacks, including the adapter refresh,
        // run on the main thread.
        RetrofitHelper.getCampaignApi().getHotThemeTab()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void getMouldData() {
        // Unlike the theme tabs, tile data has no cache: on a non-"0" code or an error the tiles
        // keep their layout defaults.
        RetrofitHelper.getCampaignApi().getMouldList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MouldEntity>() {
                    @Override
                    public void call(MouldEntity mouldEntity) {
                        if ("0".equals(mouldEntity.busCode)) {
                            loadMouldData(mouldEntity.module);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();

                    }
                });
    }

    private void loadMouldData(List<MouldEntity.DataBean> data) {
        // Exactly five tiles are filled, so fewer than five entries leaves them all untouched;
        // entries after the fifth are ignored.
        if (data == null || data.size() < 5) {
            return;
        }
        try {
            ImageUtils.show(mContext, data.get(0).bgimg, mIvIndex1);
            ImageUtils.show(mContext, data.get(1).bgimg, mIvIndex2);
            ImageUtils.show(mContext, data.get(2).bgimg, mIvIndex3);
            ImageUtils.show(mContext, data.get(3).bgimg, mIvIndex4);
            ImageUtils.show(mContext, data.get(4).bgimg, mIvIndex5);
            // Only the first tile has a separate icon image, taken from entry 0's img.
            ImageUtils.show(mContext, data.get(0).img, mIvIconIndex1);

            mTvIndex1.setText(data.get(0).title);
            mTvIndex2.setText(data.get(1).title);
            // Titles of tiles three to five may contain a literal backslash followed by n; it
            // becomes a real line break, so "A\nB" shows on two lines. The first two titles are
            // shown as sent.
            mTvIndex3.setText(data.get(2).title.replace("\\n", "\n"));
            mTvIndex4.setText(data.get(3).title.replace("\\n", "\n"));
            mTvIndex5.setText(data.get(4).title.replace("\\n", "\n"));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cacheTab(HotThemeCateEntity hotThemeCateEntity) {
        Gson gson = new Gson();
        // The whole entity is stored, so onLoadFail can rebuild it with fromJson and pass it
        // through onLoadSuccess unchanged.
        String json = gson.toJson(hotThemeCateEntity);
        SPUtils.put(HOME_TAB_CACHE, json);
    }

    private void onLoadFail() {
        String json = (String) SPUtils.get(HOME_TAB_CACHE, "");
        // With no cached JSON the user only gets a toast; with a cache, the stored tabs are shown
        // as if the request had succeeded.
        if (TextUtils.isEmpty(json)) {
            CustomToask.showToast("\u52a0\u8f7d\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38");
        } else {
            Gson gson = new Gson();
            HotThemeCateEntity hotThemeCateEntity = gson.fromJson(json, HotThemeCateEntity.class);
            onLoadSuccess(hotThemeCateEntity);
        }
    }

    private void onLoadSuccess(HotThemeCateEntity hotThemeCateEntity) {
        // A null or empty themelist keeps the current tabs and cache, so a valid but empty
        // response does not wipe the strip.
        if (hotThemeCateEntity.themelist != null && hotThemeCateEntity.themelist.size() > 0) {
            mTabList.clear();
            mTabList.addAll(hotThemeCateEntity.themelist);
            // Caching follows every accepted list, including one replayed from the cache, which
            // stores the same JSON again.
            cacheTab(hotThemeCateEntity);
            // Together with getItemPosition returning POSITION_NONE, this rebuilds every tab and
            // page from the new list.
            mTabFragmentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tile opens its own screen: tiles 1, 2, 3 and 5 start activities, and tile 4 opens
        // the feedback screen through FeedbackAPI.
        if (id == R.id.iv_bg_index_1) {
            Intent backIntent = new Intent(mContext, PreviousCampaignListActivity.class);
            startActivity(backIntent);
        } else if (id == R.id.iv_bg_index_2) {
            Intent backIntent = new Intent(mContext, NewFeatureActivity.class);
            startActivity(backIntent);
        } else if (id == R.id.iv_bg_index_5) {
            Intent backIntent = new Intent(mContext, PlayGuideActivity.class);
            startActivity(backIntent);

        } else if (id == R.id.iv_bg_index_4) {
            FeedbackAPI.openFeedbackActivity();
        } else if (id == R.id.iv_bg_index_3) {
            Intent backIntent = new Intent(mContext, PastIncludeActivity.class);
            startActivity(backIntent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The TextViews belong to the destroyed view; clearing them stops setTabTextStyle from
        // styling stale views when tabs are rebuilt.
        mTabTextList.clear();
    }

    private class TabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public TabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled convertView is reused and only its title and style are reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.hot_theme_tab_item, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mTabList.get(position).title);
            // Only the first tab is bolded here, matching the page selected after a rebuild. Later
            // selections are handled by setTabTextStyle.
            if (position == 0) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            // Each call appends a view, so the list grows with every tab view built or rebuilt.
            mTabTextList.add(textView);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment fragment = ThemeFragment.newInstance();
            // Relies on ThemeFragment.newInstance having set an arguments Bundle, since
            // getArguments() returns null otherwise. The themeid tells the page which theme to
            // show.
            fragment.getArguments().putString("themeid", mTabList.get(position).themeid);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every existing page as gone on notifyDataSetChanged, so the ViewPager
            // recreates all pages instead of keeping fragments for themes that may have changed.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
