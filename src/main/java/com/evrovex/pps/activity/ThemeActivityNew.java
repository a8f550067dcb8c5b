/*
 * Shows one theme: it fetches the theme's details for the header, then its item list into a
 * RecyclerView. The list is either a two-column staggered template grid or a three-column sticker
 * grid, chosen by the "type" extra. Tapping an item opens a template dialog whose "use" action
 * downloads the template content and moves on to image picking. Visible list animations are paused
 * while the dialog is open or the screen is paused, and restarted afterwards. A share button
 * builds a web link for the theme from the header data.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.TemplateAdapter;
import com.evrovex.pps.adapter.TemplateAdapterNew;
import com.evrovex.pps.adapter.ThemeStickerAdapterNew;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.TemplateContentEntity;
import com.evrovex.pps.network.entity.TemplateListEntity;
import com.evrovex.pps.network.entity.ThemeDetailEntity;
import com.evrovex.pps.network.entity.ThemeListEntity;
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
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import swipeback.app.SwipeBaseActivity;

public class ThemeActivityNew extends SwipeBaseActivity {
    /**
     * The view fields are filled by findViews, so no view may be used before init has called it.
     */
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView mBgImage;
    private TextView mThemeCount;
    private TextView mReadCount;
    private Toolbar mToolbar;
    private ImageView mThemeBack;
    private ImageView mThemeShare;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Holds the column count and also selects which adapter onLoadListSuccess notifies. It is 2
     * for the template grid and 3 for the sticker grid, set in initView.
     */
    private int mSpanCount = 2;
    private String mThemeId;
    /**
     * The list mode from the launching intent. Only the exact value "mould" selects the template
     * grid and the "模板" count label; any other value, null included, gives the sticker grid.
     */
    private String mType;
    /**
     * Shared backing list for whichever adapter is built. Both adapters receive this same
     * instance, so items appended here appear after a notify call.
     */
    ArrayList<TemplateListEntity.DataBean> mDatas = new ArrayList<>();
    private TemplateAdapterNew mAdapter;
    private ThemeStickerAdapterNew mStickerAdapter;
    /**
     * Stops a second template dialog from opening while one is showing. It is set when a dialog
     * opens and cleared in that dialog's dismiss listener.
     */
    private boolean mIsShow = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_theme_new;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mThemeId = getIntent().getStringExtra("themeid");
        mType = getIntent().getStringExtra("type");
        findViews();
        initView();
        loadData();
    }

    private void loadData() {
        // Runs the request on the IO scheduler and delivers the result on the main thread, because
        // onLoadSuccess touches views. A busCode other than "0" or a failed request leaves the
        // header empty and the list unloaded.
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
     * Fills the header and stores the share title, text and image. Only after that does it request
     * the item list, so the list loads only when the detail call succeeds.
     */
    private void onLoadSuccess(ThemeDetailEntity.ThemeBean entity) {
        ImageUtils.showHorizontal(this, entity.img, mBgImage);
        if ("mould".equals(mType)) {
            mThemeCount.setText(entity.resNum + "个模板");
        } else {
            mThemeCount.setText(entity.resNum + "个素材");
        }
        mShareTitle = entity.title;
        mShareContent = entity.sub;
        mShareImage = entity.img;
        mCollapsingToolbarLayout.setTitle(entity.title);
        mReadCount.setText("阅读:" + entity.clickNum);
        loadThemeList();
        // The share button becomes visible only once an image URL has arrived, so share() is never
        // reached with the stored share fields still unset.
        if (!TextUtils.isEmpty(mShareImage)){
            mThemeShare.setVisibility(View.VISIBLE);
        }
    }

    private void loadThemeList() {
        // Requests this theme's items with the activity's paging values. As with the detail call,
        // only a busCode of "0" adds items, and errors are ignored.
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
     * Converts each theme item into a template DataBean and appends it to mDatas. A null or empty
     * list adds nothing. mSpanCount decides which adapter is refreshed, for example 2 refreshes
     * the template adapter.
     */
    private void onLoadListSuccess(List<ThemeListEntity.ResListBean> mouldList) {
        if (CollectionUtils.isNotEmpty(mouldList)) {
            for (ThemeListEntity.ResListBean item : mouldList) {
                // Only mid, img, rate, tips and resImg come from the item. The other constructor
                // slots get empty strings.
                mDatas.add(new TemplateListEntity.DataBean(item.mid, "", item.img, "", item.rate, item.tips, "", item.resImg));
                if (mSpanCount == 2) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mStickerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds exactly one of the two adapters. The other stays null, and the null checks further
     * down rely on that.
     */
    private void initView() {
        if ("mould".equals(mType)) {
            mAdapter = new TemplateAdapterNew(this, mDatas, mSpanCount);
            mRecyclerView.setAdapter(mAdapter);
            layoutManager = new MyStaggeredGridLayoutManager(mSpanCount, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // The gap is derived from the column count. With 2 columns, 24 / 2 = 12 dp is
            // converted to pixels, and integer division applies before the conversion.
            mRecyclerView.addItemDecoration(new StaggeredItemDecoration(DensityUtil.dip2px(24 / mSpanCount), mSpanCount));
            mSpanCount = 2;
            mAdapter.setFootViewVisible(true);
        } else {
            mStickerAdapter = new ThemeStickerAdapterNew(this, mDatas);
            // The sticker path uses a plain GridLayoutManager, so startOrStopCurWebpAnim, which
            // acts only on a staggered manager, does nothing for stickers.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            mRecyclerView.addItemDecoration(new StickerItemDecoration(DensityUtil.dip2px(32), 3));
            mRecyclerView.setAdapter(mStickerAdapter);
            mSpanCount = 3;
            mStickerAdapter.setFootViewVisible(true);
        }

        mThemeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeActivityNew.this.finish();
            }
        });

        mThemeShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeActivityNew.this.share();
            }
        });

        // Only the adapter built in initView gets a listener. Both adapters send taps to
        // onItemClick and the "find before" action to the theme list for the same type.
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(new TemplateAdapterNew.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    onItemClick(position);
                }

                @Override
                public void onFindBeforeClick() {
                    ThemeListActivity.launch(ThemeActivityNew.this, mType);
                }
            });
        }

        if (mStickerAdapter != null) {
            mStickerAdapter.setOnItemClickListener(new ThemeStickerAdapterNew.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    onItemClick(position);
                }

                @Override
                public void onFindBeforeClick() {
                    ThemeListActivity.launch(ThemeActivityNew.this, mType);
                }
            });
        }
    }

    /**
     * The share fields stay null until onLoadSuccess sets them from the theme detail.
     */
    String mShareTitle;
    String mShareContent;
    String mShareImage;
    /**
     * The platforms offered in the share panel, in display order.
     */
    private SHARE_MEDIA[] shareList = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};

    /**
     * Builds a web share whose link carries the theme id, with the stored title, description and
     * thumbnail. Before the panel opens it logs an analytics event tagged with the title. The
     * listener shows a toast for success, failure and cancel, and does nothing on start.
     */
    private void share() {
        //使用UMImage
        UMImage umImage = new UMImage(this, mShareImage);
        String SHARE_TITLE = mShareTitle;
        String SHARE_CONTENT = mShareContent;
        String SHARE_URL = "http://share.example/pps/wantushare.html?thid=" + mThemeId;
        MobclickAgent.onEvent(ThemeActivityNew.this, "pps_theme_share", mShareTitle);
        UMWeb web = new UMWeb(SHARE_URL);
        web.setTitle(SHARE_TITLE);
        web.setThumb(umImage);
        web.setDescription(SHARE_CONTENT);

        new ShareAction(this).setDisplayList(shareList)
                .withMedia(web)
                .setListenerList(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        CustomToask.showToast(ThemeActivityNew.this.getString(R.string.share_success));
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        CustomToask.showToast(ThemeActivityNew.this.getString(R.string.share_fail));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        CustomToask.showToast(ThemeActivityNew.this.getString(R.string.share_cancel));
                    }
                })
                .open();
    }

    /**
     * Kept as a field so the callbacks created in onItemClick can dismiss the dialog they belong
     * to.
     */
    TemplateDialog templateDialog;

    /**
     * Opens the template dialog for a tapped position. The position indexes mDatas directly, so it
     * must be a valid list index. Items with an empty mid are ignored, and so are taps while a
     * dialog is already showing.
     */
    private void onItemClick(int position) {
        TemplateListEntity.DataBean item = mDatas.get(position);
        if (!mIsShow && !TextUtils.isEmpty(item.mid)) {
            mIsShow = true;
            templateDialog = new TemplateDialog(ThemeActivityNew.this, mDatas.get(position), false);
            templateDialog.setClicklistener(new TemplateDialog.ClickListenerInterface() {
                @Override
                public void close() {
                    templateDialog.dismiss();
                }

                @Override
                public void useTemplate(final TemplateListEntity.DataBean bean) {
                    final AlertDialog dialog = DialogShower.showPending(ThemeActivityNew.this, ThemeActivityNew.this.getString(R.string.loading_template));
                    RetrofitHelper.getPPSServiceApi()
                            .getTemplateData(bean.mid)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(ThemeActivityNew.this.<TemplateContentEntity>bindToLifecycle())
                            .subscribe(new Action1<TemplateContentEntity>() {
                                @Override
                                public void call(TemplateContentEntity templateContentEntity) {
                                    // The statistics report is sent for every response, before
                                    // busCode and content are checked.
                                    StatisticsUtils.report("pps_tp", bean.mid, bean.desc);

                                    // The template dialog is closed and the picker started only
                                    // when busCode is "0" and content is non-empty. Otherwise only
                                    // the pending dialog closes, with no message.
                                    if ("0".equals(templateContentEntity.busCode) && !TextUtils.isEmpty(templateContentEntity.content)) {
                                        Intent intent = new Intent(ThemeActivityNew.this, ChooseMultiImgActivity.class);
                                        intent.putExtra("rate", bean.rate);
                                        intent.putExtra("content", templateContentEntity.content);
                                        startActivity(intent);
                                        templateDialog.dismiss();
                                    }
                                    dialog.dismiss();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    dialog.dismiss();
                                    CustomToask.showToast("操作异常，请重试");
                                    throwable.printStackTrace();
                                }
                            });
                }

                @Override
                public void deleteTemplate(TemplateListEntity.DataBean bean) {

                }
            });
            // Grid animations are stopped after the dialog shows. The dismiss listener restarts
            // them and clears mIsShow, so closing the dialog by any route re-enables taps.
            templateDialog.show();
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

    /**
     * Starts or stops the animation of each attached child. Each child view is mapped to its
     * adapter position and then back to its view holder. Only holders of
     * TemplateAdapter.ViewHolder whose image controller exposes an Animatable are affected. Any
     * exception during the walk is caught and printed.
     */
    public void startOrStopCurWebpAnim(boolean anim) {
        try {
            if (mRecyclerView != null) {
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                if (layoutManager != null && layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    // Counts only the children currently attached, so items scrolled off screen
                    // are not touched.
                    int childCount = staggeredGridLayoutManager.getChildCount();
                    if (staggeredGridLayoutManager.getChildCount() > 0) {
                        for (int i = 0; i < childCount; i++) {
                            RecyclerView.ViewHolder viewHolderForAdapterPosition = mRecyclerView.findViewHolderForAdapterPosition(mRecyclerView.getChildAdapterPosition(staggeredGridLayoutManager.getChildAt(i)));
                            if (viewHolderForAdapterPosition instanceof TemplateAdapter.ViewHolder) {
                                Animatable animatable = ((TemplateAdapter.ViewHolder) viewHolderForAdapterPosition).pic.getController().getAnimatable();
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

    private void findViews() {
        mAppBarLayout = (AppBarLayout) findViewById(R.id.user_app_bar_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mBgImage = (ImageView) findViewById(R.id.user_bg_image);
        mThemeCount = (TextView) findViewById(R.id.theme_count);
        mReadCount = (TextView) findViewById(R.id.read_count);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mThemeBack = (ImageView) findViewById(R.id.theme_back);
        mThemeShare = (ImageView) findViewById(R.id.theme_share);
        mRecyclerView = (RecyclerView) findViewById(R.id.theme_list);
    }

    /**
     * Starts this screen. The extra keys written here must match the ones init reads.
     */
    public static void launch(Context context, String themeid, String type) {
        Intent intent = new Intent(context, ThemeActivityNew.class);
        intent.putExtra("themeid", themeid);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Animations stop whenever the screen leaves the foreground and restart in onResume.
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
