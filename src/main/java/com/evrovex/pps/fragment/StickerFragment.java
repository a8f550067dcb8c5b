/*
 * Shows a five-column grid of stickers for the category held in `mCid`, loading them page by page
 * through Retrofit and RxJava and handing each tapped sticker's image to `RxBus`. `getData` is the
 * only loader. It is called once when the view is created, again from the empty-layout retry, and
 * again whenever scrolling reaches the last item. The fields `page`, `mLoading` and `mHasMore`
 * coordinate those calls. A lock overlay covers the grid when the unlock type is "1" and the
 * stored "haoping" flag is false. Its button opens the app's store page, and returning from that
 * request clears the lock for good.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.StickerAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.StickerListEntity;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.StickerClickEvent;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.SpacesItemDecoration;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StickerFragment extends Fragment {

    private Context mContext;
    private EmptyLayout mEmptyLayout;
    private RecyclerView mRecyclerView;
    private StickerAdapter mStickerAdapter;
    private String mUnlockType;
    private RelativeLayout mLockRL;
    /**
     * Request code that `onActivityResult` matches to know the user came back from the store page.
     */
    private final int REQUEST_CODE_HAOPING = 1;

    // 贴纸cid
    private String mCid;
    private ArrayList<StickerListEntity.DataBean> mStickerList = new ArrayList<>();
    /**
     * One-based page number sent to the server, raised before a scroll-triggered load and lowered
     * again if that load fails.
     */
    private int page = 1;
    /**
     * Page size sent with every request.
     */
    private int count = 24;
    /**
     * Set true by any non-empty page, even a short one, so paging stops only after the server
     * returns an empty page.
     */
    private boolean mHasMore = false;
    private boolean mLoading = false;


    /**
     * The bundle is empty, so "cid" and "unlocktype" read in `initView` come back null unless a
     * caller puts them in.
     */
    public static StickerFragment newInstance() {
        Bundle args = new Bundle();
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.pps_fragment_sticker, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        mEmptyLayout = (EmptyLayout) rootView.findViewById(R.id.emptylayout);
        mLockRL = (RelativeLayout) rootView.findViewById(R.id.rl_locked);
        rootView.findViewById(R.id.bt_goto_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMarket();
            }
        });
        initView();
        // Must follow `initView`, because `mUnlockType` is only read from the arguments there.
        initHaoPing();
        getData();
        return rootView;
    }

    private void initHaoPing() {
        // Persisted flag, written only by `onActivityResult`, so the lock stays off across
        // launches once set.
        boolean isHaoPing = SPUtils.getBoolean("haoping", false);
        if (TextUtils.equals("1", mUnlockType) && !isHaoPing) {
            mLockRL.setVisibility(View.VISIBLE);
        } else {
            mLockRL.setVisibility(View.GONE);
        }
    }

    private void jumpToMarket() {
        try {
            String marketUrl = "market://details?id=" + getActivity().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));
            startActivityForResult(intent, REQUEST_CODE_HAOPING);
        } catch (Exception e) {
            // Checked because `getString` needs the fragment to be attached to its activity.
            if (isAdded()) {
                CustomToask.showToast(getString(R.string.jump_market_fail));
            }
        }
    }

    private void initView() {
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no network, only a toast is shown and the layout stays in its current
                // state.
                boolean networkAvailable = Utils.isNetworkAvailable(mContext);
                if (!networkAvailable) {
                    CustomToask.showToast("网络不可用");
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                    getData();
                }
            }
        });
        mCid = getArguments().getString("cid");
        mUnlockType = getArguments().getString("unlocktype");
        mStickerAdapter = new StickerAdapter(mContext, mStickerList);
        // `GridLayoutManager` extends `LinearLayoutManager`, which is why the cast in `onScrolled`
        // succeeds.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(12.0F), 5));
        mRecyclerView.setAdapter(mStickerAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // For example, with 24 stickers loaded, the last visible position 23 plus 1 equals
                // 24, so page 2 is requested. `mLoading` keeps repeated scroll events from firing
                // duplicate requests while that call is in flight.
                if (lastVisibleItemPosition + 1 == mStickerAdapter.getItemCount()) {
                    if (mHasMore && !mLoading) {
                        page++;
                        getData();
                    }
                }
            }
        });

        mStickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // `position` indexes `mStickerList`, the list the adapter was built with.
                RxBus.getInstance().post(new StickerClickEvent(mStickerList.get(position).img));
                StatisticsUtils.report("pps_st", mStickerList.get(position).pid, mStickerList.get(position).desc);
            }
        });
    }

    private void getData() {
        // Cleared in both the success and the error callbacks, so a new request can start after
        // either outcome.
        mLoading = true;
        RetrofitHelper
                .getPPSServiceApi()
                .getStickerList(page, count, mCid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StickerListEntity>() {
                    @Override
                    public void call(StickerListEntity stickerListEntity) {
                        mLoading = false;
                        // For any other busCode, nothing here changes, including the list, the
                        // paging flag and the layout type, except that a later page is asked for
                        // again.
                        if ("0".equals(stickerListEntity.busCode)) {
                            if (stickerListEntity.pastList != null && stickerListEntity.pastList.size() > 0) {
                                mHasMore = true;
                                // A first page replaces any earlier list, so a retry after an
                                // error does not duplicate stickers.
                                if (page == 1) {
                                    mStickerList.clear();
                                }
                                mStickerList.addAll(stickerListEntity.pastList);
                                mStickerAdapter.notifyDataSetChanged();
                                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                            } else {
                                mHasMore = false;
                                // An empty first page means the category has nothing to show. An
                                // empty later page only ends paging, leaving the loaded stickers
                                // visible.
                                if (page == 1) {
                                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                                } else {
                                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                                }
                            }
                        } else if (page > 1) {
                            page--;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mLoading = false;
                        // Rolling the page back means the next scroll to the end asks for the same
                        // failed page instead of skipping it. For example, if page 3 fails, `page`
                        // returns to 2 and the next scroll requests 3 again.
                        if (page > 1) {
                            page--;
                        }
                        // Set even when a later page fails, so the error layout then shows over
                        // the stickers already loaded.
                        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so returning from the store by any means, including
        // cancelling, unlocks the stickers.
        if (requestCode == REQUEST_CODE_HAOPING) {
            mLockRL.setVisibility(View.GONE);
            SPUtils.put("haoping", true);
        }
    }
}
