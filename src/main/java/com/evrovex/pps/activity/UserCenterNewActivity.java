/*
 * Shows a user's profile screen: init reads the user id from the launching intent, binds the
 * header views and tab labels, sets up a two-tab pager, then asks the user API for the profile.
 * The response fills the avatar, name, like count and signature on the main thread. The same name
 * goes into a toolbar label that appears only once the app bar is fully collapsed. The labels in
 * mTabStr set both the adapter's page count and the pager's offscreen limit, so initUI must run
 * before initViewPager. Each tab view built by the adapter is kept in mTabTextList, which
 * setTabTextStyle walks to bold the selected tab.
 */
package com.evrovex.pps.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.ViewPagerUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.QueryUserEntity;
import com.evrovex.pps.R;
import com.evrovex.pps.fragment.UserCenterCareFragment;
import com.evrovex.pps.fragment.UserCenterSpecialFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * 个人中心
 */
public class UserCenterNewActivity extends SwipeBaseActivity {

    private ImageView mUserHeadIV;
    private TextView mUserNameTV;
    private TextView mUserApproveCountTV;
    private TextView mUserIntroTV;
    private TextView mToolbarUserNameTV;
    /**
     * Id from the "user_id" intent extra; it is the value of the profile query and is passed to
     * both tab fragments. It is null when the extra is absent.
     */
    private String mUserId;
    /**
     * Tab labels created in initUI; their count sets the adapter's page count and the offscreen
     * limit.
     */
    private String[] mTabStr;

    /**
     * Every tab TextView handed out by getViewForTab, in the order the adapter asked for them;
     * setTabTextStyle matches list positions against the selected page.
     */
    private List<TextView> mTabTextList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_user_center_new;
    }

    /**
     * The order matters: initViewPager reads mTabStr, which initUI creates, and the response
     * handler writes to views that initUI looks up.
     */
    public void init(Bundle savedInstanceState) {
        mUserId = getIntent().getStringExtra("user_id");
        initUI();
        initViewPager();
        requestUserData();
    }

    private void requestUserData() {
        Map<String, String> params = new HashMap<>();
        // The profile to load is chosen by the "qyu" parameter, which holds the user id.
        params.put("qyu", mUserId);
        // The request runs on the io scheduler and its result arrives on the main thread, so the
        // views can be set directly. The compose step with bindToLifecycle links the subscription
        // to this screen's lifecycle.
        RetrofitHelper.getUserApi().queryUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<QueryUserEntity>() {
                                       @Override
                                       public void call(QueryUserEntity entity) {
                                           // A busCode of "0" means success; any other code shows
                                           // busMsg as a toast. A success without a mem object
                                           // changes nothing on screen.
                                           if (TextUtils.equals("0", entity.busCode)) {
                                               if (entity.mem != null) {
                                                   ImageUtils.showAvatar(UserCenterNewActivity.this, entity.mem.userImg, mUserHeadIV,
                                                           R.mipmap.default_avatar);
                                                   mUserNameTV.setText(entity.mem.userName);
                                                   // The like count is passed through
                                                   // NumberUtils.formatWan with the wan unit string,
                                                   // then the literal 个喜欢 suffix is appended.
                                                   mUserApproveCountTV.setText(NumberUtils.formatWan(entity.mem.praiseNum, getString(R.string.wan))
                                                           + "个喜欢");
                                                   mUserIntroTV.setText(entity.mem.userSign);

                                                   mToolbarUserNameTV.setText(entity.mem.userName);
                                               }
                                           } else {
                                               CustomToask.showToast(entity.busMsg);
                                           }
                                       }
                                   }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Request or parsing errors are only printed, and the header is
                                // left as it was.
                                throwable.printStackTrace();
                            }
                        });
    }

    private void initViewPager() {
        ScrollIndicatorView indicatorView = (ScrollIndicatorView) findViewById(R.id.indicatorView);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);

        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(adapter);
        // With two tabs the limit is 1, so the pager keeps both fragments alive instead of
        // recreating the one scrolled away from.
        indicatorViewPager.setPageOffscreenLimit(mTabStr.length - 1);
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // Restyles the labels each time the selected page changes.
                setTabTextStyle(currentItem);
            }
        });
        ViewPagerUtils.removeShadows(viewPager);
    }

    /**
     * Bolds the label at list position index and sets every other label to normal. Any exception
     * from the loop is printed and ignored.
     */
    private void setTabTextStyle(int index) {
        try {
            for (int i = 0; i < mTabTextList.size(); i++) {
                TextView textView = mTabTextList.get(i);
                if (index == i) {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        try {
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // Two labels give the adapter two pages: the special page first and the focus_on page
            // second.
            mTabStr = new String[]{getString(R.string.special), getString(R.string.focus_on)};

            mUserHeadIV = (ImageView) findViewById(R.id.mUserHeadIV);
            mUserNameTV = (TextView) findViewById(R.id.mUserNameTV);
            mUserApproveCountTV = (TextView) findViewById(R.id.mUserApproveCountTV);
            mUserIntroTV = (TextView) findViewById(R.id.mUserIntroTV);
            mToolbarUserNameTV = (TextView) findViewById(R.id.mToolbarUserNameTV);

            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.smooth_app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Shows the toolbar name only when the app bar is fully collapsed. With a
                    // scroll range of 300 px, an offset of -300 shows it and -150 hides it.
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        mToolbarUserNameTV.setVisibility(View.VISIBLE);
                    } else {
                        mToolbarUserNameTV.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies one tab view and one fragment for each entry in mTabStr.
     */
    class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabStr.length;
        }

        @Override
        public View getViewForTab(int i, View convertView, ViewGroup viewGroup) {
            // A recycled tab view is reused; otherwise item_my_tab is inflated without attaching
            // it to the parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(UserCenterNewActivity.this).inflate(R.layout.item_my_tab, viewGroup, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_tab);
            textView.setText(mTabStr[i]);
            // Each call appends, so the list grows with every tab view requested.
            mTabTextList.add(textView);
            // The first tab is bolded here so it reads as selected before any page-change callback
            // has run.
            if (i == 0) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Page 0 gets UserCenterSpecialFragment and any other position gets
            // UserCenterCareFragment, each created for mUserId.
            return position == 0 ? UserCenterSpecialFragment.newInstance(mUserId) : UserCenterCareFragment.newInstance(mUserId);
        }
    }

}
