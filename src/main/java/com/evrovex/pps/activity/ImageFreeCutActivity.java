/*
 * Hosts a FreeCutImageView for cutting out part of the image named by the pic extra, with three
 * tool tabs, revert and restore buttons, an origin-picture reset and save. A tab click restyles
 * the tabs through setUI and switches the view's mode. The view reports zoom and history changes
 * back through CutListener, and history changes enable or gray out revert and restore. Saving asks
 * the view for the path of its result and either returns it to the caller or hands it to
 * StartCreationActivity, depending on the type extra. Analytics page tracking starts in onResume
 * and ends in onPause.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.ActivityUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.pps.widget.FreeCutImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageFreeCutActivity extends AppCompatActivity implements View.OnClickListener,FreeCutImageView.CutListener {

    String mImagePath;
    ImageView mSave;
    ImageView mCancel;
    FreeCutImageView mImageCutView;
    LinearLayout mLlCutOutPic;
    LinearLayout mLlOriginPic;
    LinearLayout mLlRubber;
    LinearLayout mLlSmearPic;
    /**
     * Tab containers in the order cutout, smear, rubber; setUI walks this list to reset every tab
     * background.
     */
    private List<LinearLayout> mList = new ArrayList<>();
    private List<ImageView> mPicList = new ArrayList<>();
    ImageView mIvCutout;
    ImageView mIvSmear;
    ImageView mIvRubber;
    TextView mTvCutout;
    TextView mTvSmear;
    TextView mTvRubber;
    ImageView mIvRevert;
    ImageView mIvRestore;
    /**
     * Value of the type extra: 4 returns the saved path to the caller, any other value continues
     * to StartCreationActivity.
     */
    int mType;
    Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_free_cut);
        mContext = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();

        // Creates the save folder and a .nomedia entry inside it; a .nomedia entry makes the
        // Android media scanner skip that folder.
        FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH);
        FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH + File.separator + ".nomedia");
    }

    private void initView() {

        mType = getIntent().getIntExtra("type",0);
        Log.d("path","mType:"+mType);
        mImageCutView = findViewById(R.id.imageCutView);
        mSave = findViewById(R.id.save);
        mCancel = findViewById(R.id.cancel);
        mLlOriginPic = findViewById(R.id.ll_origin_pic);
        mLlCutOutPic = findViewById(R.id.ll_cutout_pic);
        mLlSmearPic = findViewById(R.id.ll_smear_pic);
        mLlRubber = findViewById(R.id.ll_rubber_pic);
        mIvCutout = findViewById(R.id.iv_cutout);
        mIvSmear = findViewById(R.id.iv_smear);
        mIvRubber = findViewById(R.id.iv_rubber);
        mTvCutout = findViewById(R.id.tv_cutout);
        mTvSmear = findViewById(R.id.tv_smear);
        mTvRubber = findViewById(R.id.tv_rubber);
        mIvRevert = findViewById(R.id.iv_revert);
        mIvRestore = findViewById(R.id.iv_restore);
        // The pic extra names the image to edit; it is loaded straight into the cut view.
        String path = getIntent().getStringExtra("pic");
        ImageUtils.show(this, path, mImageCutView);

        mCancel.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mImageCutView.setCutListener(this);
        mLlCutOutPic.setOnClickListener(this);
        mLlOriginPic.setOnClickListener(this);
        mLlSmearPic.setOnClickListener(this);
        mLlRubber.setOnClickListener(this);
        mIvRevert.setOnClickListener(this);
        mIvRestore.setOnClickListener(this);

        mList.add(mLlCutOutPic);
        mList.add(mLlSmearPic);
        mList.add(mLlRubber);

        mPicList.add(mIvCutout);
        mPicList.add(mIvSmear);
        mPicList.add(mIvRubber);
        // Nothing to revert or restore yet; onHistoryChange enables these once the view reports
        // history.
        mIvRestore.setEnabled(false);
        mIvRevert.setEnabled(false);
    }

    /**
     * Puts all three tabs into the unselected look before the clicked one is highlighted. The
     * smear tab shows the rubber icons and the rubber tab the smear icons, both here and in
     * onClick, so an icon change must be made in both places to keep gray and active images
     * matched.
     */
    private void setUI() {
        for (LinearLayout ll : mList) {
            ll.setBackgroundResource(R.drawable.round_4_white_bg);
        }
        mIvCutout.setImageResource(R.mipmap.cutout_gray);
        mIvSmear.setImageResource(R.mipmap.rubber_gray);
        mIvRubber.setImageResource(R.mipmap.smear_gray);
        mTvCutout.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvSmear.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTvRubber.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            showConfirmDialog();
        } else if (id == R.id.save) {
            // An empty path means the view produced no result, so the click is ignored and the
            // screen stays open.
            String path = mImageCutView.getBitmapPath();
            if (!TextUtils.isEmpty(path)) {
                switch (mType) {
                    // Type 4 sends the path back to the starting activity under the img key with
                    // result code 0.
                    case 4:
                        Intent intent = new Intent();
                        Log.d("path",path);
                        intent.putExtra("img",path);
                        setResult(0,intent);
                        finish();
                        break;
                    default:
                        // Other types open StartCreationActivity as type 3 with the image path,
                        // then close this screen so back does not return here.
                        Intent intent1 = new Intent(mContext, StartCreationActivity.class);
                        intent1.putExtra("type",3);
                        intent1.putExtra("img",path);
                        mContext.startActivity(intent1);
                        finish();
                        Log.d("path","2");
                        break;
                }
            }
        } else if (id == R.id.ll_origin_pic) {
            // The origin-picture tab only calls the view's clear; it changes neither the tab
            // highlight nor the mode.
            mImageCutView.clear();
        } else if (id == R.id.ll_cutout_pic) {
            setUI();
            mLlCutOutPic.setBackgroundColor(Color.parseColor("#f7f7f7"));
            mIvCutout.setImageResource(R.mipmap.cutout);
            mTvCutout.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Mode 0 is cutout, 1 smear and 2 rubber, matching the tab clicked; FreeCutImageView
            // interprets these numbers.
            mImageCutView.setMode(0);
        } else if (id == R.id.ll_smear_pic) {
            setUI();
            mLlSmearPic.setBackgroundColor(Color.parseColor("#f7f7f7"));
            mIvSmear.setImageResource(R.mipmap.rubber);
            mTvSmear.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mImageCutView.setMode(1);
        } else if (id == R.id.ll_rubber_pic) {
            setUI();
            mLlRubber.setBackgroundColor(Color.parseColor("#f7f7f7"));
            mIvRubber.setImageResource(R.mipmap.smear);
            mTvRubber.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mImageCutView.setMode(2);
        } else if (id == R.id.iv_revert) {
            mImageCutView.revert();
        } else if (id == R.id.iv_restore) {
            mImageCutView.restore();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with result code 1 and the launching intent as data, and returns true so
        // the default back handling does not also run; the cancel button asks for confirmation
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1, getIntent());
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResultSave(Bitmap bitmap) {

    }

    @Override
    public void onScaleChanged(int scale) {
        // scale is shown as a percentage, e.g. 150 is appended as 150%.
        CustomToask.showToast("缩放" + scale + "%");
    }

    @Override
    public void onHistoryChange() {
        // Re-reads both history flags from the view on every change instead of tracking them here;
        // each flag sets both the enabled state and the icon, which must change together.
        if (mImageCutView != null) {
            if (mImageCutView.isRestore()) {
                mIvRestore.setEnabled(true);
                mIvRestore.setImageResource(R.mipmap.restore);
            } else {
                mIvRestore.setEnabled(false);
                mIvRestore.setImageResource(R.mipmap.restore_gray);
            }

            if (mImageCutView.isRevert()) {
                mIvRevert.setEnabled(true);
                mIvRevert.setImageResource(R.mipmap.revert);
            } else {
                mIvRevert.setEnabled(false);
                mIvRevert.setImageResource(R.mipmap.revert_gray);
            }
        }
    }

    private void showConfirmDialog() {
        // The listener is attached after show(). Confirm dismisses the dialog before finishing, so
        // no window is left on a finished activity, and it sets no result.
        final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, getString(R.string.confirm_dialog_tip), getString(R.string.cancel), getString(R.string.confirm));
        confirmDialog.show();

        confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                confirmDialog.dismiss();
                finish();
            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page tracking uses the activity name and must stay paired with onPageStart in onResume.
        MobclickAgent.onPageEnd(ActivityUtils.getActivityName(this));
        // 友盟实搜集
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ActivityUtils.getActivityName(this));
        // 友盟实搜集
        MobclickAgent.onResume(this);
    }

}
