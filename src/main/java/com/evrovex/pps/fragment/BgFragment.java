/*
 * Loads backgrounds page by page from the PPS service and shows them in a four-column grid, with
 * cid and rate taken from the fragment arguments. getData fetches page and count (24) on the io
 * scheduler and applies the result on the main thread, appending to mBgList, or replacing it when
 * page is 1. mHasMore doubles as a load lock: the scroll listener bumps page and fetches only when
 * it is true, and clears it first so further scroll callbacks cannot request the same page twice.
 * A tap on an item reports a statistic and posts a BgClickEvent carrying its image to RxBus.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.BgAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.BgListEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.BgClickEvent;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.SpacesItemDecoration;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @Description: 背景Fragment
 * 
 */
public class BgFragment extends Fragment {

	private BgAdapter mBgAdapter;

	private Context mContext;

	private ArrayList<BgListEntity.DataBean> mBgList = new ArrayList<>();
	private RecyclerView mRecyclerView;

	private int page = 1;
	private int count = 24;
	private EmptyLayout mEmptyLayout;
	private String mCid;
	private String mRate;
	private boolean mHasMore = false;

	public static BgFragment newInstance() {

		Bundle args = new Bundle();

		BgFragment fragment = new BgFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mContext = getContext();
		View view = LayoutInflater.from(mContext).inflate(R.layout.pps_fragment_sticker, container, false);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		mEmptyLayout = (EmptyLayout) view.findViewById(R.id.emptylayout);
		initView();
		getData();
		return view;
	}

	private void initView() {
		// Starts in the loading state; getData replaces it with hidden, no-data or error once the
		// first answer arrives.
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without network a tap only shows a toast and keeps the current state; otherwise
				// it refetches the current page value, which after a failed later page is the last
				// page that loaded.
				boolean isNetworkAvailable = Utils.isNetworkAvailable(mContext);
				if (!isNetworkAvailable) {
					CustomToask.showToast("网络不可用");
				} else {
					mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
					getData();
				}
			}
		});

		mCid = getArguments().getString("cid");
		mRate = getArguments().getString("rate");
		mBgAdapter = new BgAdapter(mContext, mBgList, mRate);
		mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
		mRecyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(10), 4));
		mRecyclerView.setAdapter(mBgAdapter);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// The cast holds because GridLayoutManager extends LinearLayoutManager.
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int lastItemVisibleItem = manager.findLastVisibleItemPosition();
				// Fires when the final adapter position is on screen; with 24 items, once position
				// 23 is visible and mHasMore is true, page becomes 2.
				if (lastItemVisibleItem + 1 == mBgAdapter.getItemCount()) {
					if (mHasMore) {
						mHasMore = false;
						page++;
						getData();
					}
				}
			}
		});

		mBgAdapter.setOnItemClickListener(new BgAdapter.OnItemClickListener() {

			@Override
			public void onClick(int position) {
				StatisticsUtils.report("pps_bg", mBgList.get(position).bid, mBgList.get(position).desc);

				RxBus.getInstance().post(new BgClickEvent(mBgList.get(position).img));
			}
		});
	}

	private void getData() {
		RetrofitHelper.getPPSServiceApi().getBgList(page, count, mCid, mRate)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(bgListEntity -> {
					// Any busCode other than "0" leaves the list and the empty layout unchanged, and
					// a later page is asked for again on the next scroll.
					if ("0".equals(bgListEntity.busCode)) {
						if (bgListEntity.bgList != null && bgListEntity.bgList.size() > 0) {
							// Any non-empty page reopens loading, so paging stops only after a
							// page comes back empty, not after a short one.
							mHasMore = true;
							// Only page 1 clears, so a retry of page 1 from the empty layout
							// replaces the items rather than duplicating them.
							if (page == 1) mBgList.clear();
							mBgList.addAll(bgListEntity.bgList);
							mBgAdapter.notifyDataSetChanged();
							mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
						} else {
							mHasMore = false;
							if (page == 1) {
								mEmptyLayout.setErrorType(EmptyLayout.NODATA);
							} else {
								mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
							}
						}
					} else if (page > 1) {
						page--;
						mHasMore = true;
					}
				}, throwable -> {
					// Rolls back a failed load-more; if page 3 fails, page returns to 2 and
					// mHasMore is true, so the next scroll to the end asks for page 3 again.
					if (page > 1) {
						page--;
						mHasMore = true;
					}
					mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
					throwable.printStackTrace();
				});
	}

}
