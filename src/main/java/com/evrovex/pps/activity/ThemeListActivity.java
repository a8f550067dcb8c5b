/*
 * Lists the topics of one album type: the "atype" extra, set through launch, picks which album is
 * requested, and the response supplies a header image, a collapsing title and the topic rows shown
 * in the RecyclerView. init binds the views, attaches an adapter over mDatas, then loads, so the
 * adapter exists before the response fills the shared list.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.AlbumListAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.AlbumDetailEntity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class ThemeListActivity extends SwipeBaseActivity {

    private AlbumListAdapter mAdapter;
    private List<AlbumDetailEntity.ThemeListBean> mDatas = new ArrayList<>();

    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView mImage;
    private ImageView mBack;
    private RecyclerView mRecyclerView;

    private String mType;

    /**
     * Entry point for callers; the type string goes to the request and to the adapter.
     */
    public static void launch(Context context, String atype) {
        Intent intent = new Intent(context, ThemeListActivity.class);
        intent.putExtra("atype", atype);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme_list2;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mType = getIntent().getStringExtra("atype");
        findViews();
        initView();
        // Runs last because onLoadSuccess writes into mDatas and notifies mAdapter, both set up in
        // initView.
        loadData();
    }

    private void loadData() {
        RetrofitHelper.getThemeApi().getAlbumDetail(page, count, mType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((AlbumDetailEntity albumDetailEntity) -> {//response
                    // Only busCode "0" updates the screen; other codes and errors leave it as laid
                    // out.
                    if ("0".equals(albumDetailEntity.busCode)) {
                        onLoadSuccess(albumDetailEntity);
                    }
                }, throwable -> {//error

                });

    }

    private void onLoadSuccess(AlbumDetailEntity albumBean) {
        // The header image is set on every "0" response, even one with an empty topic list.
        ImageUtils.showHorizontal(this, albumBean.img,mImage);

        // Title and rows are applied only when the list has items, and the rows are appended to
        // mDatas rather than replacing it.
        if(CollectionUtils.isNotEmpty(albumBean.themeList)) {
            mCollapsingToolbarLayout.setTitle(albumBean.desc);
            mDatas.addAll(albumBean.themeList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is given mDatas itself, so a later addAll followed by notifyDataSetChanged
        // is what updates the rows.
        mAdapter = new AlbumListAdapter(this, mDatas, mType);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void findViews() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.user_app_bar_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mImage = (ImageView) findViewById(R.id.theme_image);
        mBack = (ImageView) findViewById(R.id.theme_back);
        mRecyclerView = (RecyclerView) findViewById(R.id.theme_list);
    }
}
