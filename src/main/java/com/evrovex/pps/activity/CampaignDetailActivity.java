/*
 * Shows one campaign's detail screen. `init` reads the campaign id and a boolean "time" extra from
 * the Intent, binds the views and builds two tabs, "new" and "hot", each backed by a
 * `CampaignDetailFragment`. It then requests the campaign detail on an IO thread and fills the
 * header on the main thread. `onLoadSuccess` fills the share fields, which `share()` and the app
 * bar listener later read, so share icons are revealed only once a non-empty image is known. The
 * join button is hidden at start when no network is available; after loading it is hidden if the
 * flag is set and shown otherwise. Tapping it, after a login check, opens a popup leading to one
 * of two follow-up screens.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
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

import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.fragment.CampaignDetailFragment;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CampaignDetailEntity;
import com.evrovex.pps.utils.PopWindowUtils;
import com.evrovex.pps.utils.Utils;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class CampaignDetailActivity extends SwipeBaseActivity implements View.OnClickListener {
    /**
     * `CAMPID` serves as the Intent extra key read here, the request map key, the extra passed to
     * the screens started from the popup, and a fragment argument key.
     */
    private static final String CAMPID = "campid";
    private static final String ORDER = "order";
    private static final String TYPE = "type";

    private CoordinatorLayout mCoordinatorLayout;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView mIvBg;
    private TextView mTvTitle;
    private TextView mTvSub;
    private TextView mTvJoinCount;
    private TextView mTvReadCount;
    private Toolbar mToolbar;
    private ImageView mDetailBack;
    private ImageView mIvShare;
    private TextView mTvToolbarTitle;
    private TextView mTvDesc;
    private TextView mTvUp;
    private ImageView mIvLeftArrow;
    private ImageView mIvRightArrow;
    private TextView mTvJoin;
    private RelativeLayout mRootLayout;
    private View mBackGroundV;
    private ScrollIndicatorView mScrollIndicatorView;
    private ViewPager mViewPager;
    private IndicatorViewPager mIndicatorViewPager;
    private CampaignFragmentAdapter mCampaignFragmentAdapter;
    /**
     * Each tab's key becomes the fragment's `ORDER` argument and its value is the visible label;
     * list order defines page positions, with 0 for "new" and 1 for "hot".
     */
    private List<TabBean> mTabList = new ArrayList<>();
    private Context mContext;
    /**
     * Filled by `getViewForTab` in the order tab views are built; `setTabTextStyle` indexes it by
     * page position.
     */
    private List<TextView> mTabTextList = new ArrayList<>();
    private String mCampid;
    /**
     * Taken from the "time" boolean extra, defaulting to false; when true, `onLoadSuccess` zeroes
     * the coordinator margins and hides the join button.
     */
    private boolean mIsFinish;
    private ImageView mIvBoldBack;
    private ImageView mIvBoldShare;
    private ImageView mBgTransparent;
    /**
     * Null until `onLoadSuccess` runs; read by `share()` and by the app bar listener, which
     * reveals a share icon only when `mShareImage` is non-empty.
     */
    String mShareTitle;
    String mShareImage;
    String mShareContent;
    private String mDesc;
    /**
     * Platforms offered in the share panel, in display order.
     */
    private SHARE_MEDIA[] shareList = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_campaign_detail;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // `initView` must run before `getData`, because `getData` sends `mCampid`, which
        // `initView` reads, and the load callback writes into the views it binds.
        mContext = this;
        initView();
        getData();
    }

    private void initView() {
        // If the extra is missing this is null, and null is still put into the request map.
        mCampid = getIntent().getStringExtra(CAMPID);
        mIsFinish = getIntent().getBooleanExtra("time", false);

        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mIvBg = (ImageView) findViewById(R.id.iv_bg);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvSub = (TextView) findViewById(R.id.tv_sub);
        mTvJoinCount = (TextView) findViewById(R.id.join_count);
        mTvReadCount = (TextView) findViewById(R.id.read_count);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDetailBack = (ImageView) findViewById(R.id.detail_back);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mTvUp = (TextView) findViewById(R.id.tv_up);
        mIvLeftArrow = (ImageView) findViewById(R.id.left_arrow);
        mIvRightArrow = (ImageView) findViewById(R.id.right_arrow);
        mTvJoin = (TextView) findViewById(R.id.tv_join);
        mBackGroundV = findViewById(R.id.bg);
        mBgTransparent = (ImageView) findViewById(R.id.bg_transparent);
        mScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.scroll_indicator_view);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar);
        mIvBoldBack = (ImageView) findViewById(R.id.iv_bold_back);
        mIvShare = (ImageView) findViewById(R.id.detail_share);
        mIvBoldShare = (ImageView) findViewById(R.id.iv_bold_share);

        mDetailBack.setOnClickListener(this);
        mIvBoldBack.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvBoldShare.setOnClickListener(this);
        mTvUp.setOnClickListener(this);
        mTvJoin.setOnClickListener(this);

        mTabList.add(new TabBean("new", getString(R.string.new_zh)));
        mTabList.add(new TabBean("hot", getString(R.string.hot_zh)));

        mIndicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        mCampaignFragmentAdapter = new CampaignFragmentAdapter(getSupportFragmentManager());
        mIndicatorViewPager.setAdapter(mCampaignFragmentAdapter);
        // The tab text is bolded for the new page. Arrows are chosen from the page being left:
        // leaving page 1 shows the left arrow, any other page shows the right one. For example,
        // moving 0→1 shows the right arrow and moving 1→0 shows the left.
        mIndicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItemPosition, int currentItemPosition) {
                setTabTextStyle(currentItemPosition);
                if (preItemPosition == 1) {
                    mIvLeftArrow.setVisibility(View.VISIBLE);
                    mIvRightArrow.setVisibility(View.INVISIBLE);
                } else {
                    mIvRightArrow.setVisibility(View.VISIBLE);
                    mIvLeftArrow.setVisibility(View.INVISIBLE);
                }
            }
        });

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fully collapsed when the offset's magnitude equals the total scroll range, e.g.
                // range 300 and offset -300. In that state the bold back and share icons and the
                // toolbar title replace the plain ones; otherwise the reverse applies. A share
                // icon is only ever made visible when `mShareImage` is non-empty, while its
                // counterpart is always hidden.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    // Collapsed
                    mDetailBack.setVisibility(View.GONE);
                    mIvBoldBack.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mShareImage)) {
                        mIvBoldShare.setVisibility(View.VISIBLE);
                    }
                    mIvShare.setVisibility(View.GONE);
                    mTvToolbarTitle.setVisibility(View.VISIBLE);
                } else {
                    // Not collapsed
                    mDetailBack.setVisibility(View.VISIBLE);
                    mIvBoldBack.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(mShareImage)) {
                        mIvShare.setVisibility(View.VISIBLE);
                    }
                    mIvBoldShare.setVisibility(View.GONE);
                    mTvToolbarTitle.setVisibility(View.GONE);
                }
            }
        });

        // Offline, the coordinator's margins are zeroed and the join button hidden. Existing
        // `MarginLayoutParams` are changed in place; any other type is copied into new
        // `MarginLayoutParams` so that `setMargins` has something to act on.
        if (!Utils.isNetworkAvailable(mContext)) {
            ViewGroup.LayoutParams params = mCoordinatorLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams = null;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams) params;
            } else {
                //not a ViewGroup.MarginLayoutParams
                marginParams = new ViewGroup.MarginLayoutParams(params);
            }
            marginParams.setMargins(0, 0, 0, 0);
            mCoordinatorLayout.setLayoutParams(marginParams);
            mTvJoin.setVisibility(View.GONE);
        }
    }

    /**
     * Bolds the tab at `selectedPosition` and sets the rest to normal; this matches pages only
     * while list index j lines up with tab position.
     */
    private void setTabTextStyle(int selectedPosition) {
        try {
            // Any exception in the loop is printed and swallowed, so a style failure never reaches
            // the page-change callback.
            for (int j = 0; j < mTabTextList.size(); j++) {
                TextView tv = mTabTextList.get(j);
                if (selectedPosition == j) {
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getData() {
        // The request map carries the single key "campid".
        Log.d("mCapid",""+mCampid);
        Map<String, String> map = new HashMap<>();
        map.put(CAMPID, mCampid);
        RetrofitHelper.getCampaignApi()
                .getCampaignDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(campaignDetailEntity -> {
                    // Only `busCode` "0" counts as success. Other codes do nothing, and errors are
                    // only printed, so the header stays empty and the share fields stay null.
                    if ("0".equals(campaignDetailEntity.busCode)) {
                        onLoadSuccess(campaignDetailEntity);
                    }
                }, throwable -> throwable.printStackTrace());
    }

    private void onLoadSuccess(CampaignDetailEntity bean) {
        mShareTitle = bean.campdetail.title;
        String sub = bean.campdetail.sub;
        mShareContent = bean.campdetail.intro;
        mShareImage = bean.campdetail.img;
        int joinNum = bean.campdetail.joinnum;
        int clickNum = bean.campdetail.clicknum;

        mTvToolbarTitle.setText(mShareTitle);
        mTvTitle.setText(mShareTitle);
        mTvSub.setText(sub);
        // The server text holds literal backslash-n pairs, which are turned into real newlines;
        // "a\\nb" becomes two lines.
        mDesc = mShareContent.replace("\\n", "\n");
        mTvDesc.setText(mDesc);
        ImageUtils.showHorizontal(this, mShareImage, mIvBg);
        // The `join` and `read` resources are format strings that receive the integer counts.
        mTvJoinCount.setText(String.format(getString(R.string.join), joinNum));
        mTvReadCount.setText(String.format(getString(R.string.read), clickNum));

        // Same margin-zeroing as the offline case in `initView`, here driven by the "time" flag.
        if (mIsFinish) {
            ViewGroup.LayoutParams params = mCoordinatorLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams = null;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams) params;
            } else {
                //not a ViewGroup.MarginLayoutParams
                marginParams = new ViewGroup.MarginLayoutParams(params);
            }
            marginParams.setMargins(0, 0, 0, 0);
            mCoordinatorLayout.setLayoutParams(marginParams);
            mTvJoin.setVisibility(View.GONE);
        } else {
            mTvJoin.setVisibility(View.VISIBLE);
        }

        // Only the plain share icon is revealed here; the bold one is left to the app bar listener
        // when collapsed.
        if (!TextUtils.isEmpty(mShareImage)) {
            mIvShare.setVisibility(View.VISIBLE);
        }
        handleText();
    }

    /**
     * Toggles the description and runs both after loading and on every tap of `mTvUp`, deciding
     * from the last laid-out line count. Exactly 3 lines means collapsed, so it expands to 10
     * lines with the close label. More than 3 means expanded, so it collapses to 3 with the open
     * label. Under 3, the toggle and fade overlay show only when the text is longer than 72
     * characters. Every branch re-sets the text through the `text_space2` format.
     */
    private void handleText() {
        if (mTvDesc.getLineCount() == 3) {
            mTvDesc.setMaxLines(10);
            mTvDesc.setText(String.format(getString(R.string.text_space2), mDesc));
            mTvUp.setVisibility(View.VISIBLE);
            mBgTransparent.setVisibility(View.VISIBLE);
            mTvUp.setText(getString(R.string.close_up));
            mTvUp.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.mipmap.arrow_down), null);
        } else if (mTvDesc.getLineCount() > 3) {
            mTvDesc.setMaxLines(3);
            mTvDesc.setText(String.format(getString(R.string.text_space2), mDesc));
            mTvUp.setVisibility(View.VISIBLE);
            mBgTransparent.setVisibility(View.VISIBLE);
            mTvUp.setText(getString(R.string.open_more));
            mTvUp.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.mipmap.arrow_down), null);
        } else if (mTvDesc.getLineCount() < 3) {
            // `length()` is the character count of the text currently in the `TextView`, not a
            // line count.
            if (mTvDesc.length() <= 72) {
                mTvUp.setVisibility(View.GONE);
                mBgTransparent.setVisibility(View.GONE);
            } else {
                mTvUp.setVisibility(View.VISIBLE);
                mBgTransparent.setVisibility(View.VISIBLE);
            }
            mTvDesc.setText(String.format(getString(R.string.text_space2), mDesc));
        }
    }

    /**
     * Anchors the popup on the root layout and passes `mBackGroundV` along. The first option opens
     * `ChooseSpecialActivity` and the second opens `StartCreationActivity`, both with `TYPE` 1 and
     * the campaign id.
     */
    private void showPopupWindow() {
        PopWindowUtils.showPopupWindow(this, findViewById(R.id.root_layout), mBackGroundV,
                new PopWindowUtils.Text1OnClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent1 = new Intent(mContext, ChooseSpecialActivity.class);
                        intent1.putExtra(TYPE, 1);
                        intent1.putExtra(CAMPID, mCampid);
                        startActivity(intent1);
                    }
                }, new PopWindowUtils.Text2OnClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(mContext, StartCreationActivity.class);
                        intent.putExtra(TYPE, 1);
                        intent.putExtra(CAMPID, mCampid);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Logs an analytics event tagged with the title, builds a web share whose thumbnail comes from
     * `mShareImage`, then opens the platform panel. Result, error and cancel each show a toast,
     * while start does nothing.
     */
    private void share() {
        UMImage umImage = new UMImage(this, mShareImage);
        // The result is stored back into `mShareContent`, so later shares reuse the converted
        // text.
        mShareContent = mShareContent.replace("\\n", "\n");
        String SHARE_TITLE = mShareTitle;
        String SHARE_CONTENT = mShareContent;
        // The shared link carries the campaign id as its query parameter.
        String SHARE_URL = "http://share.campaign.example/ppssharecamp.html?campid=" + mCampid;
        MobclickAgent.onEvent(this, "pps_campaign_share", mShareTitle);

        UMWeb web = new UMWeb(SHARE_URL);
        web.setTitle(SHARE_TITLE);
        web.setThumb(umImage);
        web.setDescription(SHARE_CONTENT);
        new ShareAction(this).setDisplayList(shareList)
                .withMedia(web)
                .setListenerList(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        CustomToask.showToast(getString(R.string.share_success));
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        CustomToask.showToast(getString(R.string.share_fail));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        CustomToask.showToast(getString(R.string.share_cancel));
                    }
                })
                .open();
    }

    /**
     * The page count follows `mTabList`. Tab views are inflated only when no recycled view is
     * given, and each page gets a fresh fragment carrying the tab key and campaign id.
     */
    private class CampaignFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public CampaignFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.tab_action, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tab_name);
            textView.setText(mTabList.get(position).value);
            // Only tab 0 starts bold, matching the pager's initial page before any page-change
            // callback fires.
            if (position == 0) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            // Every call appends, recycled views included, so the list grows whenever tab views
            // are rebuilt.
            mTabTextList.add(textView);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            CampaignDetailFragment fragment = CampaignDetailFragment.newInstance();
            // The arguments are added to the `Bundle` returned by `getArguments()` on the new
            // instance.
            fragment.getArguments().putString(ORDER, mTabList.get(position).key);
            fragment.getArguments().putString(CAMPID, mCampid);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // `POSITION_NONE` makes `ViewPager` treat every page as changed on
            // `notifyDataSetChanged`, so pages are rebuilt rather than kept.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Pairs the key sent as the fragment's `ORDER` with the label shown on the tab.
     */
    private class TabBean {
        private TabBean(String key, String value) {
            this.key = key;
            this.value = value;
        }

        String key;
        String value;
    }

    @Override
    public void onClick(View view) {
        // The plain and bold variants of back and of share map to the same action, so collapsed
        // and expanded headers behave alike.
        int id = view.getId();
        if (id == R.id.detail_back || id == R.id.iv_bold_back) {
            finish();
        } else if (id == R.id.tv_up) {
            handleText();
        } else if (id == R.id.tv_join) {
            // The popup opens only when `isLoginAndIntent` returns true.
            if (Utils.isLoginAndIntent(mContext)) {
                showPopupWindow();
            }
        } else if (id == R.id.detail_share || id == R.id.iv_bold_share) {
            share();
        }
    }
}
