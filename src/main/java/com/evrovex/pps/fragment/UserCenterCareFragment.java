/*
 * Lists what a user follows, for the user id passed to newInstance. The list is loaded once in
 * init and again on each pull-to-refresh. Every successful answer replaces the whole list, and
 * since load-more is disabled, each request returns everything shown.
 */
package com.evrovex.pps.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.UserCenterCareAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CareListEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @describe 用户中心关注列表对应的fragment
 */

public class UserCenterCareFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the user id and init reads it back.
     */
    private static final String KEY = "key";

    private XRecyclerView mRecyclerView;
    private UserCenterCareAdapter mAdapter;

    private String mUserId;
    private List<CareListEntity.ThemeListBean> mListData = new ArrayList<>();

    public static UserCenterCareFragment newInstance(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY, userId);
        UserCenterCareFragment fragment = new UserCenterCareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_care;
    }

    @Override
    protected void init() {
        // Expects creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        mUserId = getArguments().getString(KEY);
        initUI();
        requestData();
    }

    private void requestData() {
        Map<String, String> map = new HashMap<>();
        map.put("quser", mUserId);
        // No page parameter is sent, so one request covers the whole list. The subscription is
        // kept in mSubList with the fragment's others.
        mSubList.add(RetrofitHelper.getCareApi().getCareList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CareListEntity>() {
                    @Override
                    public void call(CareListEntity entity) {
                        // The pull indicator is stopped in both callbacks, whether the request
                        // succeeded or failed.
                        mRecyclerView.refreshComplete();
                        if (TextUtils.equals("0", entity.busCode)) {
                            // The answer replaces the items shown; an empty list empties it.
                            mListData.clear();
                            if (!CommonUtils.isEmptyCollection(entity.themelist)) {
                                mListData.addAll(entity.themelist);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // A non-zero busCode shows the server's message and leaves the list as
                            // it was.
                            CustomToask.showToast(entity.busMsg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mRecyclerView.refreshComplete();
                        // A network failure only shows a toast; the items already shown stay in
                        // place.
                        CustomToask.showNoNetworkToast();
                        throwable.printStackTrace();
                    }
                }));
    }

    private void initUI() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Paging is off, so onLoadMore below is never needed and stays empty.
        mRecyclerView.setLoadingMoreEnabled(false);
        mAdapter = new UserCenterCareAdapter(getActivity(), mListData);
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
    }
}
