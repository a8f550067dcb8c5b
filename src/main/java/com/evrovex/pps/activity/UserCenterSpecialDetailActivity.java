/*
 * Shows one special passed in the "special_bean" intent extra: its cover, blurred background, name
 * and like count in a collapsing header, above a paged two-column grid of its works. init reads
 * the bean and binds the views, fills the header, builds the list and requests page 1; nothing is
 * requested when the bean is missing. Pull-to-refresh resets mPageNum to 1 and load-more raises it
 * before requestData runs. onLoadSuccess or onLoadFail then brings mListData and mPageNum in line
 * with the result. Tapping a work opens a dialog for it, and the header restyles the title and
 * back icon when the app bar collapses.
 */
package com.evrovex.pps.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.SpecialDetailAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.widget.SpacesItemRightBottom;
import com.evrovex.pps.widget.UserCenterSelectTemplateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * 专题详情
 */
public class UserCenterSpecialDetailActivity extends SwipeBaseActivity implements View.OnClickListener {

    /**
     * Special read from the intent; when the extra is missing it stays null, and setData and
     * requestData then do nothing.
     */
    private SpecialEntity.SetListBean mSpecialBean;
    private ImageView mSpecialImgIV;
    private TextView mSpecialNameTV;
    private TextView mSpecialPraiseTV;
    private ImageView mTopBgIV;
    private XRecyclerView mRecyclerView;
    /**
     * Page to request next, starting at 1; onLoadSuccess and onLoadFail keep it in step with
     * mListData.
     */
    private int mPageNum = 1;
    /**
     * Works requested per page; it is also the divisor when onLoadFail recomputes the page from
     * the list size.
     */
    private int mPageSize = 10;
    private SpecialDetailAdapter mAdapter;
    /**
     * All works loaded so far, across pages; the adapter is given this same list.
     */
    private List<SpecialDetailEntity.MouldListBean> mListData = new ArrayList<>();

