/*
 * Lets the user choose a cover template from a paged, horizontal list fetched for one set id,
 * previews the chosen one and returns it to the caller. init reads the id and view references,
 * wires the list, then requests page 1. Responses are accumulated in mListData; on the first
 * non-empty result the first item is selected and previewed through setPicData. Adapter taps and
 * later pages from onLastItemVisible share mPageNum, mIsNoMore and mCurrBean, and onLoadFail rolls
 * the page back after a failed request.
 */
package com.evrovex.pps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.fresco.FrescoUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.SelectCoverAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.VideoThumb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class SelectCoverActivity extends SwipeBaseActivity implements View.OnClickListener {
    private SimpleDraweeView mDraweeView;
    /**
     * Preview width in pixels, set in initUI as the screen width minus 100dp; every preview height
     * is derived from it.
     */
    private int mDraweeViewWidth;
    private RecyclerView mRecyclerView;
    private RelativeLayout mCoverRL;
    /**
     * One-based page index, raised in onLastItemVisible before a request and lowered again by
     * onLoadFail.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;
    /**
     * Set when the last page held fewer than mPageSize items or none, so no further pages are
     * requested.
     */
    private boolean mIsNoMore;
    private SelectCoverAdapter mAdapter;

    private List<SpecialDetailEntity.MouldListBean> mListData = new ArrayList<>();

    private String mSpecialId;
    /**
     * Template being previewed and returned; null until the first successful load or a tap.
     */
    private SpecialDetailEntity.MouldListBean mCurrBean;

    private int[] mPlaceHolders = {R.color.place_holder1, R.color.place_holder2, R.color.place_holder3, R.color.place_holder4};

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_select_cover;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters: initUI fills mSpecialId and the view fields that initRecyclerView and
        // requestData use.
        initUI();
        initRecyclerView();
        requestData();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new SelectCoverAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(bean -> {
            mCurrBean = bean;
            setPicData();
        });
    }

    private void setPicData() {
        try {
            if (mCoverRL.getVisibility() != View.VISIBLE) {
                mCoverRL.setVisibility(View.VISIBLE);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDraweeView.getLayoutParams();
            // For a rate of W:H the height is width * H / W in integer math, e.g. width 980 with
            // "3:4" gives 1306; the aspect ratio value passed equals H / W.
            if ("1:1".equals(mCurrBean.rate)) {
                params.height = mDraweeViewWidth;
                mDraweeView.setAspectRatio(1f);

            } else if ("3:4".equals(mCurrBean.rate)) {
                params.height = mDraweeViewWidth * 4 / 3;
                mDraweeView.setAspectRatio(1.3333334f);

            } else if ("4:3".equals(mCurrBean.rate)) {
                params.height = mDraweeViewWidth * 3 / 4;
                mDraweeView.setAspectRatio(0.75f);

            } else if ("9:16".equals(mCurrBean.rate)) {
                params.height = mDraweeViewWidth * 16 / 9;
                mDraweeView.setAspectRatio(1.7777778f);

            } else {
                params.height = mDraweeViewWidth;
                mDraweeView.setAspectRatio(1f);
            }

            // Video entries get a thumbnail URL in place of img when VideoThumb returns one; this
            // overwrites the bean field, so later previews and the returned bean carry the
            // thumbnail.
            if (!TextUtils.isEmpty(mCurrBean.img) && mCurrBean.img.endsWith(".mp4")) {
                String imgThumb = VideoThumb.get(mCurrBean.img);
                if (imgThumb != null) {
                    mCurrBean.img = imgThumb;
                }
            }

            // Pick one of the four placeholder colors from the low bits of the clock
            int random = (int) (System.currentTimeMillis() & 3);
            // Masking with 3 yields 0 to 3, which always indexes inside the four-entry array.
            int defaultResId = mPlaceHolders[random];
            FrescoUtils.showImage(FrescoUtils.addCompressPara(mCurrBean.img, Constants.IMAGE_SUFFIX_DEFAULT), mDraweeView, true, mDraweeViewWidth / 2, defaultResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestData() {
        try {
            Map<String, String> map = new HashMap<>();
            // mSpecialId is null here if the starting intent had no "special_id" extra.
            map.put("setid", mSpecialId);
            map.put("page", mPageNum + "");
            map.put("count", mPageSize + "");

            // The request runs on the io scheduler and results arrive on the main thread, so the
            // handlers may touch views; the subscription is kept in the inherited mSubList.
            mSubList.add(RetrofitHelper.getSpecialApi()
                    .getSpecialDetailList(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onLoadSuccess, throwable -> {
                        throwable.printStackTrace();

                        onLoadFail();
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadSuccess(SpecialDetailEntity detailEntity) {
        try {
            // Only busCode "0" counts as success; any other code is handled like a network error.
            if (TextUtils.equals("0", detailEntity.busCode)) {
                // Page 1 replaces the accumulated list; later pages append to it.
                if (mPageNum == 1) {
                    mListData.clear();
                }

                if (!CommonUtils.isEmptyCollection(detailEntity.mouldList)) {
                    mListData.addAll(detailEntity.mouldList);

                    // A short page ends paging: with mPageSize 10, receiving 7 items sets
                    // mIsNoMore, receiving 10 leaves it false.
                    if (detailEntity.mouldList.size() < mPageSize) {
                        mIsNoMore = true;
                    } else {
                        mIsNoMore = false;
                    }

                    // Auto-selection happens only while nothing is selected, so a tap made before
                    // a later page arrives is kept.
                    if (mCurrBean == null) {
                        mCurrBean = mListData.get(0);
                        setPicData();

                        mAdapter.setSelectItem(0);
                    }
                } else {
                    mIsNoMore = true;
                }
                // The whole accumulated list is handed to the adapter each time, not just the new
                // page.
                mAdapter.setDataList(mListData);
            } else {
                onLoadFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadFail() {
        // Keeps the page at least 1; a failed page 3 drops back to 2, so the next call to
        // onLastItemVisible asks for page 3 again.
        if (mPageNum > 1) {
            mPageNum--;
        }
    }

    private void initUI() {
        mDraweeViewWidth = CommonUtils.getScreenWidth(this) - DensityUtil.dip2px(100);
        mSpecialId = getIntent().getStringExtra("special_id");
        setStatusBarHeight(findViewById(R.id.status_bar));
        findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
        findViewById(R.id.tv_title_bar_left).setOnClickListener(this);
        findViewById(R.id.tv_title_bar_left).setVisibility(View.VISIBLE);
        TextView mTitleBarName = (TextView) findViewById(R.id.tv_title_bar_name);
        mTitleBarName.setText(getString(R.string.select_cover));
        TextView tvRight = (TextView) findViewById(R.id.tv_title_bar_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(this);
        mCoverRL = (RelativeLayout) findViewById(R.id.rl_cover);
        mDraweeView = (SimpleDraweeView) findViewById(R.id.draweeView);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
    }

    /**
     * Once paging has ended this only passes the flag to the adapter; otherwise it advances the
     * page and requests it.
     */
    public void onLastItemVisible() {
        if (mIsNoMore) {
            mAdapter.setIsNoMore(mIsNoMore);
        } else {
            mPageNum++;
            requestData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_title_bar_left) {
            finish();
        } else if (id == R.id.tv_title_bar_right) {
            Intent intent = new Intent();
            intent.putExtra("mould_bean", mCurrBean);
            // Returns result code 1 with the selected bean under "mould_bean"; the bean is null if
            // no load ever succeeded and no item was tapped.
            setResult(1, intent);
            finish();
        }
    }
}
