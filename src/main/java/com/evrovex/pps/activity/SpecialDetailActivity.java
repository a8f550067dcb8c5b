/*
 * An Android screen for one special (a collection of the user's templates): a header with its
 * cover, blurred background, name and like count, and below it a paged two-column grid of its
 * templates loaded from the server. Tapping a template stores it in mSelectBean and opens an
 * options dialog whose edit, delete and shift callbacks all act on that stored template, and
 * afterwards each clears it or leaves it set. The special itself arrives as the "special_bean"
 * extra and is kept in mSpecialBean, which headers, requests and outgoing intents read. RxBus
 * events from other screens update the header, reload the grid or refresh the list of shift
 * targets, and outgoing events announce deletes and shifts.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.network.entity.CommonEntity;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NumberUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.dialog.DialogHint;
import com.evrovex.library.usercenter.network.entity.EmptyEntity;
import com.evrovex.library.usercenter.utils.PopupWindowSelectPicUtils;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.SpecialDetailAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialDetailEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.network.entity.TemplateContentEntity;
import com.evrovex.pps.utils.rx.CreateTemplateEvent;
import com.evrovex.pps.utils.rx.DeleteTemplateEvent;
import com.evrovex.pps.utils.rx.PublishTrendsEvent;
import com.evrovex.pps.utils.rx.ShiftTemplateEvent;
import com.evrovex.pps.utils.rx.SpecialCreateEvent;
import com.evrovex.pps.utils.rx.SpecialDeleteEvent;
import com.evrovex.pps.utils.rx.SpecialEditEvent;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.pps.widget.DialogTemplateShift;
import com.evrovex.pps.widget.HomeAddWindow;
import com.evrovex.pps.widget.SelectTemplateDialog;
import com.evrovex.pps.widget.SpacesItemRightBottom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class SpecialDetailActivity extends SwipeBaseActivity implements View.OnClickListener {
    private ImageView mBackIV;
    private XRecyclerView mRecyclerView;
    private ImageView mMoreIV;
    private ImageView mTopBgIV;
    private TextView mTitleName;
    private SpecialDetailAdapter mAdapter;
    /**
     * The special being shown; read from the intent in initUI and replaced when a SpecialEditEvent
     * arrives, so request bodies always carry its latest setid.
     */
    private SpecialEntity.SetListBean mSpecialBean;
    private View mBackgroundV;
    private ImageView mSpecialImgIV;
    private TextView mSpecialNameTV;
    private TextView mSpecialPraiseTV;
    /**
     * Accumulated templates across all loaded pages; the adapter is handed this same list after
     * every change, and positions from item clicks index into it.
     */
    private List<SpecialDetailEntity.MouldListBean> mListData;
    /**
     * Template chosen by the last item click; edit, delete and shift read its mid, and a
     * successful delete or shift removes it from mListData and resets it to null.
     */
    private SpecialDetailEntity.MouldListBean mSelectBean;
    private ImageView mAddWorksIV;
    /**
     * Cached shift targets: the user's specials minus the one shown here, filled by
     * requestSpecialList and reused for later shifts.
     */
    private List<SpecialEntity.SetListBean> mSpecialList = new ArrayList<>();
    /**
     * 1-based page sent as "page"; reset by refresh, advanced by load-more, rolled back by
     * onLoadFail.
     */
    private int mPageNum = 1;
    private int mPageSize = 10;

    public SpecialDetailActivity() {
        this.mListData = new ArrayList<>();
    }

    public int getLayoutId() {
        return R.layout.activity_special_detail;
    }

    public void init(final Bundle savedInstanceState) {
        // initUI has to run first because it reads mSpecialBean from the intent and binds every
        // view; setData and requestData do nothing while mSpecialBean is null, and requestData's
        // callbacks need the recycler view and adapter set up by initRecyclerView.
        this.initUI();
        this.setData();
        this.initRecyclerView();
        this.requestData();
        this.initRxBus();
    }

    private void setData() {
        try {
            if (mSpecialBean != null) {
                ImageUtils.showSquare(this, mSpecialBean.coverimg, mSpecialImgIV);
                ImageUtils.showBlur(this, mSpecialBean.coverimg, mTopBgIV);
                mSpecialNameTV.setText(mSpecialBean.setname);
                // formatWan shortens the praise count using the R.string.wan unit, and a fixed
                // suffix is appended to form the like label.
                mSpecialPraiseTV.setText(NumberUtils.formatWan(mSpecialBean.praisenum, getString(R.string.wan)) + "个喜欢");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRxBus() {
        // An edit only changes the special's cover and name, so the header is redrawn from the new
        // bean without reloading the templates.
        mSubList.add(RxBus.getInstance().toObserverable(SpecialEditEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(specialEditEvent -> {
            mSpecialBean = specialEditEvent.setBean;
            setData();
        }));
        // refresh() takes the pull-to-refresh path, which resets to page 1 and replaces the list
        // so the new template appears.
        mSubList.add(RxBus.getInstance().toObserverable(CreateTemplateEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(createTemplateEvent -> mRecyclerView.refresh()));
        mSubList.add(RxBus.getInstance().toObserverable(SpecialCreateEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(specialCreateEvent -> {
            // A newly created special must become a possible shift target, so the cached list is
            // fetched again.
            requestSpecialList();
        }));
        mSubList.add(RxBus.getInstance().toObserverable(PublishTrendsEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(publishTrendsEvent -> {
            mRecyclerView.refresh();
        }));
    }

    private void initRecyclerView() {
        // Two-column grid with 18dp spacing converted to pixels for the item decoration.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.addItemDecoration(new SpacesItemRightBottom(DensityUtil.dip2px(18)));
        mAdapter = new SpecialDetailAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes onLoadSuccess clear mListData before adding, so refreshed results
                // replace rather than append.
                mPageNum = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; if it fails, onLoadFail steps it back.
                mPageNum++;
                requestData();
            }
        });
        mAdapter.setOnItemClickListener(position -> {
            try {
                // An out-of-range position throws here and is swallowed by the catch, so no dialog
                // appears.
                mSelectBean = mListData.get(position);
                SelectTemplateDialog dialog = new SelectTemplateDialog(this, mSelectBean);
                dialog.setClickListener(new SelectTemplateDialog.ClickListenerInterface() {
                    @Override
                    public void edit() {
                        editTemplate(dialog);
                    }

                    @Override
                    public void delete() {
                        deleteTemplate(dialog);
                    }

                    @Override
                    public void shift() {
                        // Shift closes the options dialog at once, whereas edit and delete close
                        // it from their request callbacks.
                        dialog.dismiss();
                        shiftTemplate();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    final void shiftTemplate() {
        // The first shift fetches the targets, and requestSpecialList then calls showShiftDialog
        // itself; later shifts reuse the cache.
        if (CommonUtils.isEmptyCollection(mSpecialList)) {
            requestSpecialList();
        } else {
            showShiftDialog();
        }
    }

    private void showShiftDialog() {
        DialogTemplateShift shiftDialog = new DialogTemplateShift(this, mSpecialList);
        // Confirming passes the chosen target special and the dialog to shiftRequest, which
        // dismisses the dialog only on success.
        shiftDialog.setConfirmListener(bean -> shiftRequest(bean, shiftDialog));
    }

    private void shiftRequest(SpecialEntity.SetListBean bean, DialogTemplateShift dialog) {
        Map<String, String> map = new HashMap<>();
        // Body: setid is the source special, mouldid the template moved, transid the target
        // special and setattr the target's ispublic value.
        map.put("setid", mSpecialBean.setid);
        map.put("mouldid", mSelectBean.mid);
        map.put("transid", bean.setid);
        map.put("setattr", bean.ispublic);
        mSubList.add(RetrofitHelper.getSpecialApi().shiftSpecial(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commonEntity -> {
                    // A busCode of "0" marks success in every response handler here; any other
                    // code shows the server's busMsg.
                    if (TextUtils.equals("0", commonEntity.busCode)) {
                        dialog.dismiss();
                        CustomToask.showToast(R.string.shift_success);
                        // The moved template is removed locally instead of reloading the page, and
                        // ShiftTemplateEvent lets other screens update.
                        mListData.remove(mSelectBean);
                        mAdapter.setDataList(mListData);
                        mSelectBean = null;
                        RxBus.getInstance().post(new ShiftTemplateEvent());
                    } else {
                        CustomToask.showToast(commonEntity.busMsg);
                    }
                }, throwable -> {
                    CustomToask.showNoNetworkToast();
                    throwable.printStackTrace();
                }));
    }

    private void requestSpecialList() {
        Map<String, String> map = new HashMap<>();
        // Asks for the specials owned by the signed-in user.
        map.put("queryuser", SPUtils.getUserId());
        mSubList.add(RetrofitHelper.getSpecialApi().getSpecialList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    if (TextUtils.equals("0", entity.busCode)) {
                        // An empty result changes nothing: the cache stays as it was and no dialog
                        // and no message appear.
                        if (!CommonUtils.isEmptyCollection(entity.setList)) {
                            mSpecialList.clear();
                            mSpecialList.addAll(entity.setList);
                            // The current special is removed before the dialog is built, so it is
                            // never offered as its own target.
                            deleteCurrSpecial();
                            showShiftDialog();
                        }
                    } else {
                        CustomToask.showToast(entity.busMsg);
                    }
                }, throwable -> {
                    CustomToask.showNoNetworkToast();
                    throwable.printStackTrace();
                }));
    }

    // The current special is not offered as a shift target
    private void deleteCurrSpecial() {
        try {
            if (mSpecialBean != null) {
                for (SpecialEntity.SetListBean bean : mSpecialList) {
                    if (TextUtils.equals(bean.setid, mSpecialBean.setid)) {
                        // The break is needed: continuing the for-each after remove would throw
                        // ConcurrentModificationException.
                        mSpecialList.remove(bean);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void deleteTemplate(SelectTemplateDialog dialog) {
        try {
            // The third DialogHint argument is the confirm callback that sends deleteWork for the
            // selected template; this request and editTemplate's are tied to the activity
            // lifecycle through bindToLifecycle rather than kept in mSubList.
            new DialogHint(this, getString(R.string.confirm_delete_tip), null, () -> RetrofitHelper.getPPSServiceApi().deleteWork(mSelectBean.mid).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(commonEntity -> {
                        // The options dialog closes on any server reply, success or not, but stays
                        // open after a network error.
                        dialog.dismiss();
                        if ("0".equals(commonEntity.busCode)) {
                            // A successful delete updates the grid locally and posts
                            // DeleteTemplateEvent for other screens.
                            mListData.remove(mSelectBean);
                            mAdapter.setDataList(mListData);
                            mSelectBean = null;
                            CustomToask.showToast(getString(R.string.delete_success));
                            RxBus.getInstance().post(new DeleteTemplateEvent());
                        } else {
                            CustomToask.showToast(commonEntity.busMsg);
                        }
                    }, throwable -> {
                        CustomToask.showToast("操作异常，请重试");
                        throwable.printStackTrace();
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void editTemplate(SelectTemplateDialog selectTemplateDialog) {
        try {
            // A pending dialog is shown for the duration of the request and dismissed on both the
            // success and the error path.
            final AlertDialog dialog = DialogShower.showPending(this);
            RetrofitHelper.getPPSServiceApi().getTemplateData(mSelectBean.mid).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(templateContentEntity -> {
                        // The statistics report runs before the busCode check, so failed replies
                        // are reported too.
                        StatisticsUtils.report("pps_tp", mSelectBean.mid, mSelectBean.desc);
                        if ("0".equals(templateContentEntity.busCode)) {
                            // Empty content means nothing is opened, yet the options dialog still
                            // closes because busCode was "0".
                            if(!TextUtils.isEmpty(templateContentEntity.content)) {
                                Intent intent = new Intent(SpecialDetailActivity.this, PuzzleActivity.class);
                                // PuzzleActivity receives the template's rate, its content string
                                // and the current special under "special_bean".
                                intent.putExtra("rate", mSelectBean.rate);
                                intent.putExtra("content", templateContentEntity.content);
                                intent.putExtra("special_bean", mSpecialBean);
                                startActivity(intent);
                            }
                            selectTemplateDialog.dismiss();
                        } else {
                            CustomToask.showToast(templateContentEntity.busMsg);
                        }
                        dialog.dismiss();
                    }, throwable -> {
                        dialog.dismiss();
                        CustomToask.showToast("操作异常，请重试");
                        throwable.printStackTrace();
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestData() {
        try {
            if (mSpecialBean != null) {
                Map<String, String> map = new HashMap<>();
                map.put("quser", SPUtils.getUserId());
                map.put("setid", mSpecialBean.setid);
                // Page and page size go as strings, e.g. page "2", count "10" asks for templates
                // 11 to 20.
                map.put("page", mPageNum + "");
                map.put("count", mPageSize + "");
                mSubList.add(RetrofitHelper.getSpecialApi().getSpecialDetailList(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(specialDetailEntity -> {
                            // One request path serves both refresh and load-more, so both
                            // indicators are stopped whichever started it.
                            mRecyclerView.refreshComplete();
                            mRecyclerView.loadMoreComplete();
                            onLoadSuccess(specialDetailEntity);
                        }, throwable -> {
                            mRecyclerView.refreshComplete();
                            mRecyclerView.loadMoreComplete();
                            throwable.printStackTrace();
                            CustomToask.showNoNetworkToast();
                            onLoadFail();
                        }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadSuccess(SpecialDetailEntity entity) {
        if (TextUtils.equals("0", entity.busCode)) {
            // An empty page leaves the grid as it was; on page 1 the old items are not cleared.
            if (!CommonUtils.isEmptyCollection(entity.mouldList)) {
                if (mPageNum == 1) {
                    mListData.clear();
                }
                mListData.addAll(entity.mouldList);
                mAdapter.setDataList(mListData);
            }
        } else {
            // A non-zero busCode is handled like a network error, stepping the page back before
            // the server message is shown.
            onLoadFail();
            CustomToask.showToast(entity.busMsg);
        }
    }

    private void onLoadFail() {
        // Rolls back the page advanced by onLoadMore, so the next load-more asks for the same page
        // again. For example, if page 3 fails, mPageNum returns to 2 and the next load-more
        // requests 3. A failed refresh keeps the works shown, so paging goes on after their pages.
        if (mPageNum > 1) mPageNum--;
        else if (!mListData.isEmpty()) mPageNum = (mListData.size() + mPageSize - 1) / mPageSize;
    }

    private void initUI() {
        try {
            // The special arrives as a Serializable extra under "special_bean", the same key this
            // screen uses when opening AddSpecialActivity and PuzzleActivity.
            mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special_bean");
            mBackIV = (ImageView) findViewById(R.id.iv_title_bar_left);
            mMoreIV = (ImageView) findViewById(R.id.iv_more);
            mTopBgIV = (ImageView) findViewById(R.id.iv_bg);
            mTitleName = (TextView) findViewById(R.id.mTitleName);
            mSpecialImgIV = (ImageView) findViewById(R.id.iv_special_img);
            mSpecialNameTV = (TextView) findViewById(R.id.tv_special_name);
            mSpecialPraiseTV = (TextView) findViewById(R.id.tv_special_praise);
            mRecyclerView = (XRecyclerView) findViewById(R.id.mRecyclerView);
            mBackgroundV = findViewById(R.id.mBackgroundV);
            mAddWorksIV = (ImageView) findViewById(R.id.iv_add);
            mBackIV.setOnClickListener(this);
            mMoreIV.setOnClickListener(this);
            // Same view as mAddWorksIV, looked up again to attach the click listener.
            findViewById(R.id.iv_add).setOnClickListener(this);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.smooth_app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The bar counts as collapsed when it has scrolled its whole range, e.g. range
                    // 300 and offset -300; then bold title and bold icons are used, otherwise the
                    // round icons over the cover.
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        mTitleName.setTypeface(Typeface.DEFAULT_BOLD);
                        mBackIV.setImageResource(R.mipmap.arrow_left_bloack_bold);
                        mMoreIV.setImageResource(R.mipmap.more_bold);
                    } else {
                        mTitleName.setTypeface(Typeface.DEFAULT);
                        mBackIV.setImageResource(R.mipmap.back_round);
                        mMoreIV.setImageResource(R.mipmap.more_round);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_title_bar_left) {
            finish();
        } else if (i == R.id.iv_more) {
            this.showMorePopupWindow();
        } else if (i == R.id.iv_add) {
            addWorks();
        }
    }

    private void addWorks() {
        // The add button is hidden while the popup is open and shown again by the dismiss listener
        // set below.
        mAddWorksIV.setVisibility(View.GONE);
        HomeAddWindow homeAddWindow = new HomeAddWindow(this, mSpecialBean);
        // Gravity 80 is Gravity.BOTTOM, so the popup is placed at the bottom of the window,
        // anchored through the app bar's window.
        homeAddWindow.getPopupWindow().showAtLocation((View) this.findViewById(R.id.smooth_app_bar_layout), 80, 0, 0);
        homeAddWindow.getPopupWindow().setOnDismissListener(() -> mAddWorksIV.setVisibility(View.VISIBLE));
    }

    private void showMorePopupWindow() {
        // Two labels with two callbacks in the same order: edit opens AddSpecialActivity for this
        // special, delete goes through showDeleteDialog.
        PopupWindowSelectPicUtils.showPopupWindow(this,
                findViewById(R.id.smooth_app_bar_layout),
                mBackgroundV,
                getString(R.string.edit),
                getString(R.string.delete),
                () -> {
                    Intent intent = new Intent(SpecialDetailActivity.this, AddSpecialActivity.class);
                    intent.putExtra("special_bean", mSpecialBean);
                    startActivity(intent);
                },
                () -> {
                    showDeleteDialog();
                });
    }

    private void showDeleteDialog() {
        // A special with isdefault "1" is refused locally and no request is sent.
        if (TextUtils.equals("1", mSpecialBean.isdefault)) {
            CustomToask.showToast("默认专辑不可删除");
        } else {
            // Confirming the hint dialog runs the delete request; cancelling sends nothing.
            new DialogHint(this, getString(R.string.delete_special_tips), null, () -> {
                deleteSpecialRequest();
            });
        }
    }

    private void deleteSpecialRequest() {
        try {
            Map<String, String> map = new HashMap<>();
            // Body names the user as "u" and the special by setid.
            map.put("u", SPUtils.getUserId());
            map.put("setid", mSpecialBean.setid);
            mSubList.add(RetrofitHelper.getSpecialApi().deleteSpecial(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(commonEntity -> {
                        if (TextUtils.equals("0", commonEntity.busCode)) {
                            CustomToask.showToast(R.string.delete_success);
                            // On success other screens are told through SpecialDeleteEvent and
                            // this screen closes, since its special no longer exists.
                            RxBus.getInstance().post(new SpecialDeleteEvent());
                            finish();
                        } else {
                            CustomToask.showToast(commonEntity.busMsg);
                        }

                    }, throwable -> {
                        // A network error is only printed; no message is shown and the screen
                        // stays open.
                        throwable.printStackTrace();
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
