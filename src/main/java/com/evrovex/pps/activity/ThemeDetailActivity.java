/*
 * Shows one topic's detail screen: a collapsing header filled from a single detail request keyed
 * by the "themeid" extra, a follow toggle, a publish shortcut and two swipeable tabs that each
 * host a ThemeDetailFragment. init binds the views and builds the tabs before getData fires the
 * request, so the adapter and indicator exist before any result arrives. onLoadSuccess stores the
 * loaded detail in mDetail, which the follow click flips at once and requestCare then sends,
 * flipping it back if the server refuses or the call fails. Tab labels are collected in
 * mTabTextList as the adapter creates them, so the selected one can be set bold.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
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

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.pps.R;
import com.evrovex.pps.fragment.ThemeDetailFragment;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.ThemeDetailNewEntity;
import com.evrovex.pps.utils.rx.ThemeCareEvent;
import com.evrovex.pps.widget.ImageColorBar;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * 话题详情activity
 * */
public class ThemeDetailActivity extends SwipeBaseActivity implements View.OnClickListener {
    /**
     * Tab keys are handed to each page fragment as its "ordertype"; they are not list positions,
     * since handpicked (key 1) is added first and sits at position 0.
     */
    private static final int SQUARE = 0;//广场
    private static final int HANDPICKED = 1;//精选

    private IndicatorViewPager mIndicatorViewPager;
    private Context mContext;
    private ThemeFragmentAdapter mThemeFragmentAdapter;
    /**
     * Order in this list decides page order; it is filled once in initView before the adapter is
     * attached.
     */
    private List<TabBean> mTabList = new ArrayList<>();
    /**
     * Labels are appended by getViewForTab in creation order, and setTabTextStyle treats index i
     * as tab position i.
     */
    private List<TextView> mTabTextList = new ArrayList<>();

    private String mThemeId;
    /**
     * Null until the first successful detail response; follow clicks are ignored while it is null.
     */
    private ThemeDetailNewEntity.DetailBean mDetail;

    private RelativeLayout mRootLayout;

    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView mIvBg;
    private ImageView mThemeImg;
    private TextView mTvTitle;
    private Toolbar mToolbar;
    private ImageView mDetailBack;
    private TextView mTvAttention;
    private TextView mTvPublish;
    private ScrollIndicatorView mScrollIndicatorView;
    private ViewPager mViewPager;
    private TextView mTvToolbarTitle;
    private ImageView mIvBoldBack;

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme_detail;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;

