/*
 * Shows a paged list of sets fetched from the special API and opens ChooseAllMouldActivity for the
 * tapped set. init wires the views and then calls loadData, which sends the page and count fields.
 * Pull-to-refresh and a tap on the empty layout reset page to 1, and load-more increments it. The
 * reply is routed to onLoadSuccess or onLoadFail on the main thread. Both handlers keep mData and
 * the recycler's refresh and load-more state in step.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.ChooseSpecialAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class ChooseSpecialActivity extends SwipeBaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitleBar;
    private Context mContext;
    private int mType;
    private String mCampid;
    private EmptyLayout mEmptyLayout;
    /**
     * Mutated in place and followed by notifyDataSetChanged; the item click handler indexes it
     * with the adapter position, so it must match what the adapter shows.
     */
    private List<SpecialEntity.SetListBean> mData = new ArrayList<>();
    private ChooseSpecialAdapter mAdapter;
    private LinearLayout mRootLayout;
    private XRecyclerView mRecyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_special;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        initView();
        loadData();
    }

    private void initView() {
        // type and campid are not used on this screen; they are only forwarded to
        // ChooseAllMouldActivity when an item is tapped.
        mType = getIntent().getIntExtra("type", 0);
        mCampid = getIntent().getStringExtra("campid");
        mRootLayout = findViewById(R.id.root_layout);
        mBack = findViewById(R.id.iv_title_bar_left);
        mTitleBar = findViewById(R.id.tv_title_bar_name);
        mRecyclerView = findViewById(R.id.rv_choose_special);
        mEmptyLayout = findViewById(R.id.emptylayout);
        mBack.setOnClickListener(this);
        // Pushes the root layout below the status bar by the bar's height, falling back to 24dp
        // when the reported height is zero or negative.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRootLayout.getLayoutParams();
        int height = CommonUtils.getStatusHeight(mContext);
        if (height <= 0) {
            height = DensityUtil.dip2px(24);
        }
        layoutParams.topMargin = height;
        mRootLayout.setLayoutParams(layoutParams);
        mAdapter = new ChooseSpecialAdapter(mContext,mData);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setOnItemClickListener(new ChooseSpecialAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.d("specia", mData.get(position).setid);
                // Forwards the tapped set's id and name together with the type and campid this
                // screen received, so the next screen knows which set was chosen and keeps the
                // caller's context.
                Intent intent = new Intent(mContext,ChooseAllMouldActivity.class);
                intent.putExtra("setid", mData.get(position).setid);
                intent.putExtra("type",mType);
                intent.putExtra("campid",mCampid);
                intent.putExtra("title",mData.get(position).setname);
                mContext.startActivity(intent);
            }
        });
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the empty or error layout starts over at the first page.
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
                // Advances before loading; onLoadFail steps page back if the request fails, so the
                // same page is asked for again on the next load-more.
                page++;
                loadData();
            }
        });
        mTitleBar.setText(getString(R.string.all_special));
        mBack.setImageResource(R.mipmap.close);
    }

    private void loadData() {
        // The query holds the stored user id plus page and count as decimal strings. The
        // subscription is kept in mSubList; the request runs on the io scheduler and results
        // arrive on the main thread, where views may be touched.
        Map<String, String> param = new HashMap<>();
        param.put("queryuser",SPUtils.getUserId());
        param.put("page", page + "");
        param.put("count", count + "");
        mSubList.add(RetrofitHelper.getSpecialApi().getSpecialList(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        specialEntity -> {
                            // A busCode other than "0" is handled as a failure even though the
                            // request itself completed.
                            if ("0".equals(specialEntity.busCode)) {
                                onLoadSuccess(specialEntity.setList);
                            } else {
                                onLoadFail();
                            }
                        }
                        , throwable -> onLoadFail()
                ));
    }

    private void onLoadSuccess(List<SpecialEntity.SetListBean> campaignList) {
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // A page shorter than count is taken as the last one: with count 10, a reply of 7 items
        // turns load-more off, while exactly 10 keeps it on.
        if (campaignList.size() < count) {
            mRecyclerView.setLoadingMoreEnabled(false);
        } else {
            mRecyclerView.setLoadingMoreEnabled(true);
        }
        if (CollectionUtils.isNotEmpty(campaignList)) {
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            int size = mData.size();
            // Page 1 replaces the list (refresh or retry); later pages append to it.
            if (page == 1) {
                mData.clear();
            }
            mData.addAll(campaignList);
            mAdapter.notifyDataSetChanged();
        } else {
            // An empty page after data is already shown leaves the list unchanged; the clickable
            // no-data prompt appears only when nothing has been loaded at all.
            if (CollectionUtils.isEmpty(mData)) {
                mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
                mEmptyLayout.setVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                mEmptyLayout.setNoDataContent("还没有专辑呢，赶快去创建吧！");
            }
        }
    }

    private void onLoadFail() {
        // Undoes the increment made by onLoadMore, e.g. a failed request for page 3 leaves page at
        // 2; page 1 is never decremented.
        if (page > 1) {
            page--;
        }
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_left) {
            finish();
        }
    }
}
