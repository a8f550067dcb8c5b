/*
 * Shows a paged grid of the moulds in one set, lets the user pick one, and on confirm either joins
 * a campaign with it or submits it, depending on the "type" extra. init reads the intent extras
 * and wires views and listeners, then loadData fetches the first page. Refresh and empty-layout
 * taps reset mPage to 1 and load-more increments it, and every load ends in onLoadSuccess or
 * onLoadFail. mData is shared with the adapter and is read by the confirm actions at
 * mSelectedPosition. Each network subscription is added to mSubList.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.ChooseAllMouldAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.JoinCampaignEntity;
import com.evrovex.pps.network.entity.MouldRecomEntity;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * Description：选择所有模板
 */

public class ChooseAllMouldActivity extends SwipeBaseActivity implements View.OnClickListener {


    private LinearLayout mRootLayout;
    private XRecyclerView mRecyclerView;
    private ChooseAllMouldAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    private RelativeLayout mConfirmLayout;
    private Context mContext;
    private ImageView mBack;
    private TextView mTitleBar;
    private TextView mTvConfirm;

    /**
     * The same list instance is handed to the adapter, so it is cleared and appended in place and
     * the adapter is then told to refresh.
     */
    private List<SpecialDetailEntity.MouldListBean> mData = new ArrayList<>();
    private String mSpecialId = null;
    /**
     * mPage is 1-based. mCount is both the requested page size and the threshold for deciding
     * whether another page exists.
     */
    private int mPage = 1;//当前页
    private int mCount = 10;//每页数量
    /**
     * The same span count feeds the GridLayoutManager and the SpaceItemDecoration, so the spacing
     * matches the column count.
     */
    private int mSpanCount = 4;

    private String mCampid;
    private String mTitle;

