package com.evrovex.pps.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.widget.SpinerPopWindow;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.DiaryFontAdapter;
import com.evrovex.pps.adapter.TextColorAdapter;
import com.evrovex.pps.adapter.TextShadowAdapter;
import com.evrovex.pps.adapter.UploadImageItem;
import com.evrovex.pps.bean.PaintTabEntity;
import com.evrovex.pps.bean.TextShadowItem;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.entity.BgCateEntity;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.network.entity.KuaisuEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.network.entity.StickerCateEntity;
import com.evrovex.pps.publish.Publisher;
import com.evrovex.pps.utils.FileUtils;
import com.evrovex.pps.widget.AdjustSizeLinearRelativeLayout;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.pps.widget.LaceLayout;
import com.evrovex.pps.widget.LaceParentLayout;
import com.evrovex.pps.widget.LaceSeekbar;
import com.evrovex.pps.widget.Point;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * Editor screen for building a puzzle image. It receives drag events and diary item events from
 * its child views, as well as click events.
 */
public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener ,View.OnClickListener,OnDiaryItemViewEventListener{
    private static final int ALPHA = 2;
    /**
     * Lower bound of the adjustable size range. DEFAULT__MAX_SIZE is the upper bound, so the range
     * is 10 to 100.
     */
    private static final int DEFAULT_MIN_SIZE = 10;
    private static final int DEFAULT__MAX_SIZE = 100;
    /**
     * FREE_CUT_OUT and SHAPE_CUT_OUT are distinct cut-out modes, 0 and 1. They are not request
     * codes, even though their values overlap.
     */
    private static final int FREE_CUT_OUT = 0;
    /**
     * Delay in milliseconds, 500ms, before the font size indicator is hidden.
     */
    private static final long HIDE_FONT_SIZE_TIME = 500L;
    private static final int MSG_DRAW_UI = 1;
    private static final int MSG_MODIFY_FONT_TEXT = 2;
    private static final int MSG_ADD_LONG_CLICK = 3;
    private static final int MSG_DEL_LONG_CLICK = 4;
    /**
     * MSG_DRAW_PAINT and REQUEST_CODE_CUSTOM_BG are both 8. Handler "what" codes and activity
     * request codes are separate spaces, so a value only has to be unique within its own group.
     */
    private static final int MSG_DRAW_PAINT = 8;
    private static final int MSG_UPLOAD_PIC = 7;
    /**
     * Request codes 1 to 8 are each used once. A new code must not reuse any of them, or results
     * would be routed to the wrong branch.
     */
    private static final int REQUEST_CODE_CUSTOM_BG = 8;
    private static final int REQUEST_CODE_FREE_CUT_OUT = 6;
    private static final int REQUEST_CODE_IMAGE = 1;
    private static final int REQUEST_CODE_JOIN_CAMPAIGN = 4;
    private static final int REQUEST_CODE_MODIFY_IMAGE = 2;
    private static final int REQUEST_CODE_MODIFY_SHAPE = 7;
    private static final int REQUEST_CODE_POST_MOULD = 5;
    private static final int REQUEST_CODE_SAVE = 3;
    private static final int SHAPE_CUT_OUT = 1;
    private List<String> imageSigns;
    private int laceType;
    private int lightcolor;
    private float mAlpha;
    private TextView mAlphaCountTV;
    private RelativeLayout mAlphaDetailLayout;
    private RelativeLayout mAlphaLayout;
    private SeekBar mAlphaSeekBar;
    ImageView mBack;
    private Subscription mBgClickSub;
    ImageView mBgImg;
    private IndicatorViewPager mBgIndicatorViewPager;
    LinearLayout mBgLayout;
    ScrollIndicatorView mBgScrollIndicatorView;
    private BgTabFragmentAdapter mBgTabFragmentAdapter;
    ViewPager mBgViewPager;
    ImageView mBoldImg;
    RelativeLayout mBottomLayout;
    RelativeLayout mBottomTextLayout;
    LinearLayout mColorLayout;
    RecyclerView mColorRecyclerView;
    private Configuration mConfiguration;
    private ImageView mConfirm;
    private String mContent;
    private Context mContext;
    private ImageView mCurLaceImg;
    private View mCurrentView;
    private RelativeLayout mCutoutBottomLayout;
    RelativeLayout mCutoutLayout;
    private TextView mDialogText;
    private DiaryFontAdapter mDiaryFontAdapter;
    ImageView mDiaryTextAddSize;
    LinearLayout mDiaryTextBottomLayout;
    ImageView mDiaryTextColor;
    TextView mDiaryTextConfirm;
    ImageView mDiaryTextDelSize;
    ImageView mDiaryTextFont;
    ImageView mDiaryTextKeyboard;
    private int mDownPaintIndex;
    ImageView mFinsih;
    GridView mFontGridView;
    private int mFontIndex;
    private RelativeLayout mFreeLayout;
    View mGuestChange;
    View mGuestClose;
    View mGuestConfirm;
    View mGuestLayout;
    private int mHeight;
    ImageView mHideBg;
    ImageView mHideSticker;
    private int mImageCount;
    private int mImageIndex;
    private String mImg;
    private int mIndex;
    private ImageView mIvAlpha;
    private ImageView mIvFree;
    private ImageView mIvShape;
    private TextView mLaceConfirm;
    private String mLaceDownloadUrl;
    private TextView mLaceEdit;
    private RelativeLayout mLaceEditLayout;
    private LaceParentLayout mLaceLayout;
    FrameLayout mLaceParentLayout;
    private LaceSeekbar mLaceSeekbar;
    private int mLeft;
    private ImageView mLockTransparent;
    ImageView mPaintHide;
    ScrollIndicatorView mPaintIndicatorView;
    private IndicatorViewPager mPaintIndicatorViewPager;
    LinearLayout mPaintLayout;
    private String mPaintPath;
    private PaintTabFragmentAdapter mPaintTabFragmentAdapter;
    ViewPager mPaintViewPager;
    private Dialog mProgressDialog;
    View mRootBoard;
    private AdjustSizeLinearRelativeLayout mRootLayout;
    FrameLayout mRootView;
    private RelativeLayout.LayoutParams mRootViewParams;
    ScrollIndicatorView mScrollIndicatorView;
    RecyclerView mShadowColorRecyclerview;
    private RelativeLayout mShapeLayout;
    private SpecialEntity.SetListBean mSpecialBean;
    LinearLayout mSpecialLL;
    private SpinerPopWindow mSpecialPopupWindow;
    LinearLayout mSpecialRoot;
    TextView mSpecialTV;
    private Subscription mStickClickSub;
    private IndicatorViewPager mStickerIndicatorViewPager;
    LinearLayout mStickerLayout;
    ScrollIndicatorView mStickerScrollIndicatorView;
    private StickerTabFragmentAdapter mStickerTabFragmentAdapter;
    ViewPager mStickerViewPager;
    TextView mText;
    private TextColorAdapter mTextColorAdapter;
    private EditText mTextEdit;
    View mTextEditLayout;
    LinearLayout mTextPropertyBoard;
    private TextShadowAdapter mTextShadowAdapter;
    private String mToken;
    private int mTop;
    private TextView mTvAlpha;
    private TextView mTvConfirm;
    TextView mTvFavorites;
    private TextView mTvFree;
    private TextView mTvShape;
    private int mType;
    private UploadManager mUploadManager;
    private String mUploadPicNamePrefix;
    private int mWidth;
    private String pic_name;
    private RelativeLayout suspendingView;
    private LaceLayout laceLayout = null;
    private List<Point> points = null;
    private List<Point> mPointList = null;
    private String[] strs = null;
    private int[] icons = {R.drawable.puzzle_pic_selector, R.drawable.puzzle_bg_selector,
            R.drawable.puzzle_sticker_selector, R.drawable.puzzle_text_selector, R.drawable.puzzle_paint_selector};
    private Map<String, String> map = new HashMap<>();
    /**
     * Index of the picture currently being uploaded. It starts at 0, the first picture.
     */
    private int mCurrentUploadPic = 0;
    private String mBgPic = "";
    /**
     * Aspect ratio, written as width:height. The board starts out square.
     */
    private String mRate = "1:1";
    private int mTempleteIndex = 0;
    private List<KuaisuEntity.MouldListBean> mTempleteList = new ArrayList<>();
    private boolean mCompressImageCompleted = false;
    private ArrayList<String> mPicList = new ArrayList<>();
    private ArrayList<String> mCompressPicList = new ArrayList<>();
    private ArrayList<String> mPuzzleFontList = new ArrayList<>();
    private ArrayList<String> mDownloadPaintList = new ArrayList<>();
    private ArrayList<String> mPuzzleFontNameList = new ArrayList<>();
    private Map<CustomDragTextView, String> mPuzzleFontMap = new HashMap<>();
    private ArrayList<UploadImageItem> mImagePaths = new ArrayList<>();
    private ArrayList<StickerCateEntity.DataBean> mStickerCateList = new ArrayList<>();
    private ArrayList<PaintTabEntity> mPaintCateList = new ArrayList<>();
    private ArrayList<BgCateEntity.DataBean> mBgCateList = new ArrayList<>();
    /**
     * Stays null until a sign is recorded.
     */
    private String mLastSign = null;
    private boolean mIsUseLace = false;
    private boolean mCanLanceDelete = false;
    private int mLaceDeleteIndex = 0;
    /**
     * Starting lace scale, half of full size.
     */
    private double mLaceScale = 0.5;
    private int[] mColors = {R.color.diary_text1, R.color.diary_text2, R.color.diary_text3, R.color.diary_text4,
            R.color.diary_text5, R.color.diary_text6, R.color.diary_text7, R.color.diary_text8, R.color.diary_text9,
            R.color.diary_text10, R.color.diary_text11, R.color.diary_text12, R.color.diary_text13,
            R.color.diary_text14, R.color.diary_text15, R.color.diary_text16, R.color.diary_text17,
            R.color.diary_text18, R.color.diary_text19, R.color.diary_text20, R.color.diary_text21,
            R.color.diary_text22, R.color.diary_text23, R.color.diary_text24, R.color.diary_text25,
            R.color.diary_text26, R.color.diary_text27, R.color.diary_text28, R.color.diary_text29,
            R.color.diary_text30, R.color.diary_text31, R.color.diary_text32, R.color.diary_text33,
            R.color.diary_text34, R.color.diary_text35, R.color.diary_text36, R.color.diary_text37,
            R.color.diary_text38, R.color.diary_text39, R.color.diary_text40, R.color.diary_text41,
            R.color.diary_text42, R.color.diary_text43, R.color.diary_text44, R.color.diary_text45,
            R.color.diary_text46, R.color.diary_text47, R.color.diary_text48, R.color.diary_text49,
            R.color.diary_text50, R.color.diary_text51, R.color.diary_text52, R.color.diary_text53,
            R.color.diary_text54};
    private ArrayList<FontListEntity.DataBean> mFontList = new ArrayList<>();
    private String mCurrentFont = "";
    private int mUsingFontIndex = 0;
    /**
     * This holds 13 entries, the same count as mShadowImgs below. Adding to one array without the
     * other leaves their counts unequal.
     */
    private int[] mShadowColors = {R.color.text_shadow1, R.color.text_shadow2, R.color.text_shadow3,
            R.color.text_shadow4, R.color.text_shadow5, R.color.text_shadow6, R.color.text_shadow7,
            R.color.text_shadow8, R.color.text_shadow9, R.color.text_shadow10, R.color.text_shadow11,
            R.color.text_shadow12, R.color.text_shadow13};
    private int[] mShadowImgs = {R.mipmap.shadow1, R.mipmap.shadow2, R.mipmap.shadow3, R.mipmap.shadow4,
            R.mipmap.shadow5, R.mipmap.shadow6, R.mipmap.shadow7, R.mipmap.shadow8, R.mipmap.shadow9, R.mipmap.shadow10,
            R.mipmap.shadow11, R.mipmap.shadow12, R.mipmap.shadow13};
    private ArrayList<TextShadowItem> mShadowList = new ArrayList<>();
    private float mWidthScale = 1.0F;
    private float mHeightScale = 1.0F;
    private float distance = 0.0F;
    /**
     * Converted from dp to pixels once, when the activity instance is constructed. For example,
     * 237dp on a screen with density 2.0 gives 474px.
     */
    private int mBottomTextLayoutHeight = DensityUtil.dip2px(237.0F);
    private int mDiaryTextBottomLayoutHeight = DensityUtil.dip2px(26.0F);
    private String inputRecoder = "";
    private int m_z_index = 0;
    private String mCampid = null;
    private boolean mIsCutoutLayoutShow = false;
    private String mFrom = null;
    private List<String> mSpecialStrList = new ArrayList<>();
    private List<SpecialEntity.SetListBean> mSpecialList = new ArrayList<>();
    protected List<Subscription> mSubList = new ArrayList<>();
    /**
     * Both type arguments are 1, which is Animation.RELATIVE_TO_SELF, so every offset is a
     * fraction of the animated view's own size. The Y offset runs from 1.0 to 0.0, so the view
     * slides up into place from one full height below.
     */
    private TranslateAnimation upAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 1.0F, 1, 0.0F);
    /**
     * This is the reverse of upAnimation. The Y offset runs from 0.0 to 1.0, so the view slides
     * down by exactly its own height. Keep the two animations mirrored, or showing and hiding will
     * travel different distances.
     */
    private TranslateAnimation downAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F);

    /**
     * 发布合成图片的监听
     */
    private Publisher.PublishListener myPublishListener = new Publisher.PublishListener() {
        @Override
        public void onResult(boolean success, String encodedPath) {
            // On success the encoded file is moved into DCIM before anything else happens. A null
            // destination means the move failed. Every failure branch shows save_fail and
            // dismisses the dialog, so the progress dialog is never left open after an error.
            if (success) {
                String srcFile = encodedPath;
                String destFile = FileUtils.moveFileToDCIM(PuzzleActivity.this,srcFile);
                if(destFile == null){
                    CustomToask.showToast(getString(R.string.save_fail));
                    dismissDialog();
                }else{
                    // The dialog stays open on this path. The gallery path travels as Message.obj
                    // under MSG_UPLOAD_PIC, and the handler does the next step.
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_UPLOAD_PIC,destFile));
                }
            } else {
                CustomToask.showToast(getString(R.string.save_fail));
                dismissDialog();
            }
        }

        @Override
        public void onProgressChanged(int progress) {
        }
    };
    LacePreview lacePreview = null;

}
