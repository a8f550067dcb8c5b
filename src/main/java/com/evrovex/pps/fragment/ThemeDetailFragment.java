/*
 * Shows a paged list of posts for one theme, loaded from a remote API using the theme id and sort
 * order taken from the fragment arguments. init sets up the views, subscribes to bus events and
 * then loads the first page. Swipe-to-refresh resets the page to 1, and the adapter's load-more
 * callback advances it; both paths call getData. The response then passes through onLoadSuccess or
 * onLoadFail, which keep the page number, mIsNoMore and mIsLoading consistent with the rows held
 * in mData. Tapping a row opens a detail screen, and a later comment-success event replaces that
 * row.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.TrendsDetailActivity;
import com.evrovex.pps.adapter.ThemeDetailAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.LobbyCareEntity;
import com.evrovex.pps.network.entity.ThemeDynamicEntity;
import com.evrovex.pps.utils.rx.ThemeCommentSuccessEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThemeDetailFragment extends BaseFragment {
    private static final String TAG = "ThemeDetailFragment";

    private ThemeDetailAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;

    private Context mContext;
    private List<ThemeDynamicEntity.DataBean> mData = new ArrayList<>();
    private int mOrderType;
    private String mThemeId;
    /**
     * Index of the row last tapped; refreshItem swaps the row at this index.
     */
    private int mSelectItem;
    /**
     * Blocks overlapping load-more requests; getData sets it before the request and every outcome
     * clears it.
     */
    private boolean mIsLoading;
    /**
     * Set when a page returns fewer than count rows, or when a page after the first returns empty.
     */
    private boolean mIsNoMore;

    /**
     * The bundle starts empty, so the caller must add "ordertype" and "themeid" before the
     * fragment initializes; otherwise getInt yields 0 and getString yields null.
     */
    public static ThemeDetailFragment newInstance() {
        Bundle args = new Bundle();
        ThemeDetailFragment fragment = new ThemeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_theme_detail;
    }

    @Override
    protected void init() {
        mOrderType = getArguments().getInt("ordertype");
        mThemeId = getArguments().getString("themeid");
        mContext = getActivity();
        initView();
        initRxBus();
        getData();
    }

    private void initView() {
        mContext = getActivity();

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // Resetting page to 1 makes onLoadSuccess clear the old rows before adding fresh ones, but
        // only if the reply contains rows.
        mRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            getData();
        });

        mAdapter = new ThemeDetailAdapter(getActivity(), mData);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setFootViewVisible(true);

        mAdapter.setOnItemClickListener(new ThemeDetailAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, boolean isComment) {
                // Recorded before the detail screen opens, so a comment made there updates this
                // same row.
                mSelectItem = position;
                ThemeDynamicEntity.DataBean bean = mData.get(position);

                LobbyCareEntity.DynamicListBean item = new LobbyCareEntity.DynamicListBean();
                item.themeid = bean.themeid;
                item.comnum = bean.commentnum;
                item.content = bean.content;
                item.dynamicid = bean.did;
                item.img = bean.img;
                item.userid = bean.userid;
                item.username = bean.username;
                item.userimg = bean.userimg;
                item.ispraise = bean.ispraise;
                item.praisenum = bean.praisenum;
                item.addtime = Long.valueOf(bean.addtime);
                item.themeimg = bean.userimg;

                Intent intent = new Intent(getActivity(), TrendsDetailActivity.class);
                intent.putExtra("trends_bean", item);
                intent.putExtra("is_comment", isComment);
                intent.putExtra("is_user_img", true);
                startActivity(intent);
            }
        });

        mAdapter.setOnLoadMoreListener(new ThemeDetailAdapter.OnLoadMoreListener() {
            @Override
            public void OnLoadMore() {
                // A request already in flight, or a known last page, stops a second increment of
                // page.
                if (!mIsNoMore && !mIsLoading) {
                    page++;
                    getData();
                }
            }
        });
    }

    private void initRxBus() {
        mSubList.add(RxBus.getInstance().toObserverable(ThemeCommentSuccessEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> refreshItem(event))
        );

        // On a connectivity change, data is reloaded only when nothing is shown yet, so existing
        // rows are not refetched.
        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> refreshData())
        );
    }

    private void refreshData() {
        if (CommonUtils.isEmptyCollection(mData)) {
            getData();
        }
    }

    private void getData() {
        // Set before the request is built; each of the three outcome paths below resets it and
        // stops the refresh spinner.
        mIsLoading = true;

        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("count", count + "");
        map.put("ordertype", mOrderType + "");
        map.put("themeid", mThemeId);

        mSubList.add(RetrofitHelper.getCampaignApi().getThemeDynamicList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(themeDynamicEntity -> {
                    // A busCode of "0" marks a successful reply; any other code, or a thrown
                    // error, follows the failure path.
                    if ("0".equals(themeDynamicEntity.busCode)) {
                        mIsLoading = false;
                        mRefreshLayout.setRefreshing(false);
                        onLoadSuccess(themeDynamicEntity);
                    } else {
                        mIsLoading = false;
                        mRefreshLayout.setRefreshing(false);
                        onLoadFail();
                    }
                }, throwable -> {
                    mIsLoading = false;
                    mRefreshLayout.setRefreshing(false);
                    onLoadFail();
                }));
    }

    private void onLoadSuccess(ThemeDynamicEntity entity) {
        if (TextUtils.equals("0", entity.busCode)) {
            // An empty page leaves the rows unchanged; after page 1 it marks the end, and the page
            // number steps back to the last page that held rows.
            if (!CommonUtils.isEmptyCollection(entity.dynamicList)) {
                if (page == 1) {
                    mData.clear();
                }
                mData.addAll(entity.dynamicList);
                mAdapter.notifyDataSetChanged();
                // With count 10, a page of 7 rows ends paging. A page of exactly 10 keeps paging
                // open; if the next page comes back empty, the branch below sets mIsNoMore and
                // steps page back.
                if (entity.dynamicList.size() < count) {
                    mIsNoMore = true;
                } else {
                    mIsNoMore = false;
                }
            } else if (page > 1) {
                mIsNoMore = true;
                page--;
            }
        } else {
            CustomToask.showToast(entity.busMsg);
        }
    }

    private void onLoadFail() {
        // A load-more increment is undone. A failed refresh keeps the rows shown, so paging goes
        // on after the pages they came from.
        if (page > 1) {
            page--;
        } else if (!mData.isEmpty()) {
            // Rebuilds page from the number of rows shown. With count 10 and 23 rows, (23 + 9) /
            // 10 = 3, so the next load-more asks for page 4.
            page = (mData.size() + count - 1) / count;
        }
    }

    private void refreshItem(ThemeCommentSuccessEvent event) {
        try {
            if (event.bean != null) {
                // Removing and then inserting at the same index replaces the row in place. If the
                // index is out of range, remove throws before anything changes, and the catch
                // leaves the list as it was.
                mData.remove(mSelectItem);
                mData.add(mSelectItem, event.bean);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
