/*
 * A user profile screen that shows the signed-in user's avatar and name in a collapsing header and
 * lists their saved templates in a two-column staggered grid, loaded from the server page by page.
 * init runs initView, which wires the clicks, builds the list in initRecyclerView before
 * initLoginState uses the adapter, and then sets up the header listener; initRxBus then subscribes
 * to login and template-saved events. loadData asks for page `page` with `count` items, and
 * onLoadSuccess or onLoadFail updates mDatas, the adapter and the empty layout. Full reloads set
 * page to 1, while load-more increments it. Tapping an item opens a TemplateDialog, from which the
 * template can be used or deleted. startOrStopCurWebpAnim starts or stops the animated images of
 * visible cells around scrolling, dialogs and pause/resume.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.NetUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.activity.UserInfoActivity;
import com.evrovex.library.usercenter.event.LoginEvent;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.TemplateAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.utils.rx.SaveTemplateEvent;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.pps.widget.EmptyLayout;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;
import com.evrovex.pps.widget.TemplateDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

/**
 * The list state is mDatas plus the page counter: addItem and the retry click set page to 1 before
 * loadData, so onLoadSuccess replaces the list instead of appending to it.
 */
public class UserCenterActivity extends SwipeBaseActivity {
    private EmptyLayout mEmptyLayout;
    private XRecyclerView mRecyclerView;
    private ImageView mSetting;
    private ImageView mBack;
    private ImageView mImageBg;
    private ImageView mAvatar;
    private TextView mNickText;
    private Button mLoginBtn;
    private AppBarLayout mAppBar;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private TemplateAdapter mAdapter;
    StaggeredGridLayoutManager layoutManager;
    /**
     * Holds the most recently opened item dialog; its own callbacks dismiss it through this field.
     */
    TemplateDialog templateDialog;

    /**
     * Passed to TemplateAdapter in initRecyclerView; each change made to it in this class is
     * followed by an adapter notify call.
     */
    ArrayList<TemplateListEntity.DataBean> mDatas = new ArrayList<>();

