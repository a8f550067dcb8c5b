/*
 * Shows the signed-in user's specials in a two-column grid and keeps the list current from RxBus
 * events. init wires the XRecyclerView and adapter to mListData, fetches data only when logged in,
 * then subscribes to events. Pull-to-refresh runs requestData through the listener's onRefresh,
 * and most events call mRecyclerView.refresh(). requestData sets mIsLoading, and releaseUI clears
 * it on success or error before onLoadSuccess replaces the list contents. Every subscription is
 * added to mSubList, which comes from BaseFragment.
 */
package com.evrovex.pps.fragment;

import android.support.v7.widget.GridLayoutManager;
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
import com.evrovex.pps.adapter.SpecialAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.rx.CreateTemplateEvent;
import com.evrovex.pps.utils.rx.DeleteTemplateEvent;
import com.evrovex.pps.utils.rx.PublishTrendsEvent;
import com.evrovex.pps.utils.rx.ShiftTemplateEvent;
import com.evrovex.pps.utils.rx.SpecialCreateEvent;
import com.evrovex.pps.utils.rx.SpecialDeleteEvent;
import com.evrovex.pps.utils.rx.SpecialEditEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SpecialFragment extends BaseFragment {

    private XRecyclerView mRecyclerView;
    private SpecialAdapter mAdapter;
    /**
     * The adapter is built with this list, so it is cleared and refilled in place, and each change
     * is followed by notifyDataSetChanged.
     */
    private List<SpecialEntity.SetListBean> mListData = new ArrayList<>();
    /**
     * This is true from requestData until releaseUI runs. Only refreshData reads it, to avoid
     * starting a second request.
     */
    private boolean mIsLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_special;
    }

    @Override
    protected void init() {

        mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);
        // The whole list comes from one request, so load-more is off and onLoadMore does nothing.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mAdapter = new SpecialAdapter(getActivity(), mListData);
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

        // When logged out, no request is made and pull-refresh is off, so the grid stays empty
        // until a LoginEvent arrives.
        if (AccountUtils.hasLogin()) {
            requestData();
        } else {
            mRecyclerView.setPullRefreshEnabled(false);
        }

        initRxBus();
    }

    private void initRxBus() {
        mSubList.add(RxBus.getInstance().toObserverable(SpecialEditEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(specialEditEvent -> mRecyclerView.refresh()));

        mSubList.add(RxBus.getInstance().toObserverable(SpecialCreateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(specialCreateEvent -> mRecyclerView.refresh()));

        // A delete changes the list locally and does not reload it.
        mSubList.add(RxBus.getInstance().toObserverable(SpecialDeleteEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(specialDeleteEvent -> deleteSpecial()));

        mSubList.add(RxBus.getInstance().toObserverable(CreateTemplateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createTemplateEvent -> mRecyclerView.refresh()));

        mSubList.add(RxBus.getInstance().toObserverable(DeleteTemplateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deleteTemplateEvent -> mRecyclerView.refresh()));

        mSubList.add(RxBus.getInstance().toObserverable(ShiftTemplateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(shiftTemplateEvent -> mRecyclerView.refresh()));

        mSubList.add(RxBus.getInstance().toObserverable(PublishTrendsEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(publishTrendsEvent -> mRecyclerView.refresh()));

        // This one event covers both login and logout, because loginEvent checks hasLogin again.
        mSubList.add(RxBus.getInstance().toObserverable(LoginEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginEvent -> loginEvent()));

        // A network change only retries a list that never loaded.
        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(netWorkChangeEvent -> refreshData()));
    }

    private void refreshData() {
        // An empty list with a request in flight skips the request, and so does a list that
        // already has items.
        if (CommonUtils.isEmptyCollection(mListData) && !mIsLoading) {
            requestData();
        }
    }

    /**
     * On logout the list is cleared and the adapter notified, so the previous account's items are
     * no longer shown.
     */
    private void loginEvent() {
        try {
            if (AccountUtils.hasLogin()) {
                mRecyclerView.setPullRefreshEnabled(true);
                mRecyclerView.refresh();
            } else {
                mRecyclerView.setPullRefreshEnabled(false);
                mListData.clear();
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the adapter's selected item without a network call. If that throws, a full refresh
     * reloads the list instead.
     */
    private void deleteSpecial() {
        try {
            mListData.remove(mAdapter.getSelectItem());
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            mRecyclerView.refresh();
        }
    }

    private void requestData() {
        mIsLoading = true;
        Map<String, String> map = new HashMap<>();
        // The server is queried with the stored user id under the key queryuser.
        map.put("queryuser", SPUtils.getUserId());
        mSubList.add(RetrofitHelper.getSpecialApi()
                .getSpecialList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // releaseUI runs first on both paths, so the refresh header stops and
                    // mIsLoading clears even if handling the result then fails.
                    releaseUI();
                    onLoadSuccess(entity);
                }, throwable -> {
                    releaseUI();
                    throwable.printStackTrace();
                }));
    }

    private void releaseUI() {
        mIsLoading = false;
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
    }

    private void onLoadSuccess(SpecialEntity entity) {
        try {
            // A busCode of "0" means success. Any other code shows busMsg as a toast and keeps the
            // current items.
            if (TextUtils.equals("0", entity.busCode)) {
                List<SpecialEntity.SetListBean> list = entity.setList;
                // A null or empty setList leaves the displayed items unchanged instead of clearing
                // them.
                if (!CommonUtils.isEmptyCollection(list)) {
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
