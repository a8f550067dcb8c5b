/*
 * Shows a paged, three-column grid of lace or tape items, chosen by the integer type passed to
 * newInstance. onCreateView reads that type, builds the XRecyclerView and EmptyLayout, then calls
 * initData, which sends the matching paged request on the io scheduler and handles the reply on
 * the main thread. Each successful reply becomes DiaryLaceItem objects appended to mDiaryLaceList,
 * the same list the adapter draws from, followed by notifyDataSetChanged. mPageNum is the shared
 * page cursor: load-more raises it, refresh resets it to 1, and a failed later page lowers it
 * again. On failure the empty layout shows a network error, and tapping it retries.
 */
package com.evrovex.pps.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.pps.PPSModule;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.PaintAdapter;
import com.evrovex.pps.bean.DiaryLaceItem;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.LaceEntity;
import com.evrovex.pps.network.entity.TapeEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.EmptyLayout;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PaintFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the type and onCreateView reads it back.
     */
    private static final String TYPE_KEY = "type_key";
    private XRecyclerView mRecyclerView;
    private EmptyLayout mEmptyLayout;
    private PaintAdapter mAdapter;
    /**
     * Handed by reference to PaintAdapter in initUI, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<DiaryLaceItem> mDiaryLaceList = new ArrayList<>();
    /**
     * One-based page to request next; page 1 means the list is replaced rather than appended.
     */
    private int mPageNum = 1;
    private int mPageSize = 20;
    private int mType;

    public static Fragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        PaintFragment fragment = new PaintFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on creation through newInstance, which is what puts TYPE_KEY into the arguments.
        mType = getArguments().getInt(TYPE_KEY);
        View view = LayoutInflater.from(PPSModule.getInstance()).inflate(R.layout.fragment_paint, container, false);
        // initUI must run before initData, because the reply handlers use mRecyclerView,
        // mEmptyLayout and mAdapter.
        initUI(view);
        mRecyclerView.setPullRefreshEnabled(false);
        initData();
        return view;
    }

    private void initData() {
        // type 0 loads lace, type 2 loads tape
        if (mType == 0) {
            getLaceData();
        } else if (mType == 2) {
            getTapeData();
        }
    }

    private void getTapeData() {
        RetrofitHelper.getPPSServiceApi().getDiaryTape(mPageNum,mPageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tapeEntity -> {
                    onRefreshComplete();
                    // Only busCode "0" counts as success; any other code goes to onLoadFailure,
                    // just like a thrown error.
                    if ("0".equals(tapeEntity.busCode)) {
                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        // The list is cleared only once the first page has arrived, so a refresh
                        // keeps the old items visible until new data replaces them.
                        if (mPageNum == 1) {
                            mDiaryLaceList.clear();
                        }

                        ArrayList<DiaryLaceItem> diaryLaceItemList = new ArrayList<>();
                        for (TapeEntity.TapeListBean item : tapeEntity.tapeList) {
                            // The comma split turns "a.png,b.png" into two entries, and the final
                            // argument 2 marks these items as tape.
                            Boolean isDownload =  Utils.hasDownload(item.dload);
                            diaryLaceItemList.add(new DiaryLaceItem(item.rid,"","",item.desc,item.img,item.rimg, "", "", "", item.atomImg.split(","),
                                    item.dload,"author","","","",isDownload,false,2));
                        }
                        // A short page means there is nothing more to load. With mPageSize 20, a
                        // page of 13 items disables load-more, while exactly 20 keeps it on, even
                        // if the next page comes back empty.
                        if (diaryLaceItemList.size() < mPageSize ) {
                            mRecyclerView.setLoadingMoreEnabled(false);
                        } else {
                            mRecyclerView.setLoadingMoreEnabled(true);
                        }
                        mDiaryLaceList.addAll(diaryLaceItemList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        onLoadFailure();
                    }
                }, throwable -> {
                    onLoadFailure();
                });
    }

    private void  getLaceData() {
        RetrofitHelper.getPPSServiceApi().getDiaryLace(mPageNum,mPageSize)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(laceEntity -> {
                                onRefreshComplete();
                                if ("0".equals(laceEntity.busCode)) {
                                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                                    if (mPageNum == 1) {
                                        mDiaryLaceList.clear();
                                    }

                                    ArrayList<DiaryLaceItem> diaryLaceItemList = new ArrayList<>();
                                    for (LaceEntity.LaceListBean item : laceEntity.laceList) {
                                        Boolean isDownload =  Utils.hasDownload(item.dload);
                                        // Built the same way as the tape items, but the final
                                        // argument 0 marks these items as lace.
                                        diaryLaceItemList.add(new DiaryLaceItem(item.rid,"","",item.desc,item.img,item.rimg, "", "", "", item.atomImg.split(","),
                                                item.dload,"author","","","",isDownload,false, 0));
                                    }
                                    if (diaryLaceItemList.size() < mPageSize ) {
                                        mRecyclerView.setLoadingMoreEnabled(false);
                                    } else {
                                        mRecyclerView.setLoadingMoreEnabled(true);
                                    }
                                    mDiaryLaceList.addAll(diaryLaceItemList);
                                    mAdapter.notifyDataSetChanged();

                                } else {
                                    onLoadFailure();
                                }

                            }, throwable -> {
                                onLoadFailure();
                            });
    }

    /**
     * Takes the file name from the URL path, so ".../files/rose.zip" gives "rose". It returns true
     * only when that name under Constants.PPS_SD_DOWNLOAD exists with nonzero length; a malformed
     * URL or any other exception yields false.
     */
    private boolean hasDownload(String dload) {
        boolean downloadFlag = false;
        try {
            String filename =  new File(new URL(dload).getFile()).getName().replace(".zip", "");
            String path = Constants.PPS_SD_DOWNLOAD + filename;
            if (new File(path).exists() && new File(path).length() > 0) {
                downloadFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadFlag;
    }

    private void onLoadFailure() {
        // Undoes the increment from onLoadMore so the next attempt requests the same page. For
        // example, a failure on page 3 returns mPageNum to 2, and the next load-more asks for page
        // 3 again.
        if (mPageNum > 1) {
            mPageNum--;
        }
        onRefreshComplete();
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
    }
    /**
     * Ends both the refresh and load-more indicators, because the handlers do not track which one
     * started the request.
     */
    private void onRefreshComplete() {
        mRecyclerView.refreshComplete();
        mRecyclerView.loadMoreComplete();
    }

    private void initUI(View view) {
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new PaintAdapter(getActivity(), mDiaryLaceList, mType);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the success handler clear the list before adding
                // items.
                mPageNum = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                mPageNum++;
                initData();
            }
        });
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.empty_layout);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
                // Set after the request is sent; the reply arrives later on the main thread, where
                // it either hides the layout or shows the network error.
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            }
        });
    }
}
