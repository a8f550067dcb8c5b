/*
 * Lets the user pick one of four aspect ratios for a new puzzle, shows a preview box sized for
 * that ratio, and starts PuzzleActivity with the chosen "rate". The choice is kept in mCurrentData
 * and starts at "1:1" in initView. Each ratio tap resets all four buttons through setUI,
 * highlights the tapped one and resizes the preview via setPreview. Confirm sends different extras
 * depending on mType: type 3 sends the image path as "singleimg", and any other type sends campid,
 * type and from.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import swipeback.app.SwipeBaseActivity;

public class StartCreationActivity extends SwipeBaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvTitleBar;
    private ImageView mIvPreview;
    private ImageView mIvImgPreview;
    private TextView mTvProportion0101;
    private TextView mTvProportion0403;
    private TextView mTvProportion0304;
    private TextView mTvProportion0916;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private LinearLayout mRootLayout;
    /**
     * The four ratio buttons, filled at the end of initView and reset together by setUI.
     */
    private List<TextView> mList = new ArrayList<>();
    /**
     * Holds the current choice under "rate"; it is read only when confirm is tapped.
     */
    private HashMap<String, String> mCurrentData = new HashMap<>();
    private Context mContext;
    private int mType;  // 3 时使用传入的单张图片 mImgPath
    private String mCampid;
    private String mImgPath;
    /**
     * Null when the intent has no "from" extra; confirm turns null into an empty string before
     * passing it on.
     */
    private String mFrom = null;

    @Override
    public int getLayoutId() {
        mContext = this;
        return R.layout.activity_start_creation;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initView();
    }

    private void initView(){
        mType = getIntent().getIntExtra("type", 0);
        mCampid = getIntent().getStringExtra("campid");
        mImgPath = getIntent().getStringExtra("img");
        mFrom = getIntent().getStringExtra("from");
        Log.d("from", "mFrom 0:" + mFrom);

        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
        mIvBack = (ImageView) findViewById(R.id.iv_title_bar_left);
        mTvTitleBar = (TextView) findViewById(R.id.tv_title_bar_name);
        mIvPreview = (ImageView) findViewById(R.id.iv_preview);
        mIvImgPreview = (ImageView) findViewById(R.id.iv_img_preview);
        mTvProportion0101 = (TextView) findViewById(R.id.tv_proportion_1_1);
        mTvProportion0403 = (TextView) findViewById(R.id.tv_proportion_4_3);
        mTvProportion0304 = (TextView) findViewById(R.id.tv_proportion_3_4);
        mTvProportion0916 = (TextView) findViewById(R.id.tv_proportion_9_16);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);

        // Pushes the root layout below the status bar, falling back to 24dp when the measured
        // height is 0 or less.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRootLayout.getLayoutParams();
        int statusHeight = CommonUtils.getStatusHeight(mContext);
        if (statusHeight <= 0) {
            statusHeight = DensityUtil.dip2px(24);
        }
        layoutParams.topMargin = statusHeight;
        mRootLayout.setLayoutParams(layoutParams);

        mTvTitleBar.setText(getString(R.string.choose_background));

        // Starts with 1:1 highlighted to match the "rate" stored just below, so confirming without
        // any tap sends "1:1".
        mTvProportion0101.setBackgroundResource(R.drawable.bg_round_pink);
        mTvProportion0101.setTextColor(getResources().getColor(R.color.white));
        setPreview(298, 298, 278, 278);
        mCurrentData.put("rate", "1:1");

        mIvBack.setOnClickListener(this);
        mTvProportion0101.setOnClickListener(this);
        mTvProportion0403.setOnClickListener(this);
        mTvProportion0304.setOnClickListener(this);
        mTvProportion0916.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);

        mList.add(mTvProportion0101);
        mList.add(mTvProportion0403);
        mList.add(mTvProportion0304);
        mList.add(mTvProportion0916);
    }

    /**
     * Puts every ratio button back to the unselected background and text colour, so that after one
     * is highlighted only that one stands out.
     */
    private void setUI(){
        for (TextView tv:mList) {
            tv.setBackgroundResource(R.drawable.round_4_white_bg);
            tv.setTextColor(getResources().getColor(R.color.item_title2_color));
        }
    }

    /**
     * Sizes the preview box to w1 by h1 dp, e.g. 317x238 for 4:3. The inner image view is hidden
     * unless mType is 3, in which case it shows the file at mImgPath if a path was given.
     */
    private void setPreview(float w1,float h1,float w2,float h2){
        ViewGroup.LayoutParams priview = mIvPreview.getLayoutParams();
        priview.width = DensityUtil.dip2px(w1);
        priview.height = DensityUtil.dip2px(h1);
        mIvPreview.setLayoutParams(priview);
        if (mType != 3) {
            mIvImgPreview.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(mImgPath)) {
                mIvImgPreview.setImageURI(Uri.fromFile(new File(mImgPath)));
            }
        }
    }

    @Override
    public void onClick(View view) {

        int i = view.getId();
        // Every ratio branch follows the same order: clear all buttons, highlight this one, resize
        // the preview, store the rate string. The strings "1:1", "4:3", "3:4" and "9:16" are the
        // same literals SharePuzzleActivity matches when sizing its preview.
        if (i == R.id.tv_proportion_1_1) {
            setUI();
            mTvProportion0101.setBackgroundResource(R.drawable.bg_round_pink);
            mTvProportion0101.setTextColor(getResources().getColor(R.color.white));
            setPreview(298, 298, 278, 278);
            mCurrentData.put("rate", "1:1");
        } else if (i == R.id.tv_proportion_4_3) {
            setUI();
            mTvProportion0403.setBackgroundResource(R.drawable.bg_round_pink);
            mTvProportion0403.setTextColor(getResources().getColor(R.color.white));
            setPreview(317, 238, 297, 218);
            mCurrentData.put("rate", "4:3");
        } else if (i == R.id.tv_proportion_3_4) {
            setUI();
            mTvProportion0304.setBackgroundResource(R.drawable.bg_round_pink);
            mTvProportion0304.setTextColor(getResources().getColor(R.color.white));
            setPreview(293, 391, 273, 371);
            mCurrentData.put("rate", "3:4");
        } else if (i == R.id.tv_proportion_9_16) {
            setUI();
            mTvProportion0916.setBackgroundResource(R.drawable.bg_round_pink);
            mTvProportion0916.setTextColor(getResources().getColor(R.color.white));
            setPreview(223, 395, 203, 375);
            mCurrentData.put("rate", "9:16");
        } else if (i == R.id.iv_title_bar_left) {
            finish();
        } else if (i == R.id.tv_cancel) {
            finish();
        } else if (i == R.id.tv_confirm) {
            // The non-3 path sends campid, type and from. Type 3 sends only rate and the path as
            // "singleimg", so PuzzleActivity gets no "type" extra there. Both paths finish this
            // screen after starting the puzzle.
            if (mType != 3) {
                Intent intent = new Intent(mContext,PuzzleActivity.class);
                intent.putExtra("rate", mCurrentData.get("rate"));
                intent.putExtra("campid", mCampid);
                intent.putExtra("type", mType);
                intent.putExtra("from", mFrom == null ? "" : mFrom);
                Log.d("from", "from1:" + mFrom);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(mContext,PuzzleActivity.class);
                intent.putExtra("rate", mCurrentData.get("rate"));
                intent.putExtra("singleimg", mImgPath);
                startActivity(intent);
                finish();
            }
        }
    }
}
