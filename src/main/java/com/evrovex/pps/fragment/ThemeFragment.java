/*
 * Shows a two-column staggered grid of theme pictures for the theme id in the arguments, fetched
 * page by page from getHotThemeList. init builds the views and marks the fragment prepared, then
 * lazyLoad fetches the first page once it is visible. getData drives every load: first load,
 * pull-to-refresh (page reset to 1), load-more (page incremented), empty-layout retry and
 * network-change events. Every path shares mData, page and mIsLoading. Animated pictures are
 * started and stopped through startOrStopCurWebpAnim as scrolling, page visibility, home tab
 * selection and new data change.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.LookPicActivity;
import com.evrovex.pps.adapter.HotThemeAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.HotThemeListEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.HomeTabSelectEvent;
import com.evrovex.pps.widget.DataHolder;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ThemeFragment extends LazyFragment {

    private StaggeredGridLayoutManager layoutManager;
    /**
     * Backing list handed to HotThemeAdapter; it is mutated in place, so the adapter must be
     * notified after every change.
     */
    private List<HotThemeListEntity.DataBean> mData = new ArrayList<>();
    private HotThemeAdapter mAdapter;
    private HotThemeListEntity.DataBean mSelectBean;
    private XRecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private Subscription mTemplateSub;
    private Context mContext;
    /**
     * One-based page number sent with each request, moved by refresh, load-more and the failure
     * handlers in getData.
     */
    private int page = 1;
    /**
     * Page size sent to the server and used to recompute page from mData.size().
     */
    private int count = 20;
    /**
     * True from the start of getData until either callback runs; refreshData uses it to avoid a
     * second concurrent first load.
     */
    private boolean mIsLoading;
    private String mThemeId;
    /**
     * Last value passed to setUserVisibleHint; it starts true so tab events act before any hint
     * arrives.
     */
    private boolean mVisibleToUser = true;
    private boolean mIsShow = false;

    public static ThemeFragment newInstance() {
        Bundle args = new Bundle();
        ThemeFragment fragment = new ThemeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_theme;
    }

    @Override
    protected void init() {
        // Views are looked up before isPrepared is set, because getData and its callbacks
        // dereference them.
        mContext = getActivity();
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptylayout);
        initView();
        initRxBus();
        isPrepared = true;
        // Covers the case where the fragment became visible before its views existed.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // The inherited flags make this a one-shot load: it runs only once views are ready and the
        // page is visible. isLoadFinished is set before fetching, so later visibility changes do
        // not refetch even if the request fails.
        if (!isPrepared || !isVisible || isLoadFinished) {
            return;
        }
        isLoadFinished = true;
        getData();
    }

    /**
     * Both subscriptions go into mSubList and are observed on the main thread, since their
     * handlers touch views.
     */
    private void initRxBus() {
        mSubList.add(RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<NetWorkChangeEvent>() {
                @Override
                public void call(NetWorkChangeEvent event) {
                    // A network change only triggers a load when nothing is shown yet and no
                    // request is pending, so a populated grid is left alone.
                    refreshData();
                }
            }));
        mSubList.add(RxBus.getInstance().toObserverable(HomeTabSelectEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<HomeTabSelectEvent>() {
                @Override
                public void call(HomeTabSelectEvent event) {
                    onHomeTabSelect(event.tab);
                }
            }));
    }

    private void onHomeTabSelect(int tab) {
        // Tab index 2 resumes animations and any other index stops them. Either way this only
        // happens while this page is the one visible in its pager.
        if (tab == 2) {
            if (mVisibleToUser) {
                startOrStopCurWebpAnim(true);
            }
        } else {
            if (mVisibleToUser) {
                startOrStopCurWebpAnim(false);
            }
        }
    }

    private void refreshData() {
        if (CommonUtils.isEmptyCollection(mData) && !mIsLoading) {
            getData();
        }
    }

    private void initView() {
        //加载中
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the empty layout checks connectivity first, so an offline tap only
                // shows a toast and keeps the current error state.
                boolean isNetAvailable = Utils.isNetworkAvailable(mContext);
                if (!isNetAvailable) {
                    CustomToask.showToast("网络不可用");
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                    getData();
                }
            }
        });

        // The theme id is read from the arguments and sent with every request. The item decoration
        // is also told whether the id equals "hot".
        mThemeId = getArguments().getString("themeid");
        MobclickAgent.onEvent(mContext, "pps_jietu_home_tab", mThemeId);
        mAdapter = new HotThemeAdapter(mContext, mData);
        layoutManager = new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(
            new StaggeredItemDecoration(DensityUtil.dip2px(12), 2, "hot".equals(mThemeId)));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new HotThemeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(getContext(), LookPicActivity.class);

                // The viewer gets the image URL of every loaded item through the DataHolder
                // singleton, not through the intent. The clicked adapter position is passed as the
                // index into that array.
                String[] strs = new String[mData.size()];
                for (int i = 0; i < mData.size(); i++) {
                    strs[i] = mData.get(i).img;
                }
                DataHolder.getInstance().setData(strs);

                intent.putExtra("type", "single");
                intent.putExtra("position", position);
                getContext().startActivity(intent);
            }
        });

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Advance before fetching; the failure paths in getData step page back so the same
                // page is asked for again next time.
                page++;
                getData();
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1; the success handler then decides whether the shown
                // items are replaced or kept.
                page = 1;
                getData();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtils.d("=========== newState = " + newState);
                // Fresco loading is paused and animations stopped while the list is dragged or
                // flinging. Both resume when it comes to rest, so only settled, visible items
                // animate.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE://滑动停止
                        if (Fresco.getImagePipeline().isPaused()) {
                            Fresco.getImagePipeline().resume();
                        }
                        startOrStopCurWebpAnim(true);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://拖动
                        Fresco.getImagePipeline().pause();
                        startOrStopCurWebpAnim(false);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING://惯性滑动
                        Fresco.getImagePipeline().pause();
                        startOrStopCurWebpAnim(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so onHomeTabSelect knows whether this page is showing; the call below is skipped
        // internally if views are not built yet.
        mVisibleToUser = isVisibleToUser;
        startOrStopCurWebpAnim(isVisibleToUser);
    }

    /**
     * Walks only the item views currently attached to the layout manager and starts or stops the
     * Animatable of each HotThemeAdapter holder's picture. Any exception is printed and ends the
     * walk, so the remaining items keep their state.
     */
    public void startOrStopCurWebpAnim(boolean anim) {
        try {
            if(mRecyclerView != null) {
                RecyclerView.LayoutManager m= mRecyclerView.getLayoutManager();
                if(m != null && m instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) m;
                    int count = layoutManager.getChildCount();
                    if(layoutManager.getChildCount() > 0) {
                        for (int i = 0; i < count; i++) {
                            int pos = mRecyclerView.
                                    getChildAdapterPosition(layoutManager.getChildAt(i));
                            RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(pos);
                            if(vh instanceof HotThemeAdapter.ViewHolder) {
                                com.facebook.drawee.interfaces.DraweeController controller =
                                        ((HotThemeAdapter.ViewHolder) vh).pic.getController();
                                Animatable ac = controller.getAnimatable();
                                if (ac != null) {
                                    if (anim) {
                                        ac.start();
                                    } else {
                                        ac.stop();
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
     * Returns the largest entry, e.g. {7, 12} gives 12. An empty array throws
     * ArrayIndexOutOfBoundsException at the first read.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    private void getData() {
        // Set before the request so refreshData cannot start a duplicate; both callbacks clear it
        // first thing.
        mIsLoading = true;
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("count", count + "");
        map.put("themeid", mThemeId);
        Log.d("themeid", "mThemeId :" + mThemeId);

        RetrofitHelper.getCampaignApi()
            .getHotThemeList(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<HotThemeListEntity>() {
                @Override
                public void call(HotThemeListEntity hotThemeListEntity) {
                    mIsLoading = false;
                    // busCode "0" means success. Any other code is handled like a network failure,
                    // except that the throwable is not printed.
                    if ("0".equals(hotThemeListEntity.busCode)) {

                        if (hotThemeListEntity.picList != null && hotThemeListEntity.picList.size() > 0) {
                            // A non-empty page re-enables load-more, which an earlier empty page
                            // may have switched off.
                            mRecyclerView.setLoadingMoreEnabled(true);
                            //判断返回的数据是否有变化
                            if(isDataChanged(mData, hotThemeListEntity.picList)) {
                                int curCount = mData.size();
                                // A refreshed first page replaces everything. On load-more, or on
                                // a first load into an empty list, the new items are appended.
                                if(page == 1 && curCount > 0) {
                                    //如果是刷新的最新的第一页数据.
                                    mData.clear();
                                    mAdapter.notifyItemRangeRemoved(0, curCount);
                                }
                                mData.addAll(hotThemeListEntity.picList);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Unchanged data leaves the list as it is; after a refresh, paging
                                // goes on after the items kept.
                                if (page == 1) {
                                    // Ceiling division: with 45 items kept and count 20, (45 + 19)
                                    // / 20 = 3, so the next load-more asks for page 4.
                                    page = (mData.size() + count - 1) / count;
                                }
                                CustomToask.showToast("新一波正在赶来的路上");
                            }

                            // Newly bound pictures start animating right away, without waiting for
                            // a scroll to settle.
                            startOrStopCurWebpAnim(true);

                            //隐藏空布局
                            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        } else {
                            //数据已经加载到尽头了
                            mRecyclerView.setLoadingMoreEnabled(false);
                            // An empty answer for page 1 shows the no-data layout. An empty later
                            // page just means the end was reached, and the loaded items stay
                            // visible.
                            if (page == 1) {
                                //无数据
                                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                            } else {
                                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                            }
                        }
                        // Both the swipe spinner and XRecyclerView's footer are stopped whichever
                        // one started the request.
                        loadComplete();
                    } else {
                        loadComplete();
                        // A failed load-more steps back, e.g. page 4 becomes 3, so the next
                        // load-more retries page 4.
                        if (page > 1) {
                            page--;
                        } else if (!mData.isEmpty()) {
                            // A failed refresh: paging goes on after the items kept.
                            page = (mData.size() + count - 1) / count;
                        }
                        // The error layout only covers the grid when there is nothing loaded to
                        // show.
                        mEmptyLayout.setErrorType(mData.isEmpty() ? EmptyLayout.NETWORK_ERROR : EmptyLayout.HIDE_LAYOUT);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    mIsLoading = false;
                    loadComplete();
                    if (page > 1) {
                        page--;
                    } else if (!mData.isEmpty()) {
                        // A failed refresh: paging goes on after the items kept.
                        page = (mData.size() + count - 1) / count;
                    }
                    //网络错误
                    mEmptyLayout.setErrorType(mData.isEmpty() ? EmptyLayout.NETWORK_ERROR : EmptyLayout.HIDE_LAYOUT);
                    throwable.printStackTrace();
                }
            });
    }

    /**
     * Compares the answer to the shown list position by position on mid, over the answer's length
     * only. It reports a change when the answer is longer, when a shown mid is empty, or when any
     * mid differs. For example, shown [a, b, c] and answer [a, b] gives false, so a shorter
     * identical prefix counts as unchanged.
     */
    private boolean isDataChanged(List<HotThemeListEntity.DataBean> origin, List<HotThemeListEntity.DataBean> got) {
        int origin_size = origin.size();
        for (int i = 0; i < got.size(); i++) {
            if(origin_size<=i){
                return true;
            }
            String origin_mid = origin.get(i).mid;
            String got_mid = got.get(i).mid;
            if(TextUtils.isEmpty(origin_mid) || !origin_mid.equals(got_mid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called on every completed request so that neither indicator is left spinning.
     */
    private void loadComplete() {
        mRefreshLayout.setRefreshing(false);
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releases mTemplateSub only if it was set and is still subscribed.
        if(mTemplateSub != null && !mTemplateSub.isUnsubscribed()){
            mTemplateSub.unsubscribe();
        }
    }
}
