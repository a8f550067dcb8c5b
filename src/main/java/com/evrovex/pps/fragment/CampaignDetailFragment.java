/*
 * Shows the moulds of one campaign in a two-column staggered grid, reading order and campid from
 * the fragment arguments. BaseFragment calls init after inflating the layout, so initView can look
 * up views before the first getData. Pages of the inherited count (10) are requested either by a
 * swipe-to-refresh that resets page to 1 or by the adapter's load-more callback, which advances
 * page only when neither mIsLoading nor mIsNoMore is set. Each request's subscription goes into
 * mSubList, so BaseFragment unsubscribes it when the view is destroyed.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;

import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.PreviousCampaignListActivity;
import com.evrovex.pps.adapter.CampaignMouldAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CampaignMouldEntity;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CampaignDetailFragment extends BaseFragment {
	private static final String TAG = "CampaignDetailFragment";

	private CampaignMouldAdapter mAdapter;
	private List<CampaignMouldEntity.DataBean> mData = new ArrayList<>();
	private RecyclerView mRecyclerView;
	private CampaignMouldEntity.DataBean mSelectBean;
	private SwipeRefreshLayout mRefreshLayout;
	private String mOrder;
	/**
	 * This private field hides BaseFragment's mContext; here it holds getActivity(), which the
	 * click handler uses to start PreviousCampaignListActivity.
	 */
	private Context mContext;
	private String mCampid;
	private boolean mIsLoading;
	private boolean mIsNoMore;

	public static CampaignDetailFragment newInstance() {

		Bundle args = new Bundle();

		CampaignDetailFragment fragment = new CampaignDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_campaign_detail;
	}

	@Override
	protected void init() {
		mOrder = getArguments().getString("order");
		mCampid = getArguments().getString("campid");
		mContext = getActivity();
		initView();
		getData();
	}

	private void initView() {
		mContext = getActivity();
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mRefreshLayout.setOnRefreshListener(() -> {
			page = 1;
			getData();
		});
		mAdapter = new CampaignMouldAdapter(getActivity(), mData, mOrder, mCampid);
		Log.d("campid", mCampid);
		mRecyclerView.setLayoutManager(new MyStaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.addItemDecoration(new StaggeredItemDecoration(DensityUtil.dip2px(13),2,false));
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setFootViewVisible(true);
		mAdapter.setOnItemClickListener(new CampaignMouldAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
			}

			@Override
			public void onFindBeforeClick() {
				startActivity(new Intent(mContext, PreviousCampaignListActivity.class));
			}
		});
		mAdapter.setOnLoadMoreListener(new CampaignMouldAdapter.OnLoadMoreListener() {
			@Override
			public void OnLoadMore() {
				// Both flags block the increment, so a load-more callback repeated while a request
				// is running does not skip pages.
				if(!mIsNoMore && !mIsLoading) {
					++page;
					getData();
				}
			}
		});
	}

	private void getData() {
		// Set before the request and cleared on every outcome (busCode "0", another busCode, or an
		// error), together with stopping the refresh spinner.
		mIsLoading = true;
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("page", "" + page);
		paramsMap.put("count", "" + count);
		paramsMap.put("order", mOrder);
		paramsMap.put("campid", mCampid);
		mSubList.add(RetrofitHelper.getCampaignApi().getCampaignMouldList(paramsMap)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(campaignMouldEntity -> {
					// A busCode other than "0" is handled like a network error, so onLoadFail
					// rolls the page back.
					if("0".equals(campaignMouldEntity.busCode)) {
						mIsLoading = false;
						mRefreshLayout.setRefreshing(false);
						onLoadSuccess(campaignMouldEntity);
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

	private void onLoadSuccess(CampaignMouldEntity entity) {
		if(TextUtils.equals("0", entity.busCode)) {
			// An empty mould list leaves mData unchanged; after page 1 it marks the end, and the
			// page number steps back to the last page that held items.
			if(!CommonUtils.isEmptyCollection(entity.mouldList)) {
				// Clearing happens only once a non-empty first page arrives, so a refresh that
				// returns nothing keeps the old items.
				if(page == 1) {
					mData.clear();
				}
				mData.addAll(entity.mouldList);
				if(page == 1) {
					// On page 1 the first up to three items are passed to setItemPosition with
					// indexes 0, 1 and 2.
					if(mData.size() > 0) mAdapter.setItemPosition(mData.get(0), 0);
					if(mData.size() > 1) mAdapter.setItemPosition(mData.get(1), 1);
					if(mData.size() > 2) mAdapter.setItemPosition(mData.get(2), 2);
				}
				mAdapter.notifyDataSetChanged();
				// A short page ends paging; with count 10, a page of 7 sets mIsNoMore, while a
				// full page of 10 allows another load.
				if(entity.mouldList.size() < count) {
					mIsNoMore = true;
				} else {
					mIsNoMore = false;
				}
			} else if(page > 1) {
				mIsNoMore = true;
				page--;
			}
		} else {
			CustomToask.showToast(entity.busMsg);
		}
	}

	/**
	 * With count 10, a refresh that fails while 25 items are shown sets page to (25 + 9) / 10 = 3,
	 * so the next load-more asks for page 4.
	 */
	private void onLoadFail() {
		// Undoes the load-more increment so the next attempt requests the same page. A failed
		// refresh keeps the items shown, so paging goes on after the pages they came from.
		if(page > 1)
			page--;
		else if(!mData.isEmpty())
			page = (mData.size() + count - 1) / count;
	}
}
