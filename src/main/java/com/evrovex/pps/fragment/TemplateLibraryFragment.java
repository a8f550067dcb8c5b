/*
 * Shows a two-column staggered grid of templates that loads page by page from a remote API, with
 * pull-to-refresh and load-more. init builds the views, requests page 1, then subscribes to bus
 * events, and every subscription is kept in mSubList. requestData sends the current mPageNum and
 * mPageSize. Its result arrives on the main thread and goes to onLoadSuccess or onLoadFail, which
 * adjust mPageNum and mIsNoMore. Scroll state, tab selection and the visibility hint start or stop
 * the animations of the visible cells, and Fresco's image pipeline is paused while the list
 * scrolls.
 */
package com.evrovex.pps.fragment;

import android.graphics.drawable.Animatable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.TemplateLibraryAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateLibraryEntity;
import com.evrovex.pps.utils.rx.HomeTabSelectEvent;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TemplateLibraryFragment extends BaseFragment {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TemplateLibraryAdapter mAdapter;
    /**
     * Set when a page comes back shorter than mPageSize, or empty after page 1. Load-more does
     * nothing while it is set, and the next full page clears it.
     */
    private boolean mIsNoMore;
    /**
     * True from the start of requestData until its response or error is handled. Load-more and
     * refreshData skip while it is set.
     */
    private boolean mIsLoading;
    /**
     * One-based page index. Page 1 replaces the list, and any later page is appended to it.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_template_library;
    }

    @Override
    protected void init() {

        // initUI must run first, because the request callbacks use mRefreshLayout and mAdapter.
        initUI();
        requestData();
        initRxBus();
    }

    private void initRxBus() {

        // A network change reloads only when the list is still empty and no request is running.
        // See refreshData.
        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(netWorkChangeEvent -> refreshData()));

        mSubList.add(RxBus.getInstance().toObserverable(HomeTabSelectEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(homeTabSelectEvent -> onHomeTabSelect(homeTabSelectEvent.tab)));
    }

    private void onHomeTabSelect(int tab) {
        // These calls run only while this fragment is visible to the user. Tab 1 starts the
        // animations, and any other tab stops them.
        if (tab == 1) {
            if (mVisibleToUser) {
                startOrStopCurWebpAnim(true);
            }
        } else {
            if (mVisibleToUser) {
                startOrStopCurWebpAnim(false);
            }
        }
    }

    //刷新有一次网络请求
    private void refreshData() {
        if (mAdapter != null) {
            // mPageNum is not reset here. After a failed first load it is still 1, so this retries
            // page 1.
            if (CommonUtils.isEmptyCollection(mAdapter.getDataList()) && !mIsLoading) {
                requestData();
            }
        }

    }

    private void requestData() {

        // Set before the request is sent, so a second load-more cannot start a request for the
        // next page while this one is running.
        mIsLoading = true;

        Map<String, String> map = new HashMap<>();
        // Both values are sent as strings, for example page "2" and count "10".
        map.put("page", mPageNum + "");
        map.put("count", mPageSize + "");

        mSubList.add(RetrofitHelper.getTemplateApi().templateLibList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(templateLibraryEntity -> {
                    mIsLoading = false;
                    // The refresh spinner is stopped on success and on error alike.
                    mRefreshLayout.setRefreshing(false);
                    onLoadSuccess(templateLibraryEntity);
                }, throwable -> {
                    mIsLoading = false;
                    throwable.printStackTrace();
                    mRefreshLayout.setRefreshing(false);
                    onLoadFail();
                }));
    }

    /**
     * Only busCode "0" counts as a result. Any other code shows busMsg and leaves the list,
     * mPageNum and mIsNoMore unchanged. An empty mouldList leaves the list unchanged; after page 1
     * it marks the end, and mPageNum steps back to the last page that held items.
     */
    private void onLoadSuccess(TemplateLibraryEntity templateLibraryEntity) {
        try {
            if (TextUtils.equals("0", templateLibraryEntity.busCode)) {
                if (!CommonUtils.isEmptyCollection(templateLibraryEntity.mouldList)) {

                    if (mPageNum == 1) {
                        mAdapter.getDataList().clear();
                    }
                    // A replaced page 1 is announced as a change of the whole list; a later page
                    // only as the appended range, e.g. 10 held plus 10 received gives
                    // notifyItemRangeInserted(10, 10).
                    int start = mAdapter.getDataList().size();
                    mAdapter.getDataList().addAll(templateLibraryEntity.mouldList);
                    int end = mAdapter.getDataList().size();
                    if (mPageNum == 1) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyItemRangeInserted(start, end - start);
                    }

                    // With mPageSize 10, a page of 7 items marks the end. A page of exactly 10
                    // leaves load-more open, even if the next page turns out to be empty.
                    if (templateLibraryEntity.mouldList.size() < mPageSize) {
                        mIsNoMore = true;
                    } else {
                        mIsNoMore = false;
                    }
                } else if (mPageNum > 1) {
                    mIsNoMore = true;
                    mPageNum--;
                }
            } else {
                CustomToask.showToast(templateLibraryEntity.busMsg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onLoadFail() {
        // This undoes the increment made by load-more, so the next attempt asks for the same page
        // again. A failed refresh keeps the items shown, so paging goes on after their pages.
        if (mPageNum > 1) {
            mPageNum--;
        } else if (!mAdapter.getDataList().isEmpty()) {
            // This rebuilds the page count from the items held. For example, 20 items with page
            // size 10 gives (20 + 9) / 10 = 2, so the next load-more asks for page 3.
            mPageNum = (mAdapter.getDataList().size() + mPageSize - 1) / mPageSize;
        }
    }

    private void initUI() {

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);

        // Pull-to-refresh resets to page 1, so a successful response clears the list and replaces
        // it.
        mRefreshLayout.setOnRefreshListener(() -> {
            mPageNum = 1;
            requestData();
        });

        // Two vertical columns. The decoration below is given 12 dp converted to pixels and a span
        // count of 2.
        MyStaggeredGridLayoutManager layoutManager = new MyStaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new StaggeredItemDecoration(DensityUtil.dip2px(12), 2, false));

        mAdapter = new TemplateLibraryAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        // The adapter calls this. mPageNum is advanced before the request and is stepped back by
        // onLoadFail or by an empty page.
        mAdapter.setOnLoadMoreListener(() -> {
            if (!mIsNoMore && !mIsLoading) {
                mPageNum++;
                requestData();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // When scrolling stops, image loading resumes only if it was paused, and
                        // the visible cells start animating again.
                        if (Fresco.getImagePipeline().isPaused()) {
                            Fresco.getImagePipeline().resume();
                        }
                        startOrStopCurWebpAnim(true);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Dragging and settling are handled the same way: image requests are
                        // paused and the visible animations are stopped.
                        Fresco.getImagePipeline().pause();
                        startOrStopCurWebpAnim(false);
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        startOrStopCurWebpAnim(false);
                        break;
                }
            }
        });
    }

    /**
     * Walks the children currently attached to the layout manager, finds each one's view holder
     * through its adapter position, and starts or stops the Animatable of its drawee controller.
     * Holders of another type and cells without an animatable are skipped. The method returns at
     * once if the views are not built yet.
     */
    public void startOrStopCurWebpAnim(boolean isAnim) {
        try {

            if (mRecyclerView != null) {

                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                if (null == layoutManager) {
                    return;
                }

                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
                    int childCount = manager.getChildCount();
                    if (manager.getChildCount() > 0) {
                        for (int i = 0; i < childCount; i++) {
                            View itemView = manager.getChildAt(i);
                            int adapterPosition = mRecyclerView.getChildAdapterPosition(itemView);
                            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(adapterPosition);
                            if (viewHolder != null && viewHolder instanceof TemplateLibraryAdapter.ViewHolder) {
                                Animatable animatable = ((TemplateLibraryAdapter.ViewHolder) viewHolder).draweeView.getController()
                                        .getAnimatable();
                                if (animatable != null) {
                                    if (isAnim) {
                                        animatable.start();
                                    } else {
                                        animatable.stop();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to true, so tab events act even before any visibility hint has arrived.
     */
    private boolean mVisibleToUser = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mVisibleToUser = isVisibleToUser;
        // The hint can arrive before init has built the views. In that case the null check on
        // mRecyclerView makes this call do nothing.
        startOrStopCurWebpAnim(isVisibleToUser);
    }

}
