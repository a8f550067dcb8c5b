/*
 * Shows a five-tab help screen. Each tab in a scrolling indicator is tied to a ViewPager page, and
 * each page is a GuideFragment told which topic to show by a "position" argument. mTabList holds
 * the tab order, the label text and that argument value. It must be filled before the adapter is
 * attached, because the adapter reads its size and entries.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.pps.R;
import com.evrovex.pps.fragment.GuideFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import swipeback.app.SwipeBaseActivity;

public class PlayGuideActivity extends SwipeBaseActivity implements View.OnClickListener {
    private ImageView mIvBack;
    private ImageView mIvImage;
    private Context mContext;
    private ViewPager mViewPager;
    private ScrollIndicatorView mScrollIndicatorView;
    private IndicatorViewPager mIndicatorViewPager;
    private GuideFragmentAdapter mGuideFragmentAdapter;
    /**
     * Filled in init. The list index is the page index, and key is the value handed to the
     * fragment, currently equal to the index (0 to 4).
     */
    private List<TabBean> mTabList = new ArrayList<>();
    private TextView mTvTitle;

    private PagerAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_play_guide;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = PlayGuideActivity.this;
        mIvImage = (ImageView) findViewById(R.id.iv_bg);
        mIvBack = (ImageView) findViewById(R.id.iv_title_bar_left);
        mTvTitle = (TextView) findViewById(R.id.tv_title_bar_name);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.scroll_indicator_view);
        mTabList.add(new TabBean(0, getString(R.string.joint_pic)));
        mTabList.add(new TabBean(1, getString(R.string.find_pic)));
        mTabList.add(new TabBean(2, getString(R.string.do_pic)));
        mTabList.add(new TabBean(3, getString(R.string.play_pic)));
        mTabList.add(new TabBean(4, getString(R.string.faq)));

        mIvBack.setOnClickListener(this);

        // Links the indicator and the pager so that tab taps and swipes stay in sync.
        mIndicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        mGuideFragmentAdapter = new GuideFragmentAdapter(getSupportFragmentManager());
        mIndicatorViewPager.setAdapter(mGuideFragmentAdapter);

        mTvTitle.setText(getString(R.string.play_guide));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_bar_left) {
            finish();
        }
    }

    private class GuideFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{
        public GuideFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTabList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses convertView when the indicator passes one back, and only rebinds the label
            // text.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.tab_play_guide, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tab_name);
            textView.setText(mTabList.get(position).value);
            return convertView;
        }

        @Override
        public Fragment getCurrentFragment() {
            return super.getCurrentFragment();
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // A new fragment is built for each request. putInt writes into the fragment's
            // arguments bundle, so newInstance must have attached one or this line throws.
            GuideFragment guideFragment = GuideFragment.newInstance();
            guideFragment.getArguments().putInt("position", mTabList.get(position).key);
            return guideFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so pages are rebuilt rather than kept.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Pairs the fragment argument (key) with the tab label (value).
     */
    private class TabBean{
        int key;
        String value;

        TabBean(int key, String value){
            this.key = key;
            this.value = value;
        }
    }
}