    /**
     * Index into mData used by both confirm actions. It is reset to 0 whenever page 1 loads, so
     * the first item counts as chosen even if the user never taps.
     */
    private int mSelectedPosition;
    private String mMid;
    // 0不是主题 1参加主题 2投稿主题
    private int mType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_all_mould;
    }


    @Override
    public void init(Bundle savedInstanceState) {
        // Views and listeners must exist before loadData, because its callbacks touch the
        // recycler, empty layout and confirm bar.
        mContext = this;
        initView();
        loadData();
    }

    private void initView() {
        // setid is sent as the list query parameter and campid is used when joining. type selects
        // the confirm action and defaults to 0, for which confirm does nothing.
        mSpecialId =    getIntent().getStringExtra("setid");
        mCampid =   getIntent().getStringExtra("campid");
        mTitle = getIntent().getStringExtra("title");
        mType = getIntent().getIntExtra("type", 0);

        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);
        mBack = (ImageView) findViewById(R.id.iv_title_bar_left);
        mTitleBar = (TextView) findViewById(R.id.tv_title_bar_name);
        mRecyclerView = (XRecyclerView) findViewById(R.id.rv_choose_mould);
        mConfirmLayout = (RelativeLayout) findViewById(R.id.confirm_layout);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.emptylayout);

        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
        mBack.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);

        // Pushes the root layout below the status bar, falling back to 24dp when the helper
        // reports a height of 0 or less. The cast assumes the root's layout params carry margins.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRootLayout.getLayoutParams();
        int statusHeight = CommonUtils.getStatusHeight(mContext);
        if (statusHeight <= 0) {
            statusHeight = DensityUtil.dip2px(24);
        }
        lp.topMargin = statusHeight;
        mRootLayout.setLayoutParams(lp);

        mAdapter = new ChooseAllMouldAdapter(mContext, mData);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, mSpanCount));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(5), mSpanCount));

        // A tap updates both the adapter's highlight and the remembered index, keeping the two in
        // step.
        mAdapter.setOnItemClickListener(new ChooseAllMouldAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mAdapter.setSelected(position);
                mSelectedPosition = position;
            }
        });

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the empty or error layout retries from the first page.
                mPage = 1;
                loadData();
            }
        });

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request. onLoadFail rolls it back, so if page 3
                // fails, mPage returns to 2 and the next load-more asks for 3 again.
                mPage += 1;
                loadData();
            }
        });

        if (TextUtils.isEmpty(mTitle)) {
            // Falls back to a fixed string when no title extra was passed.
            mTitleBar.setText(getString(R.string.all_special));
        } else {
            mTitleBar.setText(mTitle);
        }
        mBack.setImageResource(R.mipmap.close);
    }

    private void loadData() {
        // Page and count are sent as strings.
        Map<String, String> map = new HashMap<>();
        map.put("setid", mSpecialId);
        map.put("page", "" + mPage);
        map.put("count", "" + mCount);
        // The request runs on the IO scheduler and its result is delivered on the main thread. A
        // busCode of "0" is treated as success; any other code, or an error, goes to onLoadFail.
        mSubList.add(RetrofitHelper.getSpecialApi()
                .getSpecialDetailList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SpecialDetailEntity>() {
                    @Override
                    public void call(SpecialDetailEntity specialDetailEntity) {
                        if ("0".equals(specialDetailEntity.busCode)) { // 成功
                            onLoadSuccess(specialDetailEntity.mouldList);
                        } else { // 失败
                            onLoadFail();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoadFail();
                    }
                }));

    }

    private void onLoadSuccess(List<SpecialDetailEntity.MouldListBean> actresses) {
        // The same callback serves both refresh and load-more, so both indicators are stopped.
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // A short page is taken as the last one. With mCount 10, a reply of 7 items disables
        // load-more, while exactly 10 keeps it enabled.
        if (actresses == null || actresses.size() < mCount) {
            mRecyclerView.setLoadingMoreEnabled(false);
        } else {
            mRecyclerView.setLoadingMoreEnabled(true);
        }
        if (CollectionUtils.isNotEmpty(actresses)) {
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            mConfirmLayout.setVisibility(View.VISIBLE);
            int lastIndex = mData.size();
            // A first-page load replaces the list rather than appending, and moves the selection
            // back to the first item.
            if (mPage == 1) {
                mData.clear();
                mSelectedPosition = 0;
                mAdapter.setSelected(mSelectedPosition);
            }
            mData.addAll(actresses);
            mAdapter.notifyDataSetChanged();
        } else if (CollectionUtils.isEmpty(mData)) {
            mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
            mEmptyLayout.setVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
            mEmptyLayout.setNoDataContent("还没有作品呢，赶快去创建吧！");
            mConfirmLayout.setVisibility(View.GONE);
        }
    }

    private void onLoadFail() {
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
        // Undoes the page advance from load-more, but never drops mPage below 1.
        if (mPage > 1) {
            mPage -= 1;
        }
        // The network-error state is set even when items from earlier pages are still listed.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
    }

    private void joinCampaign() {
        Map<String, String> map = new HashMap<>();
        // Sends the mid of the selected item with campid. Only a busCode of "0" closes the
        // activity; any other outcome shows a toast and stays open, so the user can retry.
        map.put("mid", mData.get(mSelectedPosition).mid);
        map.put("campid", mCampid);
        mSubList.add(RetrofitHelper.getCampaignApi()
                .joinCampaign(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JoinCampaignEntity>() {
                    @Override
                    public void call(JoinCampaignEntity joinCampaignEntity) {
                        if ("0".equals(joinCampaignEntity.busCode)) { // 成功
                            CustomToask.showToast("参加活动成功");
                            finish();
                        } else { // 失败
                            CustomToask.showToast("参加活动失败,请检查网络后重试！");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        CustomToask.showToast("参加活动失败,请检查网络后重试！");
                    }
                }));
    }

    private void postTheme() {

        // The selected mid is kept in mMid and submitted. Success and failure follow the same
        // toast-and-finish pattern as joinCampaign.
        mMid = mData.get(mSelectedPosition).mid;
        mSubList.add(RetrofitHelper.getCampaignApi()
                .postMould(mMid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MouldRecomEntity>() {
                    @Override
                    public void call(MouldRecomEntity mouldRecomEntity) {
                        if ("0".equals(mouldRecomEntity.busCode)) { // 成功
                            CustomToask.showToast("模板投稿成功");
                            finish();
                        } else { // 失败
                            CustomToask.showToast("模板投稿失败,请检查网络后重试！");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        CustomToask.showToast("模板投稿失败,请检查网络后重试！");
                    }
                }));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_bar_left) {
            finish();
        } else if (id == R.id.tv_confirm) {
            // Confirm acts only once the list holds items, so mSelectedPosition indexes a loaded
            // item. Type 1 joins, type 2 submits, and any other type does nothing and shows no
            // message.
            if (mData.size() > 0) {
                switch (mType) {
                    case 1:
                        joinCampaign();
                        break;
                    case 2:
                        postTheme();
                        break;
                }
            } else {
                CustomToask.showToast("还没有选择作品呢");
            }
        }
    }
}
