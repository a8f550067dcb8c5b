/*
 * Shows one theme, chosen by the "themeid" and "type" extras, as a collapsing header over a
 * scrolling grid, and opens a template dialog when an item is tapped. init reads the extras, binds
 * views, builds the list for the type, then starts loading. The detail request fills the header
 * and share fields, and only then requests the item list, whose results are appended to the mDatas
 * list shared by whichever adapter was built. A share button is hidden and shown with scroll
 * direction, and WebP animations in visible template cells stop during scrolling, pause and open
 * dialogs.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.TemplateAdapter;
import com.evrovex.pps.adapter.ThemeStickerAdapter;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.network.entity.ThemeDetailEntity;
import com.evrovex.pps.network.entity.ThemeListEntity;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.pps.widget.MyStaggeredGridLayoutManager;
import com.evrovex.pps.widget.StaggeredItemDecoration;
import com.evrovex.pps.widget.StickerItemDecoration;
import com.evrovex.pps.widget.TemplateDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class ThemeActivity extends SwipeBaseActivity {

    /**
     * Starts at 2 and is set to 3 in sticker mode, so it also tells onLoadListSuccess which
     * adapter to notify.
     */
    private int mSpanCount = 2;
    private StaggeredGridLayoutManager layoutManager;

    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;

    private ImageView mBgImage;

    private TextView mThemeCount;
    private TextView mReadCount;

    /**
     * Both are read from the launching intent in init; mThemeId keys every request and the share
     * link, and mType equal to "mould" selects the template grid, with any other value giving the
     * sticker grid.
     */
    private String mThemeId;
    private String mType;

    private android.support.v7.widget.Toolbar mToolbar;
    private ImageView mThemeBack;
    private ImageView mThemeMore;
    private RecyclerView mThemeList;
    private TemplateAdapter mAdapter;
    private ThemeStickerAdapter mStickerAdapter;
    ArrayList<TemplateListEntity.DataBean> mDatas = new ArrayList<>();
    private ImageView mBtnShare;
    TemplateDialog templateDialog;
    /**
     * Blocks a second template dialog while one is showing; it is set in onItemClick and cleared
     * only by the dialog's dismiss listener.
     */
    private boolean mIsShow = false;
    /**
     * The three share fields stay null until the theme detail arrives in onLoadSuccess, and share
     * reads them from there.
     */
    String mShareTitle;
    String mShareContent;
    String mShareImage;

    /**
     * Platforms offered in the share panel, in display order.
     */
    private SHARE_MEDIA[] shareList = {
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QZONE,
            SHARE_MEDIA.QQ
    };



    @Override
    public int getLayoutId() {
        return R.layout.activity_theme2;
    }

    /**
     * Order matters: the extras must be read before initView picks a layout by mType, and views
     * must be bound before initView or loadData touches them.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        mThemeId = getIntent().getStringExtra("themeid");
        mType = getIntent().getStringExtra("type");
        findViews();
        initView();
        loadData();
    }

    /**
     * Fetches the detail on the io scheduler and handles the result on the main thread; errors are
     * swallowed and a busCode other than "0" is ignored, so in either case the header stays empty
     * and the item list is never requested.
     */
    private void loadData() {
        RetrofitHelper.getThemeApi()
                .getThemeDetail(mThemeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(themeDetailEntity -> {
                    if ("0".equals(themeDetailEntity.busCode)) {
                        onLoadSuccess(themeDetailEntity.theme);
                    }
                }, throwable -> {
                });
    }

    /**
     * Fills the header from the detail, keeps the title, subtitle and image for sharing, then
     * chains the list request, so the list only loads after a successful detail.
     */
    private void onLoadSuccess(ThemeDetailEntity.ThemeBean entity) {

        ImageUtils.showHorizontal(ThemeActivity.this, entity.img, mBgImage);
        // The count label's suffix depends on the mode, using the same "mould" test as initView.
        if ("mould".equals(mType)) {
            mThemeCount.setText(entity.resNum + "个模板");
        } else {
            mThemeCount.setText(entity.resNum + "个素材");
        }
        mShareTitle =  entity.title;
        mShareContent =   entity.sub;
        mShareImage =  entity.img;

        mCollapsingToolbarLayout.setTitle(entity.title);
        mReadCount.setText("阅读:" + entity.clickNum);
        loadThemeList();
        // The share button is made visible only when an image URL exists, since that URL becomes
        // the share thumbnail.
        if (!TextUtils.isEmpty(mShareImage)){
            mBtnShare.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Requests the theme's items with the page and count values; a non-"0" busCode or an error
     * leaves the grid as it is.
     */
    private void loadThemeList() {
        RetrofitHelper.getThemeApi()
                .getThemeList(mThemeId, page, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(themeListEntity -> {
                    if ("0".equals(themeListEntity.busCode)) {
                        onLoadListSuccess(themeListEntity.resList);
                    }
                }, throwable -> {
                });
    }

    /**
     * Converts each returned item into a TemplateListEntity.DataBean carrying mid, img, rate, tips
     * and resImg, with the remaining fields empty, and appends it to mDatas; existing items are
     * kept, so results accumulate. A null or empty list changes nothing.
     */
    private void onLoadListSuccess(List<ThemeListEntity.ResListBean> mouldList) {

        if (CollectionUtils.isNotEmpty(mouldList)) {
            for (ThemeListEntity.ResListBean item : mouldList) {
                mDatas.add(new TemplateListEntity.DataBean(item.mid, "", item.img, "", item.rate, item.tips, "",item.resImg));
                // mSpanCount picks the live adapter: 2 means the template adapter built in "mould"
                // mode, 3 means the sticker adapter.
                if (mSpanCount == 2) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mStickerAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Builds one of two list setups from mType. Template mode uses a staggered two-column grid
     * with the scroll listener; sticker mode uses a fixed three-column GridLayoutManager without
     * it, so the share button never auto-hides there.
     */
    private void initView() {
        if ("mould".equals(mType)) {
            addScrollListener();
            mAdapter = new TemplateAdapter(this, mDatas, mSpanCount);
            mThemeList.setAdapter(mAdapter);
            layoutManager = new MyStaggeredGridLayoutManager(mSpanCount, StaggeredGridLayoutManager.VERTICAL);
            mThemeList.setLayoutManager(layoutManager);
            mThemeList.setItemAnimator(new DefaultItemAnimator());
            // Spacing is derived from the column count: with mSpanCount 2 this is dip2px(24 / 2),
            // that is 12 dp converted to pixels, using integer division.
            mThemeList.addItemDecoration(new StaggeredItemDecoration(DensityUtil.dip2px(24 / mSpanCount), mSpanCount));
            mSpanCount = 2;
        } else {
            mStickerAdapter = new ThemeStickerAdapter(this, mDatas);
            mThemeList.setLayoutManager(new GridLayoutManager(this, 3));
            mThemeList.addItemDecoration(new StickerItemDecoration(DensityUtil.dip2px(32), 3));
            mThemeList.setAdapter(mStickerAdapter);
            // Changing this to 3 is what makes onLoadListSuccess notify mStickerAdapter instead of
            // mAdapter.
            mSpanCount = 3;
        }
        mThemeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mThemeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemeListActivity.launch(ThemeActivity.this, mType);
            }
        });
        // Only one adapter exists per mode, so the null checks attach the click listener to
        // whichever one was built; both route to the same onItemClick.
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(new TemplateAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    onItemClick(position);
                }
            });
        }
        if (mStickerAdapter != null) {
            mStickerAdapter.setOnItemClickListener(new ThemeStickerAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    onItemClick(position);
                }
            });
        }
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
    }

    /**
     * Builds a web share whose link carries the theme id, with the stored title, subtitle and
     * image as thumbnail, logs an analytics event keyed by the title, then opens the share panel;
     * each outcome shows its own toast.
     */
    private void share() {

        UMImage umImage = new UMImage(this, mShareImage);

        String SHARE_TITLE = mShareTitle;
        String SHARE_CONTENT = mShareContent;
        String SHARE_URL = "http://share.example/pps/wantushare.html?thid=" + mThemeId;
        MobclickAgent.onEvent(ThemeActivity.this, "pps_theme_share", mShareTitle);

        UMWeb web = new UMWeb(SHARE_URL);
        web.setTitle(SHARE_TITLE);
        web.setThumb(umImage);
        web.setDescription(SHARE_CONTENT);

        new ShareAction(ThemeActivity.this)
                .setDisplayList(shareList)
                .withMedia(web)
                .setListenerList(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        CustomToask.showToast(getString(R.string.share_success));
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        CustomToask.showToast(getString(R.string.share_fail));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        CustomToask.showToast(getString(R.string.share_cancel));
                    }
                })
                .open();
    }

    /**
     * Attached only in template mode. Image loading is paused while the list is dragged or
     * settling and resumed when it stops, and WebP animations are stopped and restarted to match.
     */
    private void addScrollListener() {
        mThemeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int distance;
            private boolean visible = true;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // resume is called only when paused, so reaching idle without a prior drag
                        // does not resume needlessly.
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

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // toggle the share button once the scroll in one direction exceeds the touch slop
                if (distance < -ViewConfiguration.getTouchSlop() && !visible) {
                    showFab();
                    distance = 0;
                    visible = true;
                } else if (distance > ViewConfiguration.getTouchSlop() && visible) {
                    hideFab();
                    distance = 0;
                    visible = false;
                }
                // Only scrolling that would flip the current state is summed: down while visible
                // heads toward hiding, up while hidden heads toward showing. Because the threshold
                // check runs before the sum, a slop of 8 with two down scrolls of 5 gives 10 and
                // hides the button on the next onScrolled call.
                if ((dy > 0 && visible) || (dy < 0 && !visible)) {
                    distance += dy;
                }
            }
        });
    }

    /**
     * Shared by both hide and show animations in both API branches.
     */
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    private boolean mIsAnimatingOut = false;


    /**
     * Shrinks and fades the share button to zero, then sets it GONE when the animation ends; older
     * platforms play the fab_out resource over 200 ms instead.
     */
    private void hideFab() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewCompat.animate(mBtnShare).scaleX(0f).scaleY(0f).alpha(0f).setInterpolator(INTERPOLATOR).withLayer()
                    .setListener(new ViewPropertyAnimatorListener() {
                        public void onAnimationStart(View view) {
                            mIsAnimatingOut = true;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            mIsAnimatingOut = false;
                        }

                        // Setting GONE only at the end lets the shrink play visibly first.
                        public void onAnimationEnd(View view) {
                            mIsAnimatingOut = false;
                            view.setVisibility(View.GONE);
                        }
                    }).start();
        } else {
            Animation anim = AnimationUtils.loadAnimation(mBtnShare.getContext(), R.anim.fab_out);
            anim.setInterpolator(INTERPOLATOR);
            anim.setDuration(200L);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    mIsAnimatingOut = true;
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mIsAnimatingOut = false;
                    mBtnShare.setVisibility(View.GONE);
                }
            });
            mBtnShare.startAnimation(anim);
        }
    }

    /**
     * Reverses hideFab by growing and fading the button back to full size.
     */
    private void showFab() {
        // Visibility is restored before animating because the hide animation leaves the view GONE,
        // and a GONE view would not show the scale-up.
        mBtnShare.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Passing a null listener clears the hide listener on this view's animator, so a
            // pending hide end cannot set the button GONE again after it reappears.
            ViewCompat.animate(mBtnShare).scaleX(1f).scaleY(1f).alpha(1f).setInterpolator(INTERPOLATOR).withLayer()
                    .setListener(null).start();
        } else {
            Animation anim = AnimationUtils.loadAnimation(mBtnShare.getContext(), R.anim.fab_in);
            anim.setDuration(200L);
            anim.setInterpolator(INTERPOLATOR);
            mBtnShare.startAnimation(anim);
        }
    }


    /**
     * Opens a TemplateDialog for the tapped item unless one is already open or the item has no
     * mid. The dialog's use action loads the template and moves on, and its delete action asks for
     * confirmation.
     */
    private void onItemClick(int position) {

        TemplateListEntity.DataBean item = mDatas.get(position);
        if (mIsShow || TextUtils.isEmpty(item.mid)) return;
        mIsShow = true;
        // Passes false as the dialog's third argument, and the mIsShow flag set just before keeps
        // a fast second tap from opening another dialog.
        templateDialog = new TemplateDialog(this, mDatas.get(position), false);
        templateDialog.setClicklistener(new TemplateDialog.ClickListenerInterface() {
            @Override
            public void close() {
                templateDialog.dismiss();
            }

            @Override
            public void useTemplate(final TemplateListEntity.DataBean bean) {
                // A pending dialog covers the request; bindToLifecycle ties the subscription to
                // this activity's lifecycle.
                final AlertDialog dialog = DialogShower.showPending(ThemeActivity.this,
                        getString(R.string.loading_template));
                RetrofitHelper.getPPSServiceApi()
                        .getTemplateData(bean.mid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(templateContentEntity -> {
                            StatisticsUtils.report("pps_tp", bean.mid, bean.desc);
                            // The next screen opens only when busCode is "0" and content is
                            // non-empty; it gets the item's rate and the template content, and the
                            // template dialog closes only in that case.
                            if ("0".equals(templateContentEntity.busCode)
                                    && !TextUtils.isEmpty(templateContentEntity.content)) {
                                Intent intent = new Intent(ThemeActivity.this, ChooseMultiImgActivity.class);
                                intent.putExtra("rate", bean.rate);
                                intent.putExtra("content", templateContentEntity.content);
                                ThemeActivity.this.startActivity(intent);
                                templateDialog.dismiss();
                            }
                            // The pending dialog is dismissed on success, on a rejected response
                            // and on error, so it cannot be left showing.
                            dialog.dismiss();
                        }, throwable -> {
                            dialog.dismiss();
                            CustomToask.showToast("操作异常，请重试");
                            throwable.printStackTrace();
                        });
            }

            @Override
            public void deleteTemplate(TemplateListEntity.DataBean bean) {
                // The template dialog closes before the confirm dialog opens, which runs its
                // dismiss listener and clears mIsShow.
                templateDialog.dismiss();
                final ConfirmDialog confirmDialog = new ConfirmDialog(ThemeActivity.this,
                        ThemeActivity.this.getString(R.string.confirm_delete_tip),
                        ThemeActivity.this.getString(R.string.cancel),
                        ThemeActivity.this.getString(R.string.confirm));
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

        // Animations behind the dialog are stopped while it is open; the dismiss listener restarts
        // them and allows the next dialog.
        startOrStopCurWebpAnim(false);

        templateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startOrStopCurWebpAnim(true);
                mIsShow = false;
            }
        });
    }

    final void deleteTemplete(int position) {
    }

    private void deleteOnline(final TemplateListEntity.DataBean bean) {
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


    /**
     * Starts or stops the WebP animation of each template cell currently attached to the list,
     * covering visible rows only.
     */
    public void startOrStopCurWebpAnim(boolean anim) {
        try {
            if (mThemeList != null) {


                RecyclerView.LayoutManager lm = mThemeList.getLayoutManager();
                // Only a staggered layout is handled, so in sticker mode, which uses
                // GridLayoutManager, this does nothing.
                if (lm != null && lm instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) lm;
                    int count = slm.getChildCount();

                    if (slm.getChildCount() > 0) {

                        for (int i = 0; i < count; i++) {
                            View itemView = slm.getChildAt(i);
                            // Each attached child view is mapped to its adapter position and back
                            // to its holder; only TemplateAdapter holders with an image controller
                            // are touched.
                            int pos = mThemeList.getChildAdapterPosition(itemView);
                            RecyclerView.ViewHolder holder = mThemeList.findViewHolderForAdapterPosition(pos);
                            if (holder instanceof TemplateAdapter.ViewHolder) {
                                TemplateAdapter.ViewHolder vh = (TemplateAdapter.ViewHolder) holder;
                                // Animatable is null until the image has loaded as an animation,
                                // so cells still loading are skipped.
                                Animatable animatable = vh.pic.getController().getAnimatable();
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

            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Binds every view field; it must run before initView, which attaches listeners and adapters
     * to these views.
     */
    private void findViews() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.user_app_bar_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mBgImage = (ImageView) findViewById(R.id.user_bg_image);
        mThemeCount = (TextView) findViewById(R.id.theme_count);
        mReadCount = (TextView) findViewById(R.id.read_count);
        mToolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        mThemeBack = (ImageView) findViewById(R.id.theme_back);
        mThemeMore = (ImageView) findViewById(R.id.theme_more);
        mThemeList = (RecyclerView) findViewById(R.id.theme_list);
        mBtnShare = (ImageView) findViewById(R.id.fab_share);

    }

    /**
     * Builds the intent with the two extras init reads; pass "mould" as type for the template
     * grid.
     */
    public static void launch(Context context, String themeid, String type) {
        Intent intent = new Intent(context, ThemeActivity.class);
        intent.putExtra("themeid", themeid);
        intent.putExtra("type", type);
        context.startActivity(intent);

    }

    /**
     * Stops cell animations while the activity is paused, and onResume restarts them.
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
}
