/*
 * Shows a paged list of themes in a pull-to-refresh, load-more list. init builds the UI and then
 * asks for page 1. requestData sends the current page and size to getThemeList on the io scheduler
 * and handles the reply on the main thread. A successful page 1 replaces the rows, and any later
 * page is appended. A failed request steps the page counter back so the next load-more asks for
 * the same page again.
 */
package com.evrovex.pps.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.AllThemeAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.AllThemeListEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * 全部主题列表
 */

public class AllThemeActivity extends SwipeBaseActivity implements View.OnClickListener {

    private XRecyclerView mRecyclerView;
    private AllThemeAdapter mAdapter;
    /**
     * Rows gathered across pages; this same list is handed to the adapter after each successful
     * page.
     */
    private List<AllThemeListEntity.ThemeBean> mListData = new ArrayList<>();
    /**
     * Page cursor starting at 1: load-more raises it before its request, refresh resets it, and
     * onLoadFail steps it back.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_all_theme;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initUI();
        requestData();
    }

    private void requestData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + mPageNum);
        map.put("count", "" + mPageSize);
        // The subscription is kept in mSubList, which is inherited from the base class.
        mSubList.add(RetrofitHelper.getCareApi().getThemeList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // Both indicators are stopped whichever gesture started the request, since
                    // only one of them is actually running.
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                    onLoadSuccess(entity);
                }, throwable -> {
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                    throwable.printStackTrace();
                    onLoadFail();
        }));
    }

    private void onLoadSuccess(AllThemeListEntity entity) {
        // A busCode of "0" means success; any other code rolls back the page and shows busMsg as a
        // toast.
        if (TextUtils.equals("0", entity.busCode)) {
            // An empty page changes nothing and does not roll back mPageNum, so a load-more from 3
            // to 4 that returns no rows leaves the cursor at 4.
            if(!CommonUtils.isEmptyCollection(entity.themelist)) {
                // Page 1 comes from the first load or a refresh, so it replaces the old rows
                // instead of appending to them.
                if(mPageNum == 1) {
                    mListData.clear();
                }
                mListData.addAll(entity.themelist);
                mAdapter.setDataList(mListData);
            }
        } else {
            onLoadFail();
            CustomToask.showToast(entity.busMsg);
        }
    }

    private void onLoadFail() {
        // Example: load-more moves the cursor from 2 to 3, the request fails, and it returns to 2
        // so the next load-more asks for page 3 again; page 1 never drops below 1.
        if(mPageNum > 1) {
            mPageNum --;
        }
    }

    private void initUI() {
        setStatusBarHeight(findViewById(R.id.status_bar));
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_name);
        tvTitle.setText(getString(R.string.all_theme));

        mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AllThemeAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mPageNum = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                mPageNum ++;
                requestData();
            }
        });

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_title_bar_left) {
            finish();
        }
    }
}
