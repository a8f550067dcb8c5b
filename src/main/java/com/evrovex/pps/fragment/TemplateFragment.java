/*
 * Shows a two-column staggered grid of image templates for one category, taken from the "cid"
 * argument, and opens ImageFreeCutActivity with a template's image when an item is tapped. The
 * "my" category is filled synchronously from the local database, keeping only templates whose
 * saved image file still exists, and it grows when a SaveTemplateEvent arrives on RxBus. Every
 * other category is paged from the server, 20 items at a time, through getData, and the "hot"
 * category also gets a horizontal theme list as a header of the grid. init must set mCid in
 * initView before initTopView and loadThemeList run, since both branch on it, and the first load
 * waits in lazyLoad until the view is prepared and visible. Animated images in visible cells are
 * started and stopped as scrolling, visibility and lifecycle change, and Fresco's pipeline is
 * paused during scrolls.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.LogUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ImageFreeCutActivity;
import com.evrovex.pps.adapter.TemplateAdapter;
import com.evrovex.pps.adapter.ThemeListAdapter;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.db.TemplateTable;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.HomeThemeListEntity;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.SaveTemplateEvent;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;
import com.evrovex.pps.widget.TemplateDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 图片模板的fragment
 */

public class TemplateFragment extends LazyFragment {

    /**
     * The list handed to TemplateAdapter; getData and refreshLocalTemplate change it in place and
     * then notify the adapter.
     */
    private ArrayList<TemplateListEntity.DataBean> mTemplateList = new ArrayList<>();
    private TemplateAdapter mTemplateAdapter;
    private XRecyclerView mRecyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private SwipeRefreshLayout mRefreshLayout;
    private EmptyLayout mEmptyLayout;
    /**
     * Category id read from the "cid" argument in initView; "my" selects the local database
     * source, "hot" adds the theme header, and any other value is sent to the server as the
     * category.
     */
    private String mCid;
    /**
     * One-based number of the page to request next; load-more raises it, a swipe refresh resets it
     * to 1, and a failed or unchanged response moves it back.
     */
    private int page = 1;
    /**
     * Page size sent with each server request, also used to turn the item count back into a page
     * number.
     */
    private int count = 20;
    private Context mContext;
    private TemplateDialog templateDialog;
    /**
     * Kept so onDestroy can end the bus subscription.
     */
    private Subscription mTemplateSub;

    private List<HomeThemeListEntity.ThemeListBean> mThemeList = new ArrayList<>();
    private RecyclerView mTopRecyclerView;
    private ThemeListAdapter mThemeListAdapter;

    private View mTopView;

    /**
     * Creates the fragment with an empty argument Bundle; initView reads "cid" from this bundle.
     */
    public static TemplateFragment newInstance() {
        Bundle args = new Bundle();
        TemplateFragment fragment = new TemplateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pps_fragment_template;
    }

