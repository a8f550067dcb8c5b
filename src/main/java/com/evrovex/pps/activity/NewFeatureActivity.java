/*
 * Presents an animated preview of the free-cut feature and lets a logged-in user pick an image to
 * open in ImageFreeCutActivity. init pushes the root layout below the status bar, loads the
 * preview and wires the back and explore views. Tapping explore leads to selectPic, which asks for
 * storage write permission and then opens the system content picker. onActivityResult turns the
 * returned URI into a file path and passes it on as the "pic" extra.
 */
package com.evrovex.pps.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.Utils;

import swipeback.app.SwipeBaseActivity;

public class NewFeatureActivity extends SwipeBaseActivity implements View.OnClickListener {

    private LinearLayout mRootLayout;
    private ImageView mIvBack, mImageShow;
    private TextView mTvTitleBar, mTvExp;
    private Context mContext;
    private String mPic;
    /**
     * Links the picker launch in selectPic to the branch in onActivityResult that handles its
     * result.
     */
    private final int REQUEST_CODE_IMAGE = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_feature;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        mIvBack = (ImageView) findViewById(R.id.iv_title_bar_left);
        mTvTitleBar = (TextView) findViewById(R.id.tv_title_bar_name);
        mTvExp = (TextView) findViewById(R.id.tv_exp);
        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
        mImageShow = (ImageView) findViewById(R.id.show_pic);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mRootLayout.getLayoutParams();
        int statusHeight = CommonUtils.getStatusHeight(mContext);
        // When the status bar height cannot be read and comes back as zero or less, a 24dp margin
        // is used instead.
        if (statusHeight <= 0) {
            statusHeight = DensityUtil.dip2px(24);
        }
        params.topMargin = statusHeight;
        mRootLayout.setLayoutParams(params);
        mTvTitleBar.setText("自由抠图");

        // The static mipmap shows while the animated drawable loads and also if loading fails;
        // RESULT stores the transformed output in the disk cache rather than the source.
        Glide.with(this).load(R.drawable.new_feature_show)
                .placeholder(R.mipmap.new_feature_show_static)
                .error(R.mipmap.new_feature_show_static)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .into(new GlideDrawableImageViewTarget(mImageShow));

        mIvBack.setOnClickListener(this);
        mTvExp.setOnClickListener(this);
    }

    private void selectPic() {
        // The picker is opened only from getSucceed, so it is reached only after the write-storage
        // permission is granted.
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_exp) {
            // selectPic runs only when Utils.isLoginAndIntent returns true.
            if (Utils.isLoginAndIntent(mContext)) {
                selectPic();
            }
        } else if (id == R.id.iv_title_bar_left) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_IMAGE:
                // A pick with no returned URI does nothing; the result code itself is not checked,
                // only the presence of data.
                if (null != data && data.getData() != null) {
                    String pic = FileUtils.getSmartFilePath(this, data.getData());
                    // If no file path could be derived from the URI, the editor is not opened.
                    if (!TextUtils.isEmpty(pic)) {
                        Intent intent = new Intent(mContext, ImageFreeCutActivity.class);
                        intent.putExtra("pic", pic);
                        startActivity(intent);
                    }
                }
                break;
            default:

                break;
        }
    }
}
