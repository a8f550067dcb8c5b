/*
 * Shows the signed-in user's profile header above a two-tab pager (SpecialFragment and
 * CareFragment), or a login prompt when signed out. init sets mTabStr first because the pager
 * setup and the adapter read its length, then wires the views, subscribes to login and
 * network-change events and fills the header. updateUserInfo paints locally stored account values
 * at once and, when logged in, calls requestUserData, which refreshes the header from the server
 * and writes the new values to SPUtils. mIsLoading, shared with refreshData, keeps network-change
 * events from starting a second request while one is pending. Collapsing the app bar swaps the
 * toolbar name and the settings icon.
 */
package com.evrovex.pps.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.ViewPagerUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.activity.UserInfoActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.QueryUserEntity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.SettingActivity;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.DrawableBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyFamilyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tab titles; the length sets the tab count, the offscreen limit and the adapter's page count,
     * so it must be set before initViewPager runs.
     */
    private String[] mTabStr;
    /**
     * True from the start of requestUserData until its success or error callback runs; read by
     * refreshData.
     */
    private boolean mIsLoading;

    private ImageView mSettingIV;
    private ImageView mUserHeadIV;
    private TextView mUserNameTV;
    private TextView mUserApproveCountTV;
    private TextView mUserIntroTV;
    private TextView mToolbarUserNameTV;
    private RelativeLayout mLoginLayoutRL;
    private View mHeadV;
    /**
     * Tab title views gathered by MyAdapter.getViewForTab so setTabTextStyle can bold the selected
     * one; cleared in onDestroyView.
     */
    private List<TextView> mTabTextList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_my_family;
    }

    @Override
    protected void init() {
        // Any exception during setup is printed and swallowed, so the steps after the failing one
        // are skipped.
        try {

            // Built here rather than in a field initializer because getString needs the fragment
            // attached to a context.
            mTabStr = new String[] {getString(R.string.special), getString(R.string.focus_on)};

            initUI();
            initViewPager();
            initRxBus();
            updateUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initViewPager() {
        ScrollIndicatorView indicatorView = (ScrollIndicatorView) findViewById(R.id.indicatorView);
        DrawableBar drawableBar = new DrawableBar(getActivity(), R.mipmap.scroll_bar);
        indicatorView.setScrollBar(drawableBar);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        indicatorViewPager.setAdapter(adapter);
        // With two titles the limit is 1, so both pages stay created while the other one is shown.
        indicatorViewPager.setPageOffscreenLimit(mTabStr.length-1);

        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                setTabTextStyle(currentItem);
            }
        });
        ViewPagerUtils.removeShadows(viewPager);
    }

    private void setTabTextStyle(int position) {
        try {
            // Assumes index i in mTabTextList is the view for tab position i; every other tab is
            // set back to normal weight.
            for (int i = 0; i < mTabTextList.size(); i++) {
                TextView tv = mTabTextList.get(i);
                if (position == i) {
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initRxBus() {
        // A login event re-reads the account; handled on the main thread because updateUserInfo
        // touches views.
        mSubList.add(RxBus.getInstance().toObserverable(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginEvent -> updateUserInfo()));

        // A network change retries the profile request unless one is already running.
        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(netWorkChangeEvent -> refreshData()));
    }

    private void refreshData() {
        if (!mIsLoading) {
            updateUserInfo();
        }
    }


    private void initUI() {
        try {
            mSettingIV = (ImageView) findViewById(R.id.iv_setting);
            mUserHeadIV = (ImageView) findViewById(R.id.mUserHeadIV);
            mUserNameTV = (TextView) findViewById(R.id.mUserNameTV);
            mUserApproveCountTV = (TextView) findViewById(R.id.mUserApproveCountTV);
            mUserIntroTV = (TextView) findViewById(R.id.mUserIntroTV);
            mToolbarUserNameTV = (TextView) findViewById(R.id.mToolbarUserNameTV);
            mLoginLayoutRL = (RelativeLayout) findViewById(R.id.mLoginLayoutRL);
            mHeadV = findViewById(R.id.v_head);

            // The login button, settings icon, avatar and head view all route to onClick.
            findViewById(R.id.login_btn).setOnClickListener(this);
            findViewById(R.id.iv_setting).setOnClickListener(this);
            mUserHeadIV.setOnClickListener(this);
            mHeadV.setOnClickListener(this);

            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.smooth_app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // verticalOffset is zero when expanded and reaches minus the total scroll
                    // range when fully collapsed; with a range of 300, an offset of -300 counts as
                    // collapsed and -299 as expanded.
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        mToolbarUserNameTV.setVisibility(View.VISIBLE);
                        // Disabling the head view while collapsed stops its clicks from reaching
                        // onClick.
                        mHeadV.setEnabled(false);
                        mSettingIV.setImageResource(R.drawable.setting_black);
                    } else {
                        mToolbarUserNameTV.setVisibility(View.GONE);
                        mHeadV.setEnabled(true);
                        mSettingIV.setImageResource(R.drawable.setting);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUserInfo() {
        try {
            // Fills the header from locally stored account values first so it shows immediately,
            // then asks the server for fresh data.
            if (AccountUtils.hasLogin()) {
                mLoginLayoutRL.setVisibility(View.GONE);
                ImageUtils.showAvatar(getActivity(), AccountUtils.getUserAvatar(), mUserHeadIV, R.mipmap.default_avatar);
                String userName = AccountUtils.getUserName();
                String userSign = AccountUtils.getUserSign();
                mUserNameTV.setText(userName);
                // Shows a zero like-count until requestUserData supplies the real number.
                mUserApproveCountTV.setText("0个喜欢");
                mUserIntroTV.setText(TextUtils.isEmpty(userSign) ? "" : userSign);
                Log.d("usersign", "usersign:" + userSign);
                mToolbarUserNameTV.setText(userName);

                requestUserData();
            } else {
                // Signed out: show the login layout, the default avatar and blank every text
                // field.
                mLoginLayoutRL.setVisibility(View.VISIBLE);
                ImageUtils.showAvatar(getActivity(), "", mUserHeadIV, R.mipmap.default_avatar);
                mUserNameTV.setText("");
                mUserApproveCountTV.setText("");
                mUserIntroTV.setText("");
                mToolbarUserNameTV.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the current user by id on the io scheduler and updates the header on the main
     * thread.
     */
    private void requestUserData() {
        mIsLoading = true;

        Map<String, String> map = new HashMap<>();
        // The stored user id is sent under this key.
        map.put("qyu", SPUtils.getUserId());

        RetrofitHelper.getUserApi()
                .queryUser(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // Cleared in both callbacks so refreshData can start a new request after
                    // either success or failure.
                    mIsLoading = false;
                    // A busCode of "0" marks success; any other code shows busMsg as a toast. When
                    // mem is null the header keeps the local values.
                    if (TextUtils.equals("0", entity.busCode)) {
                        if (entity.mem != null) {
                            ImageUtils.showAvatar(getActivity(), entity.mem.userImg, mUserHeadIV, R.mipmap.default_avatar);

                            mUserNameTV.setText(entity.mem.userName);
                            // formatWan gets the praise count and the localized unit string, and
                            // the result is followed by the like suffix.
                            mUserApproveCountTV.setText(NumberUtils.formatWan(entity.mem.praiseNum, getString(R.string.wan)) + "个喜欢");
                            mUserIntroTV.setText(entity.mem.userSign);

                            // Persists the server values in SPUtils under these keys.
                            SPUtils.put("user_img", entity.mem.userImg);
                            SPUtils.put("user_name", entity.mem.userName);
                            SPUtils.put("user_sign", entity.mem.userSign);
                        }
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }

                }, throwable -> {
                    mIsLoading = false;
                    throwable.printStackTrace();
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));

        } else if (id == R.id.login_btn) {
            startActivity(new Intent(getActivity(), LoginActivity.class));

        } else if (id == R.id.mUserHeadIV || id == R.id.v_head) {
            if (AccountUtils.hasLogin()) {
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }

    /**
     * Supplies tab views and pages: position 0 gets a new SpecialFragment and every other position
     * a new CareFragment.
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
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_tab, container, false);
            }
            TextView tvTab = (TextView) convertView.findViewById(R.id.tv_tab);
            tvTab.setText(mTabStr[position]);
            // Every view handed out is appended here for setTabTextStyle.
            mTabTextList.add(tvTab);
            //设置第一个tab默认为加粗样式
            if (position == 0) {
                tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return position == 0 ? new SpecialFragment() : new CareFragment();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the tab views of the destroyed view hierarchy.
        mTabTextList.clear();
    }

}
