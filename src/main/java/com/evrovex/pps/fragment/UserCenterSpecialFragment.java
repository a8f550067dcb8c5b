/*
 * Shows one user's template sets in a two-column, pull-to-refresh grid. newInstance puts the user
 * id into the arguments, and init reads it back, binds the adapter to mListData and loads once.
 * Each pull-to-refresh runs requestData again. The request runs on an IO thread and its result
 * arrives on the main thread. The shown list is replaced only when the business code is "0" and
 * the returned list is not empty.
 */
package com.evrovex.pps.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.UserCenterSpecialAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.widget.SpacesItemRightBottom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserCenterSpecialFragment extends BaseFragment {

    private static final String KEY = "key";
    private String mUserId;
    private XRecyclerView mRecyclerView;
    private UserCenterSpecialAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so updates clear and refill it in place;
     * assigning a new list here would leave the adapter drawing the old one.
     */
    private List<SpecialEntity.SetListBean> mListData = new ArrayList<>();

    /**
     * The only path shown that sets arguments; init calls getArguments().getString, which fails if
     * the fragment was built any other way.
     */
    public static UserCenterSpecialFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString(KEY, userId);
        UserCenterSpecialFragment fragment = new UserCenterSpecialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_special;
    }

    @Override
    protected void init() {
        mUserId = getArguments().getString(KEY);

        mRecyclerView = (XRecyclerView)findViewById(R.id.mRecyclerView);
        // Only pull-to-refresh is used, which is why onLoadMore below does nothing.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mAdapter = new UserCenterSpecialAdapter(getActivity(), mListData, mUserId);
        // Item spacing of 18 dp, converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(new SpacesItemRightBottom(DensityUtil.dip2px(18.0F)));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        requestData();
    }

    private void requestData() {
        Map<String, String> map = new HashMap<>();
        map.put("queryuser", mUserId);
        // The subscription is kept in mSubList, inherited from BaseFragment, which holds one entry
        // per request made.
        Subscription sub = RetrofitHelper.getSpecialApi().getSpecialList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(specialEntity -> {
                    // Both the success and error branches end the refresh state, so the spinner
                    // stops whatever the outcome.
                    releaseUI();
                    onLoadSuccess(specialEntity);
                }, throwable -> {
                    releaseUI();
                    throwable.printStackTrace();
                });
        mSubList.add(sub);
    }

    private void releaseUI() {
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
    }

    private void onLoadSuccess(SpecialEntity entity) {
        try {
            // A business code other than "0" shows the server's busMsg as a toast and leaves the
            // current grid unchanged.
            if(TextUtils.equals("0", entity.busCode)) {
                List<SpecialEntity.SetListBean> list = entity.setList;
                // A null or empty setList skips the update, so items from an earlier load stay on
                // screen.
                if(!CommonUtils.isEmptyCollection(list)) {
                    mListData.clear();
                    mListData.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                CustomToask.showToast(entity.busMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
