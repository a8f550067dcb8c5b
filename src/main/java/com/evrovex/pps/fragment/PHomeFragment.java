/*
 * Shows template categories as a scrollable tab strip over a pager, with an EmptyLayout for the
 * loading, error and empty states. onCreateView builds the pager with an adapter backed by
 * mTemplateCateList, then getData fetches the categories, prepends a local "my" tab, refreshes the
 * adapter and selects the first server category. Tapping the EmptyLayout retries when a network is
 * available. A SaveTemplateEvent on the bus switches back to the local tab; that subscription is
 * held in mTemplateSub and released in onDestroy.
 */
package com.evrovex.pps.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.permission.PermissionsUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.FileUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateCateEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.SaveTemplateEvent;
import com.evrovex.pps.widget.EmptyLayout;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PHomeFragment extends Fragment {
    private Context mContext;
    private ScrollIndicatorView mScrollIndicatorView;
    private ViewPager mViewPager;
    private IndicatorViewPager mIndicatorViewPager;
    /**
     * Tab data: index 0 is the local entry with cid "my" and the rest come from the server in
     * response order. Empty until getData succeeds, so the adapter starts with no pages.
     */
    private ArrayList<TemplateCateEntity.DataBean> mTemplateCateList = new ArrayList<>();
    private TabFragmentAdapter mTabFragmentAdapter;
    private EmptyLayout mEmptyLayout;
    private Subscription mTemplateSub;

    public PHomeFragment() {
    }

    public static PHomeFragment newInstance() {
        Bundle args = new Bundle();
        PHomeFragment fragment = new PHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.pps_fragment_home, container, false);

        mScrollIndicatorView = (ScrollIndicatorView) rootView.findViewById(R.id.scrollIndicatorView);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        mEmptyLayout = (EmptyLayout) rootView.findViewById(R.id.emptylayout);

        mIndicatorViewPager = new IndicatorViewPager(mScrollIndicatorView, mViewPager);
        mTabFragmentAdapter = new TabFragmentAdapter(getChildFragmentManager());
        mIndicatorViewPager.setAdapter(mTabFragmentAdapter);
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);

        // Shows the loading state until the first response arrives.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when a network is available; otherwise a toast is shown and the
                // current state stays.
                boolean networkAvailable = Utils.isNetworkAvailable(mContext);
                if (networkAvailable) {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                    getData();
                } else {
                    CustomToask.showToast("网络不可用");
                }
            }
        });

        // Asks for the storage read and write permissions with a callback that creates the
        // download directory.
        PermissionsUtils.checkPermissions(getActivity(), () -> FileUtils.createIfNoExists(Constants.PPS_SD_DOWNLOAD),
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);


        getData();
        initRxBus();

        return rootView;
    }

    private void initRxBus() {
        mTemplateSub = RxBus.getInstance().toObserverable(SaveTemplateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saveTemplateEvent -> refreshLocalTemplate(saveTemplateEvent));
    }

    /**
     * Moves to tab 0, the local tab, without animation; the event's contents are not read.
     */
    final void refreshLocalTemplate(SaveTemplateEvent event) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0, false);
        }
    }

    private void getData() {

        RetrofitHelper.getPPSServiceApi().getTemplateCate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TemplateCateEntity>() {
                    @Override
                    public void call(TemplateCateEntity templateCateEntity) {
                        // busCode "0" with a non-empty cateList fills the tabs, "0" with no
                        // categories shows NODATA, and any other code or a thrown error shows
                        // NETWORK_ERROR.
                        if ("0".equals(templateCateEntity.busCode)) {
                            if (templateCateEntity.cateList != null && templateCateEntity.cateList.size() > 0) {
                                mTemplateCateList.clear();
                                // The list is cleared and rebuilt so a retry doesn't duplicate
                                // tabs; three server categories give four tabs, with the local tab
                                // first.
                                mTemplateCateList.add(new TemplateCateEntity.DataBean("my", mContext.getString(R.string.my)));
                                mTemplateCateList.addAll(templateCateEntity.cateList);
                                mTabFragmentAdapter.notifyDataSetChanged();
                                // Opens on position 1, the first server category, rather than the
                                // local tab.
                                mViewPager.setCurrentItem(1, false);
                                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                            } else {
                                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                            }
                        } else {
                            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bus subscription so events stop reaching this fragment once it is
        // destroyed.
        if (mTemplateSub != null && !mTemplateSub.isUnsubscribed()) {
            mTemplateSub.unsubscribe();
        }
    }

    private class TabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public TabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTemplateCateList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_tab, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mTemplateCateList.get(position).desc);
            textView.setBackgroundResource(R.drawable.template_tab_selector);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            TemplateFragment fragment = TemplateFragment.newInstance();
            // Each page gets its category id as the "cid" argument, so position 0 passes "my";
            // this relies on newInstance returning a fragment that already has an arguments
            // bundle.
            fragment.getArguments().putString("cid", mTemplateCateList.get(position).cid);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so the pages follow the rebuilt category list.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
