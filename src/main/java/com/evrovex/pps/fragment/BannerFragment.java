/*
 * Shows the home theme list as a manually paged banner. onCreateView sets up the BannerView and
 * calls loadData, which replaces mData and hands it to setBanner when busCode is "0".
 * BannerViewHolder renders each page and opens ThemeActivityNew on tap. A network-change
 * subscription retries loading only while mData is empty and no load is pending; subscriptions
 * collected in mSubList are cancelled in onDestroyView.
 */
package com.evrovex.pps.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.bus.event.NetWorkChangeEvent;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ThemeActivityNew;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.HomeThemeListEntity;
import com.evrovex.pps.widget.RoundImageView;
import com.evrovex.pps.widget.banner.BannerView;
import com.evrovex.pps.widget.banner.holder.HolderCreator;
import com.evrovex.pps.widget.banner.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BannerFragment extends Fragment {

    public static final String TAG = "BannerFragment";
    private BannerView mNormalBanner;

    private List<HomeThemeListEntity.ThemeListBean> mData = new ArrayList<>();
    /**
     * True while a theme-list request is in flight, and cleared by either callback; refreshData
     * reads it.
     */
    private boolean mIsLoading;
    /**
     * Subscriptions cancelled together by logoutEvent when the view is destroyed.
     */
    protected List<Subscription> mSubList = new ArrayList<>();

    private void loadData() {
        mIsLoading = true;
        RetrofitHelper.getPPSServiceApi().getThemeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HomeThemeListEntity>() {
                    @Override
                    public void call(HomeThemeListEntity themeListEntity) {
                        mIsLoading = false;
                        // On a non-"0" code the flag is cleared but mData and the banner keep
                        // their previous content.
                        if ("0".equals(themeListEntity.busCode)) {
                            mData.clear();
                            mData.addAll(themeListEntity.themeList);
                            setBanner(mData);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mIsLoading = false;
                        throwable.printStackTrace();
                    }
                });
    }

    public static BannerFragment newInstance() {
        BannerFragment bf = new BannerFragment();
        return bf;
    }

    public static class BannerViewHolder implements ViewHolder<HomeThemeListEntity.ThemeListBean> {
        /**
         * Set by createView and used by onBind, so createView must run first for each holder.
         */
        private RoundImageView mImageView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_banner_layout, null);
            mImageView = (RoundImageView) view.findViewById(R.id.iv_banner);
            return view;
        }

        @Override
        public void onBind(Context context, int position, final HomeThemeListEntity.ThemeListBean data) {
            ImageUtils.show(context, data.img, mImageView);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a page opens the theme screen with that page's thid and albumType.
                    ThemeActivityNew.launch(context, data.thid, data.albumType);
                }
            });
        }
    }

    private void setBanner(List<HomeThemeListEntity.ThemeListBean> data) {
        // A new BannerViewHolder is created for each page through the HolderCreator, so no
        // holder's image view is shared between pages.
        mNormalBanner.setPages(data, new HolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        mNormalBanner.start();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.banner_view, null);
        // mNormalBanner is assigned before loadData runs, so setBanner always has a view to fill
        // when the response arrives.
        mNormalBanner = (BannerView) view.findViewById(R.id.banner);
        mNormalBanner.setIndicatorRes(R.color.colorAccent, R.color.second_page_textcolor3);
        // Autoplay is disabled; start and pause in onResume and onPause control the banner.
        mNormalBanner.setAutoPlay(false);
        initRxBus();
        loadData();
        return view;
    }

    private void initRxBus() {
        Subscription sub = RxBus.getInstance().toObserverable(NetWorkChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NetWorkChangeEvent>() {
                    @Override
                    public void call(NetWorkChangeEvent netWorkChangeEvent) {
                        refreshData();
                    }
                });
        mSubList.add(sub);
    }

    private void refreshData() {
        // Reloads only when nothing has been shown yet and no request is running.
        if (CommonUtils.isEmptyCollection(mData) && !mIsLoading) {
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mNormalBanner.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mNormalBanner.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logoutEvent();
    }


    private void logoutEvent() {
        for (Subscription sub : mSubList) {
            // Null and already-finished subscriptions are skipped. The list is then cleared so a
            // recreated view starts with a fresh set.
            if (sub != null && !sub.isUnsubscribed()) {
                sub.unsubscribe();
            }
        }
        mSubList.clear();
    }

}