    /**
     * True while an item dialog is open, so a quick second tap cannot open another one; only the
     * dialog's dismiss listener sets it back to false.
     */
    boolean mIsShow = false;
    private float mHeadImgScale;
    private float mTitleScale;
    private float mSelfHeight = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_center;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        hideStatusBar();
        // The views and adapter must exist before the event subscriptions, because both event
        // handlers touch mAdapter and the empty layout.
        initView();
        initRxBus();
    }

    private void initRxBus() {
        // Any login or logout re-runs initLoginState on the main thread, which either reloads or
        // empties the list; errors are ignored, and bindToLifecycle ends the subscription with the
        // activity.
        RxBus.getInstance()
                .toObserverable(LoginEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<LoginEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(LoginEvent loginEvent) {
                        initLoginState();
                    }
                });

        // The event's payload is not read; every save simply triggers a reload from the first page
        // through addItem.
        RxBus.getInstance()
                .toObserverable(SaveTemplateEvent.class)
                .compose(this.<SaveTemplateEvent>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saveTemplateEvent -> addItem(saveTemplateEvent));
    }

    /**
     * Resets paging and starts an asynchronous reload; the new items replace the list only later,
     * when onLoadSuccess runs with page 1.
     */
    final void addItem(SaveTemplateEvent saveTemplateEvent) {
        page = 1;
        loadData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * When logged out, shows the login prompt and sends no request. A reply counts as success only
     * when busCode equals the string "0"; any other code, or a thrown error, goes to onLoadFail.
     */
    private void loadData() {
        boolean hasLogin = AccountUtils.hasLogin();
        if (!hasLogin) {
            mEmptyLayout.setErrorType(EmptyLayout.NO_LOGIN);
            return;
        }
        RetrofitHelper.getPPSServiceApi().getUserList(page, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(templateListEntity -> {
                            if ("0".equals(templateListEntity.busCode)) {
                                onLoadSuccess(templateListEntity.mouldList);
                            } else {
                                onLoadFail();
                            }
                        },
                        throwable -> onLoadFail()
                );
    }

    /**
     * Runs on the main thread. loadMoreComplete is called first, so the footer spinner stops even
     * when the page comes back empty.
     */
    private void onLoadSuccess(List<TemplateListEntity.DataBean> mouldList) {
        mRecyclerView.loadMoreComplete();
        // Worked example: with count 10, a reply of 10 items keeps load-more on, while 4 or 0
        // items is taken as the last page and turns it off.
        if (mouldList.size() < count) {//设置是否可以加载更多
            mRecyclerView.setLoadingMoreEnabled(false);
        } else {
            mRecyclerView.setLoadingMoreEnabled(true);
        }
        if (CollectionUtils.isNotEmpty(mouldList)) {
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);

            // The old size is read before any clearing; it only serves to announce a later page.
            int position = mDatas.size();
            // Page 1 replaces the list, announced as a change of the whole list; later pages
            // append to it.
            if (page == 1) {
                mDatas.clear();
            }
            mDatas.addAll(mouldList);
            if (page == 1) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyItemRangeInserted(position, mouldList.size());
            }
        } else if (CollectionUtils.isEmpty(mDatas)) {
            // Reached only when the reply is empty and nothing is held yet. An empty later page
            // therefore leaves the items already shown as they are.
            mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
            mEmptyLayout.setVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
            mEmptyLayout.setNoDataContent("您还没有作品哦");
        }
    }

    /**
     * Undoes the increment from onLoadMore so the same page is asked for again. For example, a
     * failure on page 3 leaves page at 2, and the next scroll requests 3 again. Page 1 is never
     * lowered.
     */
    private void onLoadFail() {
        if (page > 1) {
            page--;
        }
        mRecyclerView.loadMoreComplete();
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
    }

    /**
     * initRecyclerView must run before initLoginState, because the logged-out branch notifies
     * mAdapter and the logged-in branch can deliver results into it.
     */
    private void initView() {
        mAppBar = (AppBarLayout) findViewById(R.id.user_app_bar_layout);
        mAvatar = (ImageView) findViewById(R.id.user_avatar);
        mNickText = (TextView) findViewById(R.id.user_nick);
        mSetting = (ImageView) findViewById(R.id.user_setting);
        mBack = (ImageView) findViewById(R.id.user_back);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        mImageBg = (ImageView) findViewById(R.id.user_bg_image);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.user_recycler_view);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        //加载失败重试
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry always restarts from the first page, so a failure on a later page
                // reloads the whole list.
                page = 1;
                loadData();
            }
        });
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasLogin = AccountUtils.hasLogin();
                if (hasLogin) {
                    startActivity(new Intent(UserCenterActivity.this, UserInfoActivity.class));
                } else {
                    startActivity(new Intent(UserCenterActivity.this, LoginActivity.class));
                }
            }
        });
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserCenterActivity.this, LoginActivity.class));
            }
        });

        initRecyclerView();
        initLoginState();
        initAnim();
    }

    /**
     * Logged in, it shows the name and avatar and loads data. Logged out, it shows the login
     * button, re-expands the header and empties the list, so the previous account's works
     * disappear.
     */
    private void initLoginState() {
        boolean hasLogin = AccountUtils.hasLogin();
        if (hasLogin) {
            mLoginBtn.setVisibility(View.GONE);
            mNickText.setVisibility(View.VISIBLE);
            ImageUtils.showAvatar(this, AccountUtils.getUserAvatar(), mAvatar, R.mipmap.default_avatar);
            mNickText.setText(AccountUtils.getUserName());
            mCollapsingToolbarLayout.setExpandedTitleGravity(Gravity.CENTER);
            mCollapsingToolbarLayout.setTitle(AccountUtils.getUserName());
            loadData();
        } else {
            mNickText.setVisibility(View.GONE);
            mLoginBtn.setVisibility(View.VISIBLE);
            ImageUtils.showAvatar(this, AccountUtils.getUserAvatar(), mAvatar, R.mipmap.default_avatar);
            mAppBar.setExpanded(true);
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
            mEmptyLayout.setErrorType(EmptyLayout.NO_LOGIN);
        }
    }

    /**
     * The dark icons are used only when the bar is fully collapsed, that is, when |verticalOffset|
     * equals getTotalScrollRange(). With a range of 300 px, offsets 0 to -299 give white icons and
     * -300 gives dark ones.
     */
    private void initAnim() {
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalScrollRange = mAppBar.getTotalScrollRange();
                if (Math.abs(verticalOffset) == totalScrollRange) {
                    mBack.setImageResource(R.mipmap.user_back);
                    mSetting.setImageResource(R.mipmap.pps_setting);
                } else {
                    mBack.setImageResource(R.mipmap.user_back_white);
                    mSetting.setImageResource(R.mipmap.pps_setting_white);
                }
            }
        });
    }

    /**
     * Sets up two columns with 12 dp spacing and turns pull-to-refresh off. Load-more stays off
     * until onLoadSuccess sees a full page.
     */
    private void initRecyclerView() {
        mAdapter = new TemplateAdapter(this, mDatas);
        layoutManager = new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new StaggeredItemDecoration(DensityUtil.dip2px(12), 2));
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setPullRefreshEnabled(false);

        mAdapter.setOnItemClickListener(new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (!mIsShow) {
                    mIsShow = true;
                    // The dialog receives the tapped item. The callbacks below capture this
                    // position, so a later deletion uses the index from the moment of the tap.
                    templateDialog = new TemplateDialog(UserCenterActivity.this, mDatas.get(position), true);
                    layoutManager.findViewByPosition(position);
                    templateDialog.setClicklistener(new TemplateDialog.ClickListenerInterface() {
                        @Override
                        public void close() {
                            templateDialog.dismiss();
                        }

                        @Override
                        public void useTemplate(TemplateListEntity.DataBean bean) {
                            // Shows a pending dialog while the template content is fetched. It
                            // opens ChooseMultiImgActivity and closes the item dialog only when
                            // busCode is "0" and content is non-empty; any other reply closes just
                            // the pending dialog and leaves the item dialog open.
                            final AlertDialog dialog = DialogShower.showPending(UserCenterActivity.this, getString(R.string.loading_template));
                            RetrofitHelper.getPPSServiceApi()
                                    .getTemplateData(bean.mid)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(bindToLifecycle())
                                    .subscribe(templateContentEntity -> {
                                        // The statistic is reported for every reply that arrives,
                                        // before the busCode check.
                                        StatisticsUtils.report("pps_tp", bean.mid, bean.desc);
                                        if ("0".equals(templateContentEntity.busCode) && !TextUtils.isEmpty(templateContentEntity.content)) {
                                            Intent intent = new Intent(UserCenterActivity.this, ChooseMultiImgActivity.class);
                                            intent.putExtra("rate", bean.rate);
                                            intent.putExtra("content", templateContentEntity.content);
                                            startActivity(intent);
                                            templateDialog.dismiss();
                                        }
                                        dialog.dismiss();
                                    }, throwable -> {
                                        dialog.dismiss();
                                        CustomToask.showToast("操作异常，请重试");
                                        throwable.printStackTrace();
                                    });
                        }

                        @Override
                        public void deleteTemplate(TemplateListEntity.DataBean bean) {
                            // Dismissing first runs the dismiss listener, which clears mIsShow and
                            // restarts the animations before the confirmation is shown.
                            templateDialog.dismiss();
                            ConfirmDialog confirmDialog = new ConfirmDialog(UserCenterActivity.this,
                                    getString(R.string.confirm_delete_tip), getString(R.string.cancel), getString(R.string.confirm));
                            confirmDialog.show();
                            confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                                @Override
                                public void doConfirm() {
                                    deleteTemplete(position);
                                    confirmDialog.dismiss();
                                }

                                @Override
                                public void doCancel() {
                                    confirmDialog.dismiss();
                                }
                            });
                        }
                    });
                    templateDialog.show();
                    // Animations in the visible cells are stopped while the dialog covers the
                    // grid. The dismiss listener restarts them and clears mIsShow however the
                    // dialog closes.
                    startOrStopCurWebpAnim(false);
                    templateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            startOrStopCurWebpAnim(true);
                            mIsShow = false;
                        }
                    });
                }
            }
        });
        mRecyclerView.setRefreshProgressStyle(4);
        mRecyclerView.setLoadingMoreEnabled(false);

        //设置加载更多监听
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before loading; onLoadFail steps it back if the request
                // fails.
                page += 1;
                loadData();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While the finger drags or the list settles, Fresco loading is paused and the
                // visible animations are stopped. Both resume once the list is idle, so image
                // decoding does not compete with scrolling.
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

    /**
     * With a network available, it sends the delete request and removes the item locally at once,
     * without waiting for the reply; deleteOnline only reports the outcome. The bean is read
     * before the removal, because remove shifts the later items down.
     */
    final void deleteTemplete(int position) {
        if (!NetUtils.isNetworkAvailable()) {
            CustomToask.showToast("");
        } else {
            deleteOnline(mDatas.get(position));
            mDatas.remove(position);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A busCode of "0" shows a success toast. Other codes and thrown errors show the retry
     * message.
     */
    private void deleteOnline(TemplateListEntity.DataBean bean) {
        RetrofitHelper.getPPSServiceApi()
                .deleteWork(bean.mid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(commonEntity -> {
                    if ("0".equals(commonEntity.busCode)) {
                        CustomToask.showToast("删除成功");
                    } else {
                        CustomToask.showToast("操作异常，请重试");
                    }
                }, throwable -> {
                    CustomToask.showToast("操作异常，请重试");
                    throwable.printStackTrace();
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Visible animations stop while the activity is in the background; onResume starts them
        // again.
        startOrStopCurWebpAnim(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        startOrStopCurWebpAnim(true);
    }

    /**
     * Walks the layout manager's attached children, maps each one to its adapter position and view
     * holder, and starts or stops the Animatable of each TemplateAdapter cell's image controller.
     * Holders of other types are skipped. Any exception, such as one from a cell with no
     * controller yet, is only printed.
     */
    public void startOrStopCurWebpAnim(boolean anim) {
        try {
            // Returns early if the list view has not been found yet.
            if (null == mRecyclerView)
                return;

            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager linearLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int childCount = linearLayoutManager.getChildCount();
                if (linearLayoutManager.getChildCount() > 0) {
                    for (int i = 0; i < childCount; i++) {
                        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mRecyclerView.getChildAdapterPosition(linearLayoutManager.getChildAt(i)));
                        if (viewHolder instanceof TemplateAdapter.ViewHolder) {

                            Animatable animatable = ((TemplateAdapter.ViewHolder) viewHolder).pic.getController().getAnimatable();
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