    /**
     * Wires views and loaders in a fixed order: initView sets mCid, which initTopView and
     * loadThemeList test, and isPrepared is set only after the views exist so lazyLoad can start
     * the first getData.
     */
    @Override
    protected void init() {
        mContext = getActivity();
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptylayout);
        initView();
        initTopView();
        loadThemeList();
        initRxBus();
        isPrepared = true;
        lazyLoad();
    }

    /**
     * For "hot" only, inflates a horizontal RecyclerView of themes and adds it as a header of the
     * template grid; mThemeListAdapter is created only here.
     */
    private void initTopView() {
        if ("hot".equals(mCid)) {
            mTopView = LayoutInflater.from(mContext).inflate(R.layout.layout_theme_list, null);
            mTopRecyclerView = (RecyclerView) mTopView.findViewById(R.id.theme_list);
            mThemeListAdapter = new ThemeListAdapter(mThemeList, mContext);
            mTopRecyclerView.setAdapter(mThemeListAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mTopRecyclerView.setLayoutManager(linearLayoutManager);
            mTopRecyclerView.setAdapter(mThemeListAdapter);
            mRecyclerView.addHeaderView(mTopView);
        }
    }

    /**
     * Runs the first load once: it waits until init has finished and the fragment is visible, and
     * setting isLoadFinished before getData keeps a later visibility change from loading again.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || isLoadFinished) {
            return;
        }
        isLoadFinished = true;
        getData();
    }

    /**
     * observeOn switches to the main thread so refreshLocalTemplate can change the list and
     * adapter.
     */
    private void initRxBus() {
        mTemplateSub = RxBus.getInstance().toObserverable(SaveTemplateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> refreshLocalTemplate((SaveTemplateEvent) o));
    }

    /**
     * Only the "my" tab reacts: the saved template is appended at the end as a LocalDataBean,
     * without the file-exists check getData applies, and visible animations are restarted.
     */
    final void refreshLocalTemplate(SaveTemplateEvent saveTemplateEvent) {
        if (null != saveTemplateEvent && "my".equals(mCid)){
            mTemplateList.add(new TemplateListEntity.LocalDataBean(saveTemplateEvent.templateTable.mid,
                saveTemplateEvent.templateTable.desc,
                saveTemplateEvent.templateTable.img, saveTemplateEvent.templateTable.local_img,
                "", saveTemplateEvent.templateTable.rate, "",
                saveTemplateEvent.templateTable.content, saveTemplateEvent.templateTable.table_id));
            mTemplateAdapter.notifyDataSetChanged();

            // 启动可见项的动图
            startOrStopCurWebpAnim(true);
        }
    }

    private void initView() {
        // 错误布局点击事件
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        // A tap on the error or empty layout retries only when the network is available; otherwise
        // it shows a toast and the layout stays as it is.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isNetworkUsable = Utils.isNetworkAvailable(mContext);
                if (!isNetworkUsable) {
                    CustomToask.showToast("网络不可用");
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                    getData();
                }
            }
        });

        // mCid must be set here, before the decoration below and the later init steps that test
        // it.
        mCid = getArguments().getString("cid");
        MobclickAgent.onEvent(mContext, "pps_jietu_home_tab", mCid);
        mTemplateAdapter = new TemplateAdapter(mContext, mTemplateList);
        // Two columns, vertical; the decoration gets a 12dp gap and whether the grid has the "hot"
        // header.
        layoutManager = new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh is done by mRefreshLayout, so XRecyclerView's own refresh is turned off
        // and its onRefresh below does nothing.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new StaggeredItemDecoration(DensityUtil.dip2px(12), 2, "hot".equals(mCid)));
        mRecyclerView.setAdapter(mTemplateAdapter);

        mTemplateAdapter.setOnItemClickListener(new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Passes the template's img field as "pic"; position is an index into
                // mTemplateList.
                Intent intent = new Intent(mContext, ImageFreeCutActivity.class);
                intent.putExtra("pic", mTemplateList.get(position).img);
                startActivity(intent);
            }
        });

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Asks for the next page; if the request fails or returns a code other than "0",
                // getData lowers page again so the same page is requested next time. For "my",
                // getData ignores page and reloads the whole list.
                page++;
                getData();
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh starts over at page 1; getData then replaces the list only if
                // the first page differs from what is shown.
                page = 1;
                getData();
            }
        });

        // While the grid is dragged or settling, Fresco's image pipeline is paused and visible
        // animations stop; when scrolling comes to rest, the pipeline resumes and the animations
        // of the cells now on screen start.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtils.d("=========== newState = " + newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (Fresco.getImagePipeline().isPaused()) {
                            Fresco.getImagePipeline().resume();
                        }
                        startOrStopCurWebpAnim(true);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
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

    private boolean mVisibleToUser = true;

    /**
     * Starts visible animations when the page becomes visible and stops them when it is hidden;
     * startOrStopCurWebpAnim returns at once if the RecyclerView has not been found yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mVisibleToUser = true;
        startOrStopCurWebpAnim(isVisibleToUser);
    }

    private boolean mIsShow = false;

    /**
     * For each child view attached to the grid, looks up its ViewHolder through its adapter
     * position and, for template cells whose Fresco controller has an Animatable, starts or stops
     * it. It returns early with no RecyclerView, no staggered layout manager or no children, and
     * any exception is printed and swallowed so scroll and lifecycle callbacks go on.
     */
    public void startOrStopCurWebpAnim(boolean anim) {
        try {
            if (mRecyclerView == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int childCount = staggeredGridLayoutManager.getChildCount();
                if (staggeredGridLayoutManager.getChildCount() <= 0) {
                    return;
                }
                RecyclerView.ViewHolder viewHolder;
                Animatable animatable;
                for (int i = 0; i < childCount; i++) {
                    viewHolder = mRecyclerView.findViewHolderForAdapterPosition(
                        mRecyclerView.getChildAdapterPosition(staggeredGridLayoutManager.getChildAt(i)));
                    if (viewHolder instanceof TemplateAdapter.ViewHolder) {
                        animatable = ((TemplateAdapter.ViewHolder) viewHolder).pic.getController().getAnimatable();
                        if (animatable != null) {
                            if (anim) {
                                animatable.start();
                            } else {
                                animatable.stop();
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
     * Returns the largest entry by a linear scan, e.g. {5, 9, 7} gives 9; the array must have at
     * least one element, since lastPositions[0] is read first.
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
        // "my": reads all saved templates from the database on the calling thread, clears the list
        // and keeps only those whose local_img names an existing file; page is not used, so
        // load-more reloads the same full list.
        if ("my".equals(mCid)) {
            // 从数据库读取
            List<TemplateTable> list = DatabaseBusiness.getMyTemplate();
            mRecyclerView.setLoadingMoreEnabled(true);
            mTemplateList.clear();
            for (TemplateTable templateTable : list) {
                if (!TextUtils.isEmpty(templateTable.local_img)) {
                    File file = new File(templateTable.local_img);
                    if (file.exists()) {
                        mTemplateList.add(
                            new TemplateListEntity.LocalDataBean(templateTable.mid,
                                templateTable.desc, templateTable.img,
                                templateTable.local_img, templateTable.content, templateTable.rate,
                                "", templateTable.content, templateTable.table_id));
                    }
                }
            }
            mTemplateAdapter.notifyDataSetChanged();
            loadComplete();
            // 启动可见项的动图
            startOrStopCurWebpAnim(true);
            // An empty result shows the no-data layout instead of the grid.
            if (mTemplateList.size() > 0) {
                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            } else {
                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
            }
        } else {
            // Other tabs: requests page and count for mCid on the io scheduler and handles the
            // reply on the main thread, where the list, adapter and layouts are changed.
            RetrofitHelper.getPPSServiceApi()
                    .getTemplateList(page, count, mCid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(templateListEntity -> {
                                // Only busCode "0" updates the list; any other code leaves the
                                // list as it was and ends the loading indicators.
                                if ("0".equals(templateListEntity.busCode)) {
                                    // A non-empty page keeps load-more enabled, and isDataChanged
                                    // decides whether the page adds anything new.
                                    if (templateListEntity.mouldList != null && templateListEntity.mouldList.size() > 0) {
                                        mRecyclerView.setLoadingMoreEnabled(true);
                                        if (isDataChanged(mTemplateList, templateListEntity.mouldList)) {
                                            int previousSize = mTemplateList.size();
                                            // On a refresh with items shown, the old items are
                                            // removed first so the new first page replaces them
                                            // rather than being added after them.
                                            if (page == 1 && previousSize > 0) {
                                                mTemplateList.clear();
                                                mTemplateAdapter.notifyItemRangeRemoved(0, previousSize);
                                            }
                                            mTemplateList.addAll(templateListEntity.mouldList);
                                            mTemplateAdapter.notifyDataSetChanged();
                                        } else {
                                            // After a refresh, paging goes on after the items kept.
                                            if (page == 1) {
                                                // Rounds up: with 45 items kept and count 20, page
                                                // becomes (45 + 19) / 20 = 3, so the next load-more
                                                // asks for page 4.
                                                page = (mTemplateList.size() + count - 1) / count;
                                            }
                                            // Shown for an unchanged page on any page number; on
                                            // later pages, page is not lowered, so the next
                                            // load-more asks for the following page.
                                            CustomToask.showToast("新一波正在赶来的路上");
                                        }
                                        // 启动可见项的动图
                                        startOrStopCurWebpAnim(true);
                                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                                    } else {
                                        // An empty page ends paging: load-more is disabled, and
                                        // the no-data layout shows only if this was the first
                                        // page.
                                        mRecyclerView.setLoadingMoreEnabled(false);
                                        if (page == 1) {
                                            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                                        } else {
                                            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                                        }
                                    }
                                    loadComplete();
                                } else {
                                    loadComplete();
                                    if (page > 1) {
                                        // A failed load-more steps back, e.g. page 3 fails, page
                                        // becomes 2, and the next load-more asks for 3 again.
                                        page--;
                                    } else if (!mTemplateList.isEmpty()) {
                                        // A failed refresh: paging goes on after the items kept.
                                        page = (mTemplateList.size() + count - 1) / count;
                                    }
                                    // The error layout appears only when there is nothing to show;
                                    // otherwise the items already loaded stay visible.
                                    mEmptyLayout.setErrorType(mTemplateList.isEmpty() ? EmptyLayout.NETWORK_ERROR : EmptyLayout.HIDE_LAYOUT);
                                }
                            },
                            throwable -> {
                                // A thrown error gets the same page and layout handling as a reply
                                // with a code other than "0".
                                loadComplete();
                                if (page > 1) {
                                    page--;
                                } else if (!mTemplateList.isEmpty()) {
                                    // A failed refresh: paging goes on after the items kept.
                                    page = (mTemplateList.size() + count - 1) / count;
                                }
                                mEmptyLayout.setErrorType(mTemplateList.isEmpty() ? EmptyLayout.NETWORK_ERROR : EmptyLayout.HIDE_LAYOUT);
                                throwable.printStackTrace();
                            });
        }
    }

    /**
     * Compares mid values index by index over the length of got and returns true at the first
     * index where origin has no item, origin's mid is empty, or the mids differ; e.g. origin [a,
     * b, c] with got [a, b] gives false, with got [a, b, c, d] gives true at index 3. For a
     * load-more, the new page is compared with the first items of the list, so a page whose mids
     * differ from page 1 counts as changed.
     */
    private boolean isDataChanged(List<TemplateListEntity.DataBean> origin, List<TemplateListEntity.DataBean> got) {
        boolean result = false;
        int origin_size = origin.size();
        for (int i = 0; i < got.size(); i++) {
            if (origin_size <= i) {
                result = true;
                break;
            }
            String origin_mid = origin.get(i).mid;
            String got_mid = got.get(i).mid;
            if (TextUtils.isEmpty(origin_mid) || !origin_mid.equals(got_mid)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Ends every loading indicator, the swipe spinner and XRecyclerView's refresh and load-more
     * states, and is called on each outcome of getData.
     */
    private void loadComplete() {
        mRefreshLayout.setRefreshing(false);
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
    }

    /**
     * Only for "hot": fetches the themes from init; a reply with a code other than "0", or an
     * error, leaves the header list empty.
     */
    private void loadThemeList() {
        if ("hot".equals(mCid)) {
            RetrofitHelper.getPPSServiceApi().getThemeList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(themeListEntity -> {
                        if ("0".equals(themeListEntity.busCode)) {
                            onLoadSuccess(themeListEntity.themeList);
                        }
                    }, throwable -> {});
        }
    }

    /**
     * Appends to the header list; mThemeListAdapter is not null here because initTopView created
     * it for the same "hot" tab before the request was sent.
     */
    private void onLoadSuccess(List<HomeThemeListEntity.ThemeListBean> themeList) {
        mThemeList.addAll(themeList);
        mThemeListAdapter.notifyDataSetChanged();
    }

    /**
     * Stops animations while the fragment is paused; onResume starts them again for cells on
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        startOrStopCurWebpAnim(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        startOrStopCurWebpAnim(true);
    }

    /**
     * Ends the bus subscription so later SaveTemplateEvents no longer reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTemplateSub != null && !mTemplateSub.isUnsubscribed()) {
            mTemplateSub.unsubscribe();
        }
    }
}