        // initView must run before getData so the views the response fills already exist.
        initView();
        getData();
    }

    private void initView() {
        // If the extra is missing this is null, and it is still sent in the request and forwarded
        // to the fragments.
        mThemeId = getIntent().getStringExtra("themeid");

        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mIvBg = (ImageView) findViewById(R.id.iv_bg);
        mThemeImg = (ImageView) findViewById(R.id.iv_theme_img);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDetailBack = (ImageView) findViewById(R.id.detail_back);
        mTvAttention = (TextView) findViewById(R.id.tv_attention);
        mTvPublish = (TextView) findViewById(R.id.tv_publish);
        mScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.scroll_indicator_view);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar);
        mIvBoldBack = (ImageView) findViewById(R.id.iv_bold_back);

        mDetailBack.setOnClickListener(this);
        mIvBoldBack.setOnClickListener(this);
        mTvPublish.setOnClickListener(this);
        mTvAttention.setOnClickListener(this);

        // Handpicked goes first, so it is the page shown on open and the label bolded at position
        // 0.
        mTabList.add(new TabBean(HANDPICKED, getString(R.string.handpicked)));
        mTabList.add(new TabBean(SQUARE, getString(R.string.square)));


        // Indicator bar 3dp tall and 35dp wide in the app theme colour with a gradient drawable;
        // dip2px converts both sizes to pixels for this screen's density.
        ColorBar colorBar = new ImageColorBar(this, getResources().getColor(R.color.app_theme), DensityUtil.dip2px(this, 3), R.drawable.round_3_pink_gradient_bg);
        colorBar.setWidth(DensityUtil.dip2px(this, 35));
        mScrollIndicatorView.setScrollBar(colorBar);

        mIndicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        mThemeFragmentAdapter = new ThemeFragmentAdapter(getSupportFragmentManager());
        mIndicatorViewPager.setAdapter(mThemeFragmentAdapter);
        // Keeps the bold style on the newly selected tab's label only.
        mIndicatorViewPager.setOnIndicatorPageChangeListener((preItem, currentItem) -> setTabTextStyle(currentItem));

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the header is fully expanded and reaches minus the
                // total scroll range when fully collapsed; with a range of 300, only an offset of
                // -300 shows the toolbar title and bold back icon, and any other offset shows the
                // header back icon instead.
                if(Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    mDetailBack.setVisibility(View.GONE);
                    mIvBoldBack.setVisibility(View.VISIBLE);
                    mTvToolbarTitle.setVisibility(View.VISIBLE);
                } else {
                    mDetailBack.setVisibility(View.VISIBLE);
                    mIvBoldBack.setVisibility(View.GONE);
                    mTvToolbarTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Bolds the label at position and resets every other collected label to normal; indexes in
     * mTabTextList must line up with tab positions.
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
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void getData() {
        Log.d("themeid", "" + mThemeId);
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // where the views can be touched.
        RetrofitHelper.getCampaignApi()
                .getThemeDetail(mThemeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ThemeDetailNewEntity themeDetailNewEntity) -> {
                    // Any busCode other than "0" is dropped without touching the UI, as is an
                    // error after its trace is printed; mDetail then stays null.
                    if ("0".equals(themeDetailNewEntity.busCode)) {
                        onLoadSuccess(themeDetailNewEntity);
                    }
                }, throwable -> throwable.printStackTrace());
    }

    /**
     * Reads every field from bean.detail, so a "0" response must carry it; the same title goes to
     * both the expanded header and the collapsed toolbar.
     */
    private void onLoadSuccess(ThemeDetailNewEntity bean) {
        String title = bean.detail.title;
        String img = bean.detail.img;
        String bgImg = bean.detail.bgimg;
        boolean isCare = bean.detail.iscare;
        mDetail = bean.detail;

        mTvToolbarTitle.setText(title);
        mTvTitle.setText(title);
        // iscare true shows the "cared" label and false the "care" label, the same mapping setCare
        // uses.
        mTvAttention.setText(isCare ? getString(R.string.cared) : getString(R.string.care));
        ImageUtils.showHorizontal(this, bgImg, mIvBg);
        ImageUtils.showCircle(mContext, img, mThemeImg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.detail_back) {
            finish();
        } else if (id == R.id.tv_attention) {
            // The label follows at once; it goes back if the server refuses or the call fails.
            // Before the header has loaded there is nothing to follow.
            if (mDetail != null) {
                // setCare must run first: requestCare reads the already-flipped iscare to choose
                // the status it sends.
                setCare(!mDetail.iscare);
                requestCare();
            }
        } else if (id == R.id.tv_publish) {
            // Passes the topic id and the title currently shown; before the detail loads, that
            // title is whatever text the layout holds.
            Intent intent = new Intent(mContext, PublishThemeActivity.class);
            intent.putExtra("theme_id", mThemeId);
            intent.putExtra("theme_name", mTvTitle.getText().toString());
            startActivity(intent);
        } else if (id == R.id.iv_bold_back) {
            finish();
        }
    }

    /**
     * Keeps the model flag and the label in step; both the click and the rollback paths go through
     * here.
     */
    private void setCare(boolean isCare) {
        mDetail.iscare = isCare;
        mTvAttention.setText(isCare ? getString(R.string.cared) : getString(R.string.care));
    }

    // 关注或取消关注话题，status "0" 关注，"1" 取消关注
    private void requestCare() {
        Map<String, String> map = new HashMap<>();
        map.put("relacode", mThemeId);
        map.put("type", "theme");
        // After the flip, iscare true means the user now follows; e.g. not following, click,
        // iscare becomes true, so status "0" is sent.
        map.put("status", mDetail.iscare ? "0" : "1");
        RetrofitHelper.getCareApi().care(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((EmptyEntity entity) -> {
                    if (TextUtils.equals("0", entity.busCode)) {
                        // Posts a ThemeCareEvent on RxBus so other subscribers can refresh their
                        // follow state.
                        RxBus.getInstance().post(new ThemeCareEvent());
                        CustomToask.showToast(mDetail.iscare ? R.string.care_success : R.string.cancel_care);
                    } else {
                        // Flips again to restore the state from before the click, then shows the
                        // server's message.
                        setCare(!mDetail.iscare);
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    // Same rollback when the request itself fails.
                    setCare(!mDetail.iscare);
                    throwable.printStackTrace();
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to tab label views when the screen is destroyed.
        mTabTextList.clear();
    }

    /**
     * Supplies one label view and one fragment for each entry in mTabList.
     */
    private class ThemeFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public ThemeFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Inflates only when no view is offered for reuse; either way, each call appends the
            // label to mTabTextList.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.tab_action, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tab_name);
            textView.setText(mTabList.get(position).value);
            mTabTextList.add(textView);
            // Position 0 starts bold to match the page shown first, before any page-change
            // callback fires.
            if (position == 0) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each page gets a new fragment whose arguments carry the tab key as "ordertype" and
            // the topic id; this writes into the bundle newInstance attached.
            final ThemeDetailFragment f = ThemeDetailFragment.newInstance();
            f.getArguments().putInt("ordertype", mTabList.get(position).key);
            f.getArguments().putString("themeid", mThemeId);
            return f;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every existing page as changed on
            // notifyDataSetChanged, so pages are rebuilt rather than kept.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Pairs a tab's key, sent to its fragment, with its display label.
     */
    private class TabBean {
        int key;
        String value;

        TabBean(int key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