    private TextView mTitleName;
    private ImageView mBackIV;
    /**
     * Work whose dialog was opened most recently.
     */
    private SpecialDetailEntity.MouldListBean mSelectBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_center_special_detail;
    }

    /**
     * initUI must come first: it reads mSpecialBean and finds every view the later steps use.
     */
    public void init(Bundle savedInstanceState) {
        initUI();
        setData();
        initRecyclerView();
        requestData();
    }

    private void setData() {
        try {
            if (mSpecialBean != null) {
                ImageUtils.showSquare(this, mSpecialBean.coverimg, mSpecialImgIV);
                ImageUtils.showBlur(this, mSpecialBean.coverimg, mTopBgIV);
                mSpecialNameTV.setText(mSpecialBean.setname);
                // The like count is passed through NumberUtils.formatWan with the wan unit string,
                // then the 个喜欢 suffix is appended.
                mSpecialPraiseTV.setText(NumberUtils.formatWan(mSpecialBean.praisenum, getString(R.string.wan)) + "个喜欢");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initRecyclerView() {
        // Two columns, with an 18 dp gap converted to pixels for the item decoration.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.addItemDecoration(new SpacesItemRightBottom(DensityUtil.dip2px(18)));
        mAdapter = new SpecialDetailAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, so onLoadSuccess replaces the list instead of
                // appending to it.
                mPageNum = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the request, and onLoadFail lowers it again if
                // that page fails.
                mPageNum++;
                requestData();
            }
        });

        mAdapter.setOnItemClickListener(new SpecialDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    // The position indexes mListData, the same list the adapter was given.
                    mSelectBean = mListData.get(position);
                    UserCenterSelectTemplateDialog dialog = new UserCenterSelectTemplateDialog(UserCenterSpecialDetailActivity.this, mSelectBean);
                    // The dialog changes mSelectBean in place; the list is redrawn from it.
                    dialog.setOnPraiseListener(isPraise -> mAdapter.notifyDataSetChanged());
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestData() {
        try {
            if (mSpecialBean != null) {
                Map<String, String> params = new HashMap<>();
                // The request carries the special's id, the 1-based page number and the page size,
                // all as strings.
                params.put("setid", mSpecialBean.setid);
                params.put("page", "" + mPageNum);
                params.put("count", "" + mPageSize);
                mSubList.add(RetrofitHelper.getSpecialApi().getSpecialDetailList(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<SpecialDetailEntity>() {
                            @Override
                            public void call(SpecialDetailEntity specialDetailEntity) {
                                // Both indicators are stopped, because the request may have come
                                // from either a refresh or a load-more.
                                mRecyclerView.refreshComplete();
                                mRecyclerView.loadMoreComplete();
                                onLoadSuccess(specialDetailEntity);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mRecyclerView.refreshComplete();
                                mRecyclerView.loadMoreComplete();
                                throwable.printStackTrace();
                                // Any throwable is treated as a network failure: a no-network
                                // toast is shown, then the page number is rolled back.
                                CustomToask.showNoNetworkToast();
                                onLoadFail();
                            }
                        }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadSuccess(SpecialDetailEntity specialDetailEntity) {
        if (TextUtils.equals("0", specialDetailEntity.busCode)) {
            // When isEmptyCollection reports no works, mListData and the adapter are left as they
            // are.
            if (!CommonUtils.isEmptyCollection(specialDetailEntity.mouldList)) {
                // Page 1 replaces what was shown, and later pages append; for example, page 2 with
                // 10 works grows the list from 10 to 20.
                if (mPageNum == 1) {
                    mListData.clear();
                }
                mListData.addAll(specialDetailEntity.mouldList);
                mAdapter.setDataList(mListData);
            }
        } else {
            // A non-zero busCode counts as a failed page before its message is shown.
            onLoadFail();
            CustomToask.showToast(specialDetailEntity.busMsg);
        }
    }

    /**
     * Never lowers the page number below 1. A failed refresh keeps the works shown, so paging
     * goes on after their pages.
     */
    private void onLoadFail() {
        // A failed load-more undoes its increment; for example, a failed page 3 sets mPageNum back
        // to 2.
        if (mPageNum > 1) {
            mPageNum--;
        } else if (!mListData.isEmpty()) {
            // Rounds the list size up to whole pages: 25 works with a page size of 10 give (25 +
            // 9) / 10 = 3, so the next load-more asks for page 4.
            mPageNum = (mListData.size() + mPageSize - 1) / mPageSize;
        }
    }

    private void initUI() {
        try {
            // A value of another type makes this cast throw, and the exception is caught and
            // printed below.
            mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special_bean");
            mBackIV = (ImageView) findViewById(R.id.iv_title_bar_left);
            mTopBgIV = (ImageView) findViewById(R.id.iv_bg);
            mTitleName = (TextView) findViewById(R.id.mTitleName);

            mSpecialImgIV = (ImageView) findViewById(R.id.iv_special_img);
            mSpecialNameTV = (TextView) findViewById(R.id.tv_special_name);
            mSpecialPraiseTV = (TextView) findViewById(R.id.tv_special_praise);
            mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);

            // This activity handles the back icon's clicks in onClick.
            mBackIV.setOnClickListener(this);

            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.smooth_app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // When the app bar is fully collapsed, the title turns bold and the icon
                    // becomes arrow_left_bloack_bold; otherwise the title uses the default face
                    // and the icon is back_round.
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        mTitleName.setTypeface(Typeface.DEFAULT_BOLD);
                        mBackIV.setImageResource(R.mipmap.arrow_left_bloack_bold);
                    } else {
                        mTitleName.setTypeface(Typeface.DEFAULT);
                        mBackIV.setImageResource(R.mipmap.back_round);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back icon finishes the screen; clicks from other ids are ignored.
        if (id == R.id.iv_title_bar_left) {
            finish();

        }
    }

}
