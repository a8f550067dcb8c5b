/*
 * Lists past included items in a two-column staggered grid with pull-to-refresh and paged loading,
 * and offers a posting menu to logged-in users. loadData requests the current page on an IO thread
 * and delivers the result on the main thread to onLoadSuccess or onLoadFail, both of which end the
 * refresh and load-more states. The page counter is shared: refresh and a tap on the empty layout
 * reset it to 1, load-more increments it before the request, and a failure steps it back. Page 1
 * replaces mData while later pages append to it.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.PastIncludeAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.PastIncludeEntity;
import com.evrovex.pps.utils.PopWindowUtils;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class PastIncludeActivity extends SwipeBaseActivity implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout mRootLayout;
    private ImageView mIvBack;
    private TextView mTvTitle, mTvPost;
    private XRecyclerView mRecyclerView;
    private PastIncludeAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so the reference handed to the adapter stays the same.
     */
    private List<PastIncludeEntity.DataBean> mData = new ArrayList<>();
    private PastIncludeEntity.DataBean mSelectBean;
    private View mBackGroundV;
    /**
     * Sent as the "type" extra to both screens opened from the posting menu.
     */
    private int mType = 2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_template_post;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mContext = this;
        initView();
        loadData();
    }

    private void initView() {
        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        mIvBack = (ImageView) findViewById(R.id.iv_title_bar_left);
        mTvTitle = (TextView) findViewById(R.id.tv_title_bar_name);
        mTvPost = (TextView) findViewById(R.id.tv_post);
        mRecyclerView = (XRecyclerView) findViewById(R.id.rv_template);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptylayout);
        mBackGroundV = findViewById(R.id.bg);
        mTvPost.setOnClickListener(this);
        mIvBack.setOnClickListener(this);

        mTvTitle.setText(getString(R.string.past_include));
        mRecyclerView.setLayoutManager(new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // Adds 13dp spacing between cells across the two columns.
        mRecyclerView.addItemDecoration(new StaggeredItemDecoration(DensityUtil.dip2px(13), 2, false));
        mAdapter = new PastIncludeAdapter(this, mData);
        mRecyclerView.setAdapter(mAdapter);

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Incremented before the request; onLoadFail steps it back, so if page 3 fails the
                // counter returns to 2 and the next load-more asks for page 3 again.
                page++;
                loadData();
            }
        });
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("count", count + "");
        RetrofitHelper.getCampaignApi()
                .getPastIncludeList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pastIncludeEntity -> {
                    // A busCode of "0" marks success; any other code goes through onLoadFail just
                    // like a thrown error.
                    if ("0".equals(pastIncludeEntity.busCode)) {
                        onLoadSuccess(pastIncludeEntity.recomList);
                    } else {
                        onLoadFail();
                    }
                }, throwable -> {
                    onLoadFail();
                });
    }

    private void onLoadSuccess(List<PastIncludeEntity.DataBean> list) {
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // A page shorter than count means there are no further pages, so load-more is turned off;
        // if count is 10, a page of 7 items disables it while a full page of 10 keeps it on.
        if (list.size() < count) {
            mRecyclerView.setLoadingMoreEnabled(false);
        } else {
            mRecyclerView.setLoadingMoreEnabled(true);
        }
        // An empty page leaves mData untouched, so an empty refresh keeps the old items, and the
        // no-data view appears only when nothing has been loaded at all.
        if (CollectionUtils.isNotEmpty(list)){
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            int size = mData.size();
            // Clearing only after a non-empty result keeps the old items on screen until the
            // refreshed page has arrived.
            if (page == 1) {
                mData.clear();
            }
            mData.addAll(list);
            mAdapter.notifyDataSetChanged();
        }else {
            if (CollectionUtils.isEmpty(mData)) {
                mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
                mEmptyLayout.setVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                mEmptyLayout.setNoDataContent("暂时还没有收录哦");
            }
        }
    }

    private void onLoadFail() {
        // Page 1 is never decremented, so the counter stays at 1 or above.
        if (page > 1) {
            page--;
        }
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // The network error layout is set for both failed business codes and thrown errors, even
        // when items are already listed.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
    }

    private void showPopupWindow() {
        // The first menu entry opens ChooseSpecialActivity and the second StartCreationActivity,
        // both with mType as the "type" extra.
        PopWindowUtils.showPopupWindow(this, findViewById(R.id.root_layout), mBackGroundV, new PopWindowUtils.Text1OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(mContext, ChooseSpecialActivity.class);
                intent.putExtra("type", mType);
                startActivity(intent);
            }
        }, new PopWindowUtils.Text2OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(mContext, StartCreationActivity.class);
                intent.putExtra("type", mType);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_title_bar_left) {
            finish();
        } else if (id == R.id.tv_post && Utils.isLoginAndIntent(mContext)) {
            showPopupWindow();
        }
    }
}
