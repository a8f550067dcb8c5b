/*
 * Login screen that shows the app name and version, optionally swaps its background image, and
 * embeds ThirdLoginFragment for third-party sign-in. Activity results are forwarded to Umeng's
 * UMShareAPI so the social login flow started from the fragment can deliver its outcome.
 */
package com.evrovex.library.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.usercenter.R;
import com.evrovex.library.usercenter.fragment.ThirdLoginFragment;
import com.umeng.socialize.UMShareAPI;

import swipeback.app.SwipeBaseActivity;

public class LoginActivity extends SwipeBaseActivity {

    /**
     * Intent extra key carrying a drawable resource id for the background image.
     */
    public static final String BACKGROUND = "bg";

    TextView appNameTv;
    TextView versionTv;
    ImageView mBgIv;
    View mBack;

    @Override
    public int getLayoutId() {
        return R.layout.uc_login_activity;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        appNameTv = (TextView) findViewById(R.id.app_name);
        versionTv = (TextView) findViewById(R.id.login_version);
        mBgIv = (ImageView) findViewById(R.id.login_bg_image);
        mBack = findViewById(R.id.back);

        appNameTv.setText(CommonUtils.getAppName(this));
        versionTv.setText("Version " + CommonUtils.getVersionName(this));

        // A missing extra yields 0, so only a positive resource id replaces the layout's default
        // image.
        int bg = getIntent().getIntExtra(BACKGROUND, 0);
        if (bg > 0) {
            mBgIv.setImageResource(bg);
        }

        // Replaces the container's content with a new ThirdLoginFragment each time init runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.login_with_third, new ThirdLoginFragment()).commit();

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng delivers third-party authorization results through this callback, so without the
        // forwarding the login would never report back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
