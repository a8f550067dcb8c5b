/*
 * Fills the about page's layout: dark status-bar text, a back icon that finishes the activity, a
 * fixed title, and the version text.
 */
package com.evrovex.pps.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.pps.R;

import swipeback.app.SwipeBaseActivity;

/**
 * The settings' about page: app name, icon and "v" + version name.
 */
public class AboutUsActivity extends SwipeBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusTextColorDark(true);
        findViewById(R.id.iv_title_bar_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_bar_name)).setText("关于我们");
        ((TextView) findViewById(R.id.tv_version)).setText("v" + CommonUtils.getVersionName(this));
    }
}
