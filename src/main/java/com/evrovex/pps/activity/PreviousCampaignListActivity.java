/*
 * Shows a paged list of past campaigns under a collapsing header image. loadData requests page
 * number page of size count on an IO thread and handles the response on the main thread.
 * onLoadSuccess and onLoadFail end the list's refresh and load-more spinners, then update mData,
 * the adapter and the empty-state layout. Pull-to-refresh and a tap on the empty layout restart at
 * page 1, load-more advances page, and a failed later page steps page back so a retry asks for the
 * same page.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.PreviousCampaignAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CampaignListEntity;
import com.evrovex.pps.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class PreviousCampaignListActivity extends SwipeBaseActivity implements View.OnClickListener{
    private ImageView mIvBg;
    private ImageView mBack;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private Context mContext;
    private ImageView mIvBoldBack;
    private TextView mTvToolbarTitle;
    private XRecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;

    private List<CampaignListEntity.DataBean> mData = new ArrayList<>();
    private PreviousCampaignAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_previous_campaign_list;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = PreviousCampaignListActivity.this;
        initView();
        loadData();
    }

    private void initView(){
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mIvBg = (ImageView) findViewById(R.id.iv_bg);
        mBack = (ImageView) findViewById(R.id.iv_back);
        mRecyclerView = (XRecyclerView) findViewById(R.id.rv_campaign_list);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptylayout);

        mIvBoldBack = (ImageView) findViewById(R.id.iv_bold_back);
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar);

        mBack.setOnClickListener(this);
        mIvBoldBack.setOnClickListener(this);

        mAdapter = new PreviousCampaignAdapter(mContext, mData);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry from the empty layout always starts over at page 1.
                page = 1;
                loadData();
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData();

            }

            @Override
            public void onLoadMore() {
                // page is raised before the request; onLoadFail lowers it again if the request
                // fails.
                page++;
                loadData();
            }
        });

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fully collapsed means the offset reaches the total scroll range, e.g. a range of
                // 300 and an offset of -300. Then the toolbar back button and title appear; any
                // smaller offset shows the large back button instead.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    mBack.setVisibility(View.GONE);
                    mIvBoldBack.setVisibility(View.VISIBLE);
                    mTvToolbarTitle.setVisibility(View.VISIBLE);
                } else {
                    mBack.setVisibility(View.VISIBLE);
                    mIvBoldBack.setVisibility(View.GONE);
                    mTvToolbarTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadData(){
        RetrofitHelper.getCampaignApi().getCampaignList(page, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(campaignListEntity -> {
                    // A busCode of "0" is treated as success; any other code takes the same path
                    // as a network error.
                    if ("0".equals(campaignListEntity.busCode)) {
                        // The header image is replaced only when the response carries one, so an
                        // empty value keeps the current image.
                        if (!TextUtils.isEmpty(campaignListEntity.img)) {
                            ImageUtils.show(mContext, campaignListEntity.img, mIvBg);
                        }
                        onLoadSuccess(campaignListEntity.campList);
                    } else {
                        onLoadFail();
                    }
                },  throwable -> {
                    onLoadFail();
                });
    }

    private void onLoadSuccess(List<CampaignListEntity.DataBean> campaignList){
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();

        // A page shorter than count is taken as the last one, so load-more is switched off; a full
        // page switches it back on.
        if (campaignList.size() < count) {
            mRecyclerView.setLoadingMoreEnabled(false);
        } else {
            mRecyclerView.setLoadingMoreEnabled(true);
        }

        if (CollectionUtils.isNotEmpty(campaignList)){
            mTvToolbarTitle.setText(getString(R.string.campaign_list));
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            mData.size();
            // Page 1 replaces the list, so a refresh does not append duplicates after the old
            // rows.
            if (page == 1){
                mData.clear();
            }
            mData.addAll(campaignList);
            mAdapter.notifyDataSetChanged();
        } else if (CollectionUtils.isEmpty(mData)){
            mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
            mEmptyLayout.setVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
            mEmptyLayout.setNoDataContent("暂时还没有活动哦");
        }
    }

    private void onLoadFail(){
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // Page 1 is never decremented, so page stays at least 1.
        if (page > 1) {
            page--;
        }
        // The error state is set no matter how many rows are already loaded.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
    }

    @Override
    public void onClick(View v) {
        // Both back buttons close the screen; the app bar offset listener shows only one of them
        // at a time.
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_bold_back) {
            finish();
        }
    }
}
