/*
 * Intro pager of four full-screen images. initView links a ViewPager to a fixed tab indicator
 * through IndicatorViewPager and the anonymous adapter, and the indicator hides on the fourth
 * page. Only the last page shows start_btn. Its click posts gotoHomeActivity, which opens
 * HomeTabActivity and finishes this Activity. onKeyDown consumes the Back and Home key codes, so
 * they never reach the superclass.
 */
package com.elneza.pps;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evrovex.library.common.base.RxBaseActivity;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

public class GuideActivity extends RxBaseActivity {
    /*
     *  UI控件
     */
    private FixedIndicatorView mIndicator;
    private ViewPager mViewPager;
    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    //引导页跳转延迟
    private final int SPLASH_DISPLAY_LENGHT = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void init(Bundle savedInstanceState) {

        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // On API 19 and above the status bar becomes translucent, so the guide images draw under
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mViewPager = (ViewPager) findViewById(R.id.guide_viewPager);
        mIndicator = (FixedIndicatorView) findViewById(R.id.guide_indicator);
        indicatorViewPager = new IndicatorViewPager(mIndicator, mViewPager);
        // Must be assigned before setAdapter, because the adapter's page and tab callbacks inflate
        // with it. The adapter and onClick fields already exist, since field initialisers run at
        // construction.
        inflate = LayoutInflater.from(this);
        indicatorViewPager.setAdapter(adapter);

        mIndicator.setOnTransitionListener(new Indicator.OnTransitionListener(){

            @Override
            public void onTransition(View view, int i, float v) {
                // Index 3 is the last of the four images, checked on every indicator transition.
                // This literal must change if images_bg changes length.
                if(mViewPager.getCurrentItem()==3) {
                    mIndicator.setVisibility(View.GONE);
                } else {
                    mIndicator.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks these keys as handled, so the default Back behaviour never runs on
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	/*--------------------------------------------------------
                            UI逻辑
	---------------------------------------------------------*/

    private void startMain() {
        // 延迟SPLASH_DISPLAY_LENGHT时间然后跳转到HomeTabActivity
        new Handler().postDelayed(new Runnable() {
            public void run() {
                gotoHomeActivity();
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    private void gotoHomeActivity() {
        Intent intent;
        intent = new Intent(this, HomeTabActivity.class);
        startActivity(intent);
        // Finishing removes the guide from the back stack, so Back from HomeTabActivity does not
        // return here.
        finish();
    }

    private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {
        // The array order is the page order, and its length is the page count returned by
        // getCount.
        private int[] images_bg = new int[]{
                R.mipmap.welcome1_bg,
                R.mipmap.welcome2_bg,
                R.mipmap.welcome3_bg,
                R.mipmap.welcome4_bg,
        };


        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A tab view is inflated only when none is recycled. Its content is the same for every
            // position.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_guide, container, false);
            }

            return convertView;
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated with a null parent, so layout_ attributes on the item's root are not
                // applied.
                convertView = inflate.inflate(R.layout.activity_guide_item, null);
                viewHolder.button = (ImageButton) convertView.findViewById(R.id.start_btn);
                viewHolder.image_bg = (ImageView) convertView.findViewById(R.id.image_bg);
                // The holder is stored as the tag, so a recycled page skips the findViewById
                // lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // position is always below images_bg.length, because getCount reports that length.
            viewHolder.image_bg.setImageResource(images_bg[position]);
            // Only the last page shows the button and attaches the click listener; a recycled page
            // hides it again.
            if (position == images_bg.length - 1) {
                viewHolder.button.setVisibility(View.VISIBLE);
                viewHolder.button.setOnClickListener(onClick);
            } else {
                viewHolder.button.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return images_bg.length;
        }

        class ViewHolder {
            ImageButton button;
            ImageView image_bg;
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. Any id other than start_btn is ignored.
            switch (v.getId()) {
                case R.id.start_btn:

                    startMain();
                    break;
            }
        }
    };
}
