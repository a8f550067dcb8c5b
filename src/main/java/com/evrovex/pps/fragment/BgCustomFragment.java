/*
 * Shows custom background images for one rate in a four-column grid, reading the rate from the
 * fragment arguments under "rate". The adapter is built once in initView around mBgList, and
 * getData refills that same list on every onResume, so the grid reflects database changes made
 * while the fragment was paused. Entries whose image file is gone are removed from the database as
 * a side effect of loading.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.CustomBgAdapter;
import com.evrovex.pps.db.CustomBgTable;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.widget.SpacesItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 自定义背景Fragment
 * 
 */
public class BgCustomFragment extends Fragment {

	private CustomBgAdapter mCustomBgAdapter;

	private Context mContext;

	private ArrayList<String> mBgList = new ArrayList<>();
	private RecyclerView mRecyclerView;

	private String mRate;

	public static BgCustomFragment newInstance() {

		Bundle args = new Bundle();

		BgCustomFragment fragment = new BgCustomFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mContext = getContext();
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_custom_bg, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// getArguments must be non-null here; newInstance supplies an empty Bundle, so without a
		// "rate" key mRate is null and goes to the adapter and the database query as is.
		mRate = getArguments().getString("rate");
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
		mRecyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(10), 4));
		mCustomBgAdapter = new CustomBgAdapter(mContext, mBgList, mRate);
		mRecyclerView.setAdapter(mCustomBgAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		getData();
	}

	private void getData() {
		mBgList.clear();
		// Index 0 always holds an empty entry ahead of the stored paths, so the list is never
		// empty even with no saved backgrounds.
		mBgList.add("");
		List<CustomBgTable> list = DatabaseBusiness.getCustomBgList(mRate);
		// Walks the rows from last to first, so the grid shows them in reverse of the returned
		// order; rows A, B, C become "", C, B, A.
		for (int i = list.size() - 1; i >= 0; i--) {
			File file = new File(list.get(i).img);
			if (file.exists()) {
				mBgList.add(list.get(i).img);
			} else {
				// A missing file is deleted by path rather than shown, so each stale row is
				// removed the first time it is loaded.
				DatabaseBusiness.deleteCustomBg(list.get(i).img);
			}
		}
		mCustomBgAdapter.notifyDataSetChanged();
	}

}
