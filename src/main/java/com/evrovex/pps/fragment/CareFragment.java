/*
 * Shows the logged-in user's list of care themes in a pull-to-refresh list and reloads it when
 * told to. The list is fetched on an IO thread and its result is handled on the main thread. On
 * success, the shared list is refilled and the adapter is notified. Bus events trigger reloads on
 * a theme-care change, on login or logout, and on a network change when the list is still empty.
 */
package com.evrovex.pps.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.CareAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.CareListEntity;
import com.evrovex.pps.utils.rx.ThemeCareEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CareFragment extends BaseFragment {
    /**
     * The same instance is given to CareAdapter, so it is cleared and refilled in place, never
     * replaced, with each change followed by notifyDataSetChanged.
     */
    private List<CareListEntity.ThemeListBean> mListData = new ArrayList<>();
    private CareAdapter mAdapter;
    /**
     * Set when a request starts and cleared in both callbacks; only refreshData checks it, so
     * pull-to-refresh and other events can still start overlapping requests.
     */
    private boolean mIsLoading;
    private XRecyclerView mRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_care;
    }

    @Override
    protected void init() {
        // Must run first, because requestData's callbacks and the logged-out branch use
        // mRecyclerView and mAdapter.
        initUI();
        if (AccountUtils.hasLogin()) {
            requestData();
        } else {
            // With no login, nothing is fetched and the list stays empty until a LoginEvent
            // arrives.
            mRecyclerView.setPullRefreshEnabled(false);
        }

        initRxBus();
    }

    private void initRxBus() {
        mSubList.add(RxBus.getInstance().toObserverable(ThemeCareEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(event -> requestData()));

        mSubList.add(RxBus.getInstance().toObserverable(LoginEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(event -> onLoginEvent()));

        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(event -> refreshData()));

    }

    private void refreshData() {
        // With 3 themes shown, nothing happens; with an empty list and no pending request, a fetch
        // starts.
        if (CommonUtils.isEmptyCollection(mListData) && !mIsLoading) {
            requestData();
        }
    }

    private void onLoginEvent() {
        if (AccountUtils.hasLogin()) {
            mRecyclerView.setPullRefreshEnabled(true);
            requestData();
        } else {
            mRecyclerView.setPullRefreshEnabled(false);
            // On logout, themes already shown are removed.
            mListData.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void requestData() {
        mIsLoading = true;
        Map<String, String> map = new HashMap<>();
        map.put("quser", SPUtils.getUserId());
        mSubList.add(RetrofitHelper.getCareApi()
            .getCareList(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(entity -> {
                mRecyclerView.refreshComplete();
                mIsLoading = false;

                // Only busCode "0" replaces the list; any other code keeps the old rows and toasts
                // busMsg.
                if (TextUtils.equals("0", entity.busCode)) {
                    mListData.clear();
                    // A null or empty themelist leaves the list cleared, so the screen goes empty.
                    if (!CommonUtils.isEmptyCollection(entity.themelist)) {
                        mListData.addAll(entity.themelist);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    CustomToask.showToast(entity.busMsg);
                }
            }, throwable -> {
                // Any error, whatever its cause, ends the refresh indicator and shows the
                // no-network toast.
                mRecyclerView.refreshComplete();
                mIsLoading = false;

                CustomToask.showNoNetworkToast();
                throwable.printStackTrace();
            }));
    }

    private void initUI() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Load-more is off and onLoadMore does nothing, so only pull-to-refresh and events reload.
        mRecyclerView.setLoadingMoreEnabled(false);
        mAdapter = new CareAdapter(getActivity(), mListData);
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
