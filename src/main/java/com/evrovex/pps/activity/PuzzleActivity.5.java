package com.evrovex.pps.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.DiaryFontAdapter;
import com.evrovex.pps.adapter.TextColorAdapter;
import com.evrovex.pps.adapter.TextShadowAdapter;
import com.evrovex.pps.bean.TextShadowItem;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.BgCateEntity;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.network.entity.StickerCateEntity;
import com.evrovex.pps.utils.ImageMap;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.SpacesItemsDecoration;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener, OnDiaryItemViewEventListener {

    FrameLayout mLaceParentLayout;

    RelativeLayout mBottomLayout;

    ViewPager mStickerViewPager;
    ScrollIndicatorView mStickerScrollIndicatorView;

    ViewPager mBgViewPager;
    ScrollIndicatorView mBgScrollIndicatorView;

    ViewPager mPaintViewPager;
    ScrollIndicatorView mPaintIndicatorView;

    LinearLayout mStickerLayout;
    LinearLayout mBgLayout;
    LinearLayout mPaintLayout;

    FrameLayout mRootView;

    private Context mContext;

    //推除页面提供的裁剪比例
    private String mRate = "1:1";
    private int mWidth;
    private int mHeight;

    // 文字编辑页面
    ImageView mBoldImg;

    private RelativeLayout mCutoutBottomLayout;

    TextView mDiaryTextConfirm;

    ImageView mDiaryTextKeyboard;

    ImageView mDiaryTextFont;

    ImageView mDiaryTextColor;
    ImageView mDiaryTextDelSize;
    ImageView mDiaryTextAddSize;

    private TextView mTvFree;
    private ImageView mIvFree;
    private TextView mTvShape;
    private ImageView mIvShape;
    private TextView mTvAlpha;
    private ImageView mIvAlpha;

    private RelativeLayout mAlphaDetailLayout;

    private SeekBar mAlphaSeekBar;
    private TextView mAlphaCountTV;

    RecyclerView mColorRecyclerView;
    RecyclerView mShadowColorRecyclerview;
    GridView mFontGridView;

    private View mCurrentView;

    private RelativeLayout.LayoutParams mRootViewParams;

    /**
     * Screen offset of the canvas, set per ratio in initRootView.
     */
    private int mLeft;
    private int mTop;

    private ArrayList<StickerCateEntity.DataBean> mStickerCateList = new ArrayList<>();
    private IndicatorViewPager mStickerIndicatorViewPager;
    private StickerTabFragmentAdapter mStickerTabFragmentAdapter;

    private ArrayList<BgCateEntity.DataBean> mBgCateList = new ArrayList<>();
    private IndicatorViewPager mBgIndicatorViewPager;
    private BgTabFragmentAdapter mBgTabFragmentAdapter;

    private IndicatorViewPager mPaintIndicatorViewPager;
    private PaintTabFragmentAdapter mPaintTabFragmentAdapter;

    private DiaryFontAdapter mDiaryFontAdapter;
    private ArrayList<FontListEntity.DataBean> mFontList = new ArrayList<>();
    private int mUsingFontIndex = 0;

    private TextColorAdapter mTextColorAdapter;
    private TextShadowAdapter mTextShadowAdapter;
    private ArrayList<TextShadowItem> mShadowList = new ArrayList<>();
    private RelativeLayout suspendingView;
    /**
     * These stay 1 unless a 3:4 or 9:16 canvas was scaled in modifyRootView.
     */
    private float mWidthScale = 1f;
    private float mHeightScale = 1f;

    private float distance = 0;

    private void initFontLayout() {
        mTextColorAdapter = new TextColorAdapter(mContext, mColors);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mColorRecyclerView.setLayoutManager(gridLayoutManager);
        mColorRecyclerView.setAdapter(mTextColorAdapter);
        mTextColorAdapter.setOnColorClickListenet(new TextColorAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(int color) {
                // The adapter hands back a colour resource id. Only the resolved ARGB value is
                // passed on to the text view and the adapter's highlight.
                int textcolor = getResources().getColor(color);
                mTextColorAdapter.setTextColor(textcolor);
                if (mCurrentView instanceof CustomDragTextView) {
                    ((CustomDragTextView) mCurrentView).setFontColor(textcolor);
                }
                mTextColorAdapter.notifyDataSetChanged();
            }
        });

        // Entry 0 is the "no shadow" choice, with colour 0, and it starts selected. mShadowColors
        // and mShadowImgs must each hold at least 13 entries.
        mShadowList.add(new TextShadowItem(0, R.mipmap.no_shadow, true));
        for (int i = 0; i < 13; i++) {
            mShadowList.add(new TextShadowItem(mShadowColors[i], mShadowImgs[i], false));
        }
        mTextShadowAdapter = new TextShadowAdapter(mContext, mShadowList);
        mTextShadowAdapter.setOnClickListener(new TextShadowAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                // Keeps exactly one shadow entry marked as used. Entry 0 passes 0 directly instead
                // of calling getColor, because 0 is not a colour resource id.
                for (int i = 0; i < mShadowList.size(); i++) {
                    if (i == position) {
                        mShadowList.get(i).isUsed = true;
                        if (i != 0) {
                            int color = getResources().getColor(mShadowList.get(i).color);
                            if (mCurrentView instanceof CustomDragTextView) {
                                ((CustomDragTextView) mCurrentView).setShadowColor(color);
                            }
                        } else {
                            if (mCurrentView instanceof CustomDragTextView) {
                                ((CustomDragTextView) mCurrentView).setShadowColor(0);
                            }
                        }
                    } else {
                        mShadowList.get(i).isUsed = false;
                    }
                }
                mTextShadowAdapter.notifyDataSetChanged();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mShadowColorRecyclerview.setLayoutManager(linearLayoutManager);
        SpacesItemsDecoration decoration = new SpacesItemsDecoration(DensityUtil.dip2px(10), DensityUtil.dip2px(10));
        mShadowColorRecyclerview.addItemDecoration(decoration);
        mShadowColorRecyclerview.setAdapter(mTextShadowAdapter);
        mDiaryFontAdapter = new DiaryFontAdapter(mContext, mFontList);
        mFontGridView.setAdapter(mDiaryFontAdapter);
        mDiaryFontAdapter.setOnFontClickListener(new DiaryFontAdapter.OnFontClickListener() {
            @Override
            public void onFontClick(int position) {
                // Keeps exactly one font marked as used. It records the index in mUsingFontIndex
                // and reports the font's fid and ttf for statistics.
                for (int i = 0; i < mFontList.size(); i++) {
                    if (i == position) {
                        mFontList.get(i).isUsed = true;
                    } else {
                        mFontList.get(i).isUsed = false;
                    }
                }
                mDiaryFontAdapter.notifyDataSetChanged();
                if (mCurrentView instanceof CustomDragTextView) {
                    ((CustomDragTextView) mCurrentView).setFont(mFontList.get(position).ttf);
                }
                mUsingFontIndex = position;
                StatisticsUtils.report("pps_ft", mFontList.get(position).fid, mFontList.get(position).ttf);
            }
        });

        mDiaryTextKeyboard.setOnClickListener(this);
        mDiaryTextFont.setOnClickListener(this);
        mDiaryTextColor.setOnClickListener(this);
        mDiaryTextDelSize.setOnClickListener(this);
        mDiaryTextAddSize.setOnClickListener(this);
        mDiaryTextConfirm.setOnClickListener(this);
        mBoldImg.setOnClickListener(this);

        // 按住时通过 Handler 消息 4 持续缩小字号
        mDiaryTextDelSize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (mCurrentView != null && mCurrentView instanceof CustomDragTextView) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mHandler.sendEmptyMessageDelayed(4, 0);
                        mDiaryTextDelSize.setImageResource(R.mipmap.diary_text_delsize_selected);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mHandler.removeMessages(4);
                        if (mCurrentView instanceof CustomDragTextView) {
                            if (((CustomDragTextView) mCurrentView).getFontSize() <= 10) {
                                mDiaryTextDelSize.setImageResource(R.mipmap.diary_text_delsize_not);
                            } else {
                                mDiaryTextDelSize.setImageResource(R.mipmap.diary_text_delsize);
                            }
                        }
                    }
                }

                return false;
            }
        });

        // 按住时通过 Handler 消息 3 持续放大字号
        mDiaryTextAddSize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (mCurrentView != null && mCurrentView instanceof CustomDragTextView) {
                    // Mirrors the shrink button. After release the icon shows the disabled state
                    // at size 100 or above.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mHandler.sendEmptyMessageDelayed(3, 0);
                        mDiaryTextAddSize.setImageResource(R.mipmap.diary_text_addsize_selected);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mHandler.removeMessages(3);
                        if (((CustomDragTextView) mCurrentView).getFontSize() >= 100) {
                            mDiaryTextAddSize.setImageResource(R.mipmap.diary_text_addsize_not);
                        } else {
                            mDiaryTextAddSize.setImageResource(R.mipmap.diary_text_addsize);
                        }
                    }
                }

                return false;
            }
        });
    }

    /**
     * The shape is always stored on the view. The image is cut only for paths without "http", and
     * only by the first mCutList entry whose name equals shape. A remote path or an unknown shape
     * leaves the image as it was. imagePath must not be null.
     */
    private void cutImage(CustomDragImageView customDragImageView, String imagePath, String shape) {
        customDragImageView.setShape(shape);
        if (!(imagePath.contains("http"))) {
            for (int i = 0; i < ImageMap.mCutList.size(); i++) {
                if (ImageMap.mCutList.get(i).name.equals(shape)) {
                    String path = Utils.cutImage(imagePath, ImageMap.mCutList.get(i).cut);
                    customDragImageView.setImageSrc(path);
                    return;
                }
            }
        }
    }

    /**
     * Keeps child 0 of mRootView and drops every other child, then sizes the canvas for mRate.
     * This assumes child 0 is present. For example, with mWidth 1080 and dip2px(30) = 90, 1:1
     * gives 990x990, 4:3 gives 990x742 and 3:4 gives 990x1320. An unknown rate leaves the size as
     * it was.
     */
    private void initRootView() {
        // remove子控件,保留父布局覆盖物
        mRootView.removeViews(1, mRootView.getChildCount() - 1);
        // 设置布局大小
        mRootViewParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
        if ("1:1".equals(mRate)) {
            mRootViewParams.width = mWidth - DensityUtil.dip2px(30);
            mRootViewParams.height = mWidth - DensityUtil.dip2px(30);
            mRootViewParams.topMargin = DensityUtil.dip2px(130);
            mLeft = DensityUtil.dip2px(15);
            mTop = DensityUtil.dip2px(130);
            mRootView.setLayoutParams(mRootViewParams);
        } else if ("4:3".equals(mRate)) {
            mRootViewParams.width = mWidth - DensityUtil.dip2px(30);
            mRootViewParams.height = mRootViewParams.width * 3 / 4;
            mRootViewParams.topMargin = DensityUtil.dip2px(165);
            mLeft = DensityUtil.dip2px(15);
            mTop = DensityUtil.dip2px(165);
            mRootView.setLayoutParams(mRootViewParams);
        } else if ("3:4".equals(mRate)) {
            mRootViewParams.width = mWidth - DensityUtil.dip2px(30);
            mRootViewParams.height = mRootViewParams.width * 4 / 3;
            mRootViewParams.topMargin = DensityUtil.dip2px(265 - 173);
            mLeft = DensityUtil.dip2px(15);
            mTop = DensityUtil.dip2px(265 - 173);
            mRootView.setLayoutParams(mRootViewParams);
        } else if ("9:16".equals(mRate)) {
            // 9:16 is bound by height, not width. With mHeight 1920 and dip2px(177) = 531 the
            // height is 1389, the width is 1389 * 9 / 16 = 781, and mLeft = (1080 - 781) / 2 =
            // 149, which centres it.
            mRootViewParams.height = mHeight - DensityUtil.dip2px(247 - 70);
            mRootViewParams.width = mRootViewParams.height * 9 / 16;
            mRootViewParams.topMargin = DensityUtil.dip2px(70);
            mLeft = (mWidth - mRootViewParams.width) / 2;
            mTop = DensityUtil.dip2px(70);
            mRootView.setLayoutParams(mRootViewParams);
        }
        // The lace layer gets the same LayoutParams object, so its size and top margin always
        // match the root.
        mLaceParentLayout.setLayoutParams(mRootViewParams);
    }

    /**
     * The pager is set up and categories requested only while the list is empty. An empty or
     * failed response therefore leaves it empty, and the next tap builds the pager and asks again.
     */
    private void clickBgTab() {
        modifyRootView(mBgLayout);
        if (mBgCateList.size() == 0) {
            mBgIndicatorViewPager = new IndicatorViewPager(mBgScrollIndicatorView, mBgViewPager);
            mBgTabFragmentAdapter = new BgTabFragmentAdapter(getSupportFragmentManager());
            mBgIndicatorViewPager.setAdapter(mBgTabFragmentAdapter);
            mBgViewPager.setOffscreenPageLimit(1);
            // 获取分类菜单
            getBgCate();
        }
    }

    private void clickStickerTab() {
        modifyRootView(mStickerLayout);
        if (mStickerCateList.size() == 0) {
            mStickerIndicatorViewPager = new IndicatorViewPager(mStickerScrollIndicatorView, mStickerViewPager);
            mStickerTabFragmentAdapter = new StickerTabFragmentAdapter(getSupportFragmentManager());
            mStickerIndicatorViewPager.setAdapter(mStickerTabFragmentAdapter);
            mStickerViewPager.setOffscreenPageLimit(1);
            // 获取分类菜单
            getStickerCate();
        }
    }

    private void clickPaint() {
        modifyRootView(mPaintLayout);
        // Paint tabs have no remote list, so a null pager is the only sign of first use.
        if (mPaintIndicatorViewPager == null) {
            mPaintIndicatorViewPager = new IndicatorViewPager(mPaintIndicatorView, mPaintViewPager);
            mPaintTabFragmentAdapter = new PaintTabFragmentAdapter(getSupportFragmentManager());
            mPaintIndicatorViewPager.setAdapter(mPaintTabFragmentAdapter);
            mPaintViewPager.setOffscreenPageLimit(1);
        }
    }

    private void setSeekBarListener(final CustomDragImageView customDragImageView) {
        // The listener is replaced each time, so the seek bar only ever drives the image passed in
        // last.
        mAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mAlphaCountTV.setText(progress + "");
                NumberFormat nf = new DecimalFormat("0.00");
                // Maps progress to an alpha rounded to two decimals; for example, 37 becomes 0.37.
                // The value is stored on the view only when it has an ImageView.
                float alpha = Float.parseFloat(nf.format(progress / 100f));
                ImageView imageView = customDragImageView.getImageView();
                if (imageView != null) {
                    imageView.setAlpha(alpha);
                    customDragImageView.alpha = alpha;
                }
            }
        });
    }

    private void setImageAlpha() {
        if (mCurrentView instanceof CustomDragImageView) {
            // Turns the stored alpha back into a percentage; for example, 0.5 becomes 50.
            int progress = (int) (((CustomDragImageView) mCurrentView).alpha * 100);
            mAlphaSeekBar.setProgress(progress);
            mAlphaCountTV.setText(progress + "");
            setSeekBarListener((CustomDragImageView) mCurrentView);
        }
    }

    /**
     * Tabs: 0 free, 1 shape, 2 alpha. Only the alpha tab shows the alpha panel and highlights
     * itself here; the other two tabs are reset.
     */
    private void setUI(int position) {
        switch (position) {
            case 0:
                mCutoutBottomLayout.setVisibility(View.VISIBLE);
                mAlphaDetailLayout.setVisibility(View.GONE);
                resetUI(mTvShape, mIvShape);
                resetUI(mTvAlpha, mIvAlpha);
                break;
            case 1:
                mCutoutBottomLayout.setVisibility(View.VISIBLE);
                mAlphaDetailLayout.setVisibility(View.GONE);
                resetUI(mTvFree, mIvFree);
                resetUI(mTvAlpha, mIvAlpha);
                break;
            case 2:
                mCutoutBottomLayout.setVisibility(View.VISIBLE);
                mAlphaDetailLayout.setVisibility(View.VISIBLE);
                mTvAlpha.setTextColor(getResources().getColor(R.color.care_red));
                mIvAlpha.setVisibility(View.VISIBLE);
                resetUI(mTvFree, mIvFree);
                resetUI(mTvShape, mIvShape);
                break;
            default:
                break;
        }
    }

    private void resetUI(TextView tv, ImageView iv) {
        tv.setTextColor(getResources().getColor(R.color.second_page_textcolor));
        iv.setVisibility(View.GONE);
    }

    /**
     * Slides the given panel up from 227dp below its rest position and moves suspendingView up by
     * distance, all over 300 ms. For 3:4 and 9:16 it also scales the root and lace layers to fit
     * the space left above the panel. Call it only after mRootView and mBottomLayout are laid out,
     * since their sizes and screen positions feed the numbers.
     */
    private void modifyRootView(View view) {

        mRootViewParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();

        int mydp = 0;
        float rate = 1f;
        if ("1:1".equals(mRate)) {

        } else if ("3:4".equals(mRate)) {
            mydp = 257;
            rate = 0.75f;
        } else if ("4:3".equals(mRate)) {

        } else if ("9:16".equals(mRate)) {
            mydp = 257;
            rate = 0.5625f;
        }

        Log.d("PuzzleActivity mRate", mRate);

        int[] rootViewLocation = new int[2];
        mRootView.getLocationOnScreen(rootViewLocation);
        int[] bottomLayoutLocation = new int[2];
        mBottomLayout.getLocationOnScreen(bottomLayoutLocation);

        Log.d("PuzzleActivity", rootViewLocation[0] + "-" + rootViewLocation[1] + "-" + bottomLayoutLocation[0] + "-" + bottomLayoutLocation[1] + "-" + mRootView.getHeight());
        Log.d("PuzzleActivity", String.valueOf(mHeight));

        // The room left is the screen height minus 257dp, and the width follows the ratio. For
        // example, with mHeight 1920 and dip2px(257) = 771, maxHeight is 1149; for 3:4, maxWidth
        // is (int)(1149 * 0.75) = 861, and mWidthScale is 861 / vw.
        int maxHeight = mHeight - DensityUtil.dip2px(mydp);
        int maxWidth = mWidth;
        int height = mHeight - DensityUtil.dip2px(mydp);

        if (rate != 1f) {
            maxWidth = (int) (height * rate);
        }

        int vw = mRootView.getWidth();
        int vh = mRootView.getHeight();
        mWidthScale = (float) maxWidth / (float) vw;
        mHeightScale = (float) maxHeight / (float) vh;

        // For 1:1 and 4:3 mydp stays 0, so no scaling happens. The root only moves up until the
        // gap to the bottom panel reaches 192dp.
        if (mydp == 0) {
            mWidthScale = 1f;
            mHeightScale = 1f;
            distance = (DensityUtil.dip2px(192)) - (bottomLayoutLocation[1] - mRootView.getHeight() - rootViewLocation[1]);
        } else {
            // Scaling pivots on the view's centre by default, so shrinking to maxHeight lifts the
            // bottom edge by (height - maxHeight) / 2. That much less lift is then needed.
            distance = (DensityUtil.dip2px(192)) - (bottomLayoutLocation[1] - mRootView.getHeight() - rootViewLocation[1] + (mRootView.getHeight() - maxHeight) / 2);
        }

        Log.d("PuzzleActivity", "mRootView distance:" + distance + "-" + DensityUtil.dip2px(distance) + '-' + maxHeight);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(suspendingView, "translationY", 0f, -distance);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "translationY", DensityUtil.dip2px(227), 0f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(mRootView, "scaleX", 1.0f, mWidthScale);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(mRootView, "scaleY", 1.0f, mHeightScale);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleX", 1.0f, mWidthScale);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleY", 1.0f, mHeightScale);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.play(animator1).with(animator2).with(animator3).with(animator4).with(animator5).
                with(animator6);
        // The panel is made visible before the animation starts, so the slide-in is seen from its
        // first frame.
        view.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    private void getStickerCate() {
        RetrofitHelper.getPPSServiceApi()
                .getStickerCate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stickerCateEntity -> {
                    // Same acceptance rule as backgrounds, without local entries.
                    if ("0".equals(stickerCateEntity.busCode) && stickerCateEntity.cateList != null && stickerCateEntity.cateList.size() > 0) {
                        mStickerCateList.clear();
                        mStickerCateList.addAll(stickerCateEntity.cateList);
                        mStickerTabFragmentAdapter.notifyDataSetChanged();
                    }
                }, Throwable::printStackTrace);
    }

    private void getBgCate() {
        RetrofitHelper.getPPSServiceApi()
                .getBgCate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bgCateEntity -> {
                    // Only busCode "0" with a non-empty list is applied; anything else leaves the
                    // current tabs, and errors are only printed. loadCustomBg runs between clear
                    // and addAll, so anything it puts into mBgCateList comes before the server
                    // categories.
                    if ("0".equals(bgCateEntity.busCode) && bgCateEntity.cateList != null && bgCateEntity.cateList.size() > 0) {
                        mBgCateList.clear();
                        loadCustomBg();
                        mBgCateList.addAll(bgCateEntity.cateList);
                        mBgTabFragmentAdapter.notifyDataSetChanged();
                    }
                }, Throwable::printStackTrace);
    }
}
