/*
 * Shows a paged feed of followed users' posts, with recommended themes, in a pull-to-refresh list.
 * Each load sends a page number and page size to trendsList; onLoadSuccess replaces both lists on
 * page 1 and appends on later pages, then tells the adapter to redraw. mPageNum is the shared
 * state: pull-to-refresh, RefreshCareEvent and login reset it to 1, load-more raises it before the
 * request, and onLoadFail rolls it back. Bus events update the post that was opened after a
 * comment, reload on network change when the list is empty, and reload or clear on login changes.
 */
package com.evrovex.pps.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.TrendsDetailActivity;
import com.evrovex.pps.adapter.LobbyCareAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.LobbyCareEntity;
import com.evrovex.pps.utils.rx.CommentSuccessEvent;
import com.evrovex.pps.utils.rx.NotifyShowThemeSplashEvent;
import com.evrovex.pps.utils.rx.RefreshCareEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LobbyCareFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LobbyCareAdapter mAdapter;

    /**
     * Filled and cleared in place and never reassigned, so the reference given to the adapter in
     * initRecyclerView stays the one being changed.
     */
    private List<LobbyCareEntity.DynamicListBean> mListData = new ArrayList<>();
    private List<LobbyCareEntity.ThemeListBean> mRecommendList = new ArrayList<>();
    /**
     * 1-based page number sent as "page"; it is raised before a load-more request rather than
     * after it succeeds.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;

    /**
     * Position of the last post opened from the list; refreshItem replaces the entry at this
     * index.
     */
    private int mSelectItem;

    /**
     * True while a trendsList request is outstanding; only refreshData reads it, and load-more and
     * refresh paths send requests regardless.
     */
    private boolean mIsLoading;
    /**
     * Kept from setUserVisibleHint so a failed load only opens the login screen while this page is
     * shown.
     */
    private boolean mIsVisibleToUser;

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_lobby_care;
    }

    @Override
    protected void init() {
        // initUI must run before requestData, which calls setRefreshing on the SwipeRefreshLayout
        // it finds.
        initUI();
        initRecyclerView();
        requestData(false);
        initRxBus();
    }

    private void initUI() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Resetting to page 1 makes onLoadSuccess clear both lists before adding, so a refresh
            // replaces the feed instead of appending to it.
            mPageNum = 1;
            requestData(false);
        });
        mSwipeRefreshLayout.setFocusableInTouchMode(true);
        mSwipeRefreshLayout.requestFocus();

        initRecyclerView();
    }

    private void initRxBus() {
        mSubList.add(RxBus.getInstance().toObserverable(CommentSuccessEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> refreshItem((CommentSuccessEvent) event)));

        // A network change triggers a load only through refreshData's empty-and-idle check, so a
        // populated feed is not reloaded.
        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    refreshData();
                }));

        // Reloads from page 1 with the spinner shown.
        mSubList.add(RxBus.getInstance().toObserverable(RefreshCareEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refresh -> {
                    mPageNum = 1;
                    requestData(true);
                }));

        mSubList.add(RxBus.getInstance().toObserverable(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> loginEvent()));
    }

    /**
     * When logged in, reloads from page 1; when logged out, clears only the posts, leaving
     * mRecommendList as it was. Any exception is printed and otherwise ignored.
     */
    private void loginEvent() {
        try {
            if (AccountUtils.hasLogin()) {
                mPageNum = 1;
                requestData(false);
            } else {
                mListData.clear();
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshData() {
        // For example, an empty list with no request running loads the current mPageNum; a list
        // with even one post, or a running request, does nothing.
        if (CommonUtils.isEmptyCollection(mListData) && !mIsLoading) {
            requestData(false);
        }
    }

    private void refreshItem(CommentSuccessEvent event) {
        try {
            if (event.bean != null) {
                // Swaps the post at the clicked position for the updated bean from the event; an
                // index that is no longer valid throws, and the catch below prints it and leaves
                // the list unchanged.
                mListData.remove(mSelectItem);
                mListData.add(mSelectItem, event.bean);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new LobbyCareAdapter(getActivity(), mListData, mRecommendList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(() -> {
            // If this page fails, onLoadFail lowers mPageNum again, so a failure at page 3 returns
            // it to 2 and the next load-more asks for 3 again.
            mPageNum ++;
            requestData(false);
        });
        mAdapter.setOnItemClickListener((position, isComment) -> {
            // Recorded before opening the detail screen so a later CommentSuccessEvent can replace
            // this same entry.
            mSelectItem = position;
            LobbyCareEntity.DynamicListBean bean = mListData.get(position);
            Intent intent = new Intent(getActivity(), TrendsDetailActivity.class);
            intent.putExtra("trends_bean", bean);
            intent.putExtra("is_comment", isComment);
            startActivity(intent);
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading in Fresco is paused while the list is dragged or settling and
                // resumed once scrolling stops, and only if it is actually paused.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING: //用户拖动
                        Fresco.getImagePipeline().pause();
                        startOrStopCurWebpAnim(false);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE: //滚动停止
                        if (Fresco.getImagePipeline().isPaused()) {
                            Fresco.getImagePipeline().resume();
                        }
                        startOrStopCurWebpAnim(true);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING: //手指拖着滚动，然后马上放开了
                        Fresco.getImagePipeline().pause();
                        startOrStopCurWebpAnim(false);
                        break;
                }
            }
        });

        // The adapter's theme-splash callback is passed on as a bus event carrying the view.
        mAdapter.setShowThemeSplashListener(view ->
                RxBus.getInstance().post(new NotifyShowThemeSplashEvent(view)));
    }

    public void startOrStopCurWebpAnim(boolean anim) {
        try {
            if (mRecyclerView != null) {
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                if (layoutManager != null && layoutManager instanceof StaggeredGridLayoutManager) {
                    final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    int childCount = staggeredGridLayoutManager.getChildCount();
                    if (staggeredGridLayoutManager.getChildCount() > 0) {
                        for (int i = 0; i < childCount; i++) {
                            RecyclerView.ViewHolder viewHolderForAdapterPosition = mRecyclerView.findViewHolderForAdapterPosition(
                                    mRecyclerView.getChildAdapterPosition(staggeredGridLayoutManager.getChildAt(i)));
                            if (viewHolderForAdapterPosition instanceof LobbyCareAdapter.ViewHolder1) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestData(boolean isClickLoading) {
        mIsLoading = true;
        // The spinner is shown only when isClickLoading is true; both callbacks below clear the
        // loading flag and the spinner before handling the result.
        mSwipeRefreshLayout.setRefreshing(isClickLoading);
        Map<String, String> map = new HashMap<>();
        // Both parameters are sent as strings, for example page "2" and count "10".
        map.put("page", "" + mPageNum);
        map.put("count", "" + mPageSize);
        mSubList.add(RetrofitHelper.getCareApi().trendsList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                            mIsLoading = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                            onLoadSuccess(entity);
                        },
                        error -> {
                            mIsLoading = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                            error.printStackTrace();
                            CustomToask.showNoNetworkToast();
                            onLoadFail();
                        }));
    }

    private void onLoadSuccess(LobbyCareEntity entity) {
        try {
            // A busCode of "0" is the only success path; any other code, including null, is
            // handled as a failed load.
            if (TextUtils.equals("0", entity.busCode)) {
                // Page 1 replaces both lists; later pages append to them.
                if (mPageNum == 1) {
                    mListData.clear();
                    mRecommendList.clear();
                }
                if (!CommonUtils.isEmptyCollection(entity.dynamicList)) {
                    mListData.addAll(entity.dynamicList);
                }
                if (!CommonUtils.isEmptyCollection(entity.themeList)) {
                    mRecommendList.addAll(entity.themeList);
                }

                mAdapter.setRecommendIndex(entity.recomindex);
                // 判断是否还有下一页
                if (entity.dynamicList == null || entity.dynamicList.size() < mPageSize) {
                    mAdapter.setIsNoMore(true);
                } else {
                    mAdapter.setIsNoMore(false);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // The page rollback runs first; a logged-out user sees the message and the login
                // screen only when this page is visible, while a logged-in user always sees the
                // message.
                onLoadFail();
                if (!AccountUtils.hasLogin()) {
                    // 未登录跳转'登录'
                    if (mIsVisibleToUser) {
                        CustomToask.showToast(entity.busMsg);
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else {
                    CustomToask.showToast(entity.busMsg);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadFail() {
        // Undoes the increment made before a load-more request, so the next attempt asks for the
        // same page again. A failed refresh keeps the posts shown, so paging goes on after their
        // pages.
        if (mPageNum > 1) {
            mPageNum--;
        } else if (!mListData.isEmpty()) {
            // For example, 25 posts shown with a page size of 10 gives (25 + 9) / 10 = 3, so the
            // next load-more asks for page 4.
            mPageNum = (mListData.size() + mPageSize - 1) / mPageSize;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Read by onLoadSuccess to decide whether to send a logged-out user to the login screen.
        mIsVisibleToUser = isVisibleToUser;
    }

}
