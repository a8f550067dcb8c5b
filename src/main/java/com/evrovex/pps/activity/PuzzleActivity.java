/*
 * Runs a collage editor whose photos, stickers, text boxes and lace strokes are child views of a
 * fixed-ratio board, mRootView, serialized to a JSON template. init sizes the board from the ratio
 * and calls drawUI, which compresses passed pictures or parses template content; the main-thread
 * Handler then adds items (message 1), applies fonts (2) and adds laces (8) once the chained
 * downloads end. Saving renders the board with Publisher, uploads pending photos and the rendered
 * file to Qiniu one at a time, then posts the template. The upload map, mToken and
 * mCurrentUploadPic link the per-photo and save upload paths.
 */
package com.evrovex.pps.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.common.utils.InputMothedUtil;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.library.common.utils.MD5Utils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.StringUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.library.common.widget.SpinerPopWindow;
import com.evrovex.library.usercenter.utils.StatisticsUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.adapter.DiaryFontAdapter;
import com.evrovex.pps.adapter.TextColorAdapter;
import com.evrovex.pps.adapter.TextShadowAdapter;
import com.evrovex.pps.adapter.UploadImageItem;
import com.evrovex.pps.bean.DiaryLaceItem;
import com.evrovex.pps.bean.DragViewItem;
import com.evrovex.pps.bean.PaintTabEntity;
import com.evrovex.pps.bean.TextShadowItem;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.db.TemplateTable;
import com.evrovex.pps.fragment.BgCustomFragment;
import com.evrovex.pps.fragment.BgFragment;
import com.evrovex.pps.fragment.PaintFragment;
import com.evrovex.pps.fragment.StickerFragment;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.BgCateEntity;
import com.evrovex.pps.network.entity.FontListEntity;
import com.evrovex.pps.network.entity.KuaisuEntity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.network.entity.StickerCateEntity;
import com.evrovex.pps.network.entity.TemplateContentEntity;
import com.evrovex.pps.network.entity.UploadTemplateEntity;
import com.evrovex.pps.publish.Publisher;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.DownLoaderFileTask;
import com.evrovex.pps.utils.DownLoaderTask;
import com.evrovex.pps.utils.FileUtils;
import com.evrovex.pps.utils.ImageCompressUtils;
import com.evrovex.pps.utils.ImageMap;
import com.evrovex.pps.utils.QiniuUtils;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.BgClickEvent;
import com.evrovex.pps.utils.rx.CreateTemplateEvent;
import com.evrovex.pps.utils.rx.SaveTemplateEvent;
import com.evrovex.pps.utils.rx.StickerClickEvent;
import com.evrovex.pps.widget.AdjustSizeLinearRelativeLayout;
import com.evrovex.pps.widget.ChooseGifOrVideoDialog;
import com.evrovex.pps.widget.ConfirmDialog;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;
import com.evrovex.library.common.widget.dialog.DialogShower;
import com.evrovex.pps.widget.DragItemInterface;
import com.evrovex.pps.widget.LaceLayout;
import com.evrovex.pps.widget.LaceLine;
import com.evrovex.pps.widget.LaceParentLayout;
import com.evrovex.pps.widget.LaceSeekbar;
import com.evrovex.pps.widget.PenLine;
import com.evrovex.pps.widget.Point;
import com.evrovex.pps.widget.SpacesItemsDecoration;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener ,View.OnClickListener,OnDiaryItemViewEventListener{
    /**
     * Message codes and request codes. The Handler switch and onActivityResult test the literal
     * numbers rather than these names, so editing a value here does not move those branches.
     * MSG_DRAW_PAINT and REQUEST_CODE_CUSTOM_BG share the value 8 but travel on different
     * channels, one as a handler message and one as an activity request code.
     */
    private static final int ALPHA = 2;
    /**
     * Font-size bounds for text boxes; handler cases 3 and 4 and the size-button touch listeners
     * repeat 10 and 100 as literals, so all of those places must change together.
     */
    private static final int DEFAULT_MIN_SIZE = 10;
    private static final int DEFAULT__MAX_SIZE = 100;
    private static final int FREE_CUT_OUT = 0;
    private static final long HIDE_FONT_SIZE_TIME = 500L;
    private static final int MSG_DRAW_UI = 1;
    private static final int MSG_MODIFY_FONT_TEXT = 2;
    private static final int MSG_ADD_LONG_CLICK = 3;
    private static final int MSG_DEL_LONG_CLICK = 4;
    private static final int MSG_DRAW_PAINT = 8;
    private static final int MSG_UPLOAD_PIC = 7;
    private static final int REQUEST_CODE_CUSTOM_BG = 8;
    private static final int REQUEST_CODE_FREE_CUT_OUT = 6;
    private static final int REQUEST_CODE_IMAGE = 1;
    private static final int REQUEST_CODE_JOIN_CAMPAIGN = 4;
    private static final int REQUEST_CODE_MODIFY_IMAGE = 2;
    private static final int REQUEST_CODE_MODIFY_SHAPE = 7;
    private static final int REQUEST_CODE_POST_MOULD = 5;
    private static final int REQUEST_CODE_SAVE = 3;
    private static final int SHAPE_CUT_OUT = 1;
    /**
     * Sign names of the picked lace item with spaces removed, filled by paintClick for lace types
     * 0 and 2; entry 0 names the icon shown in mCurLaceImg and in the size preview, and the whole
     * list is handed to each new LaceLayout.
     */
    private List<String> imageSigns;
    /**
     * Category of the picked lace item; laceLayoutTouch uses it to choose point offsets, the point
     * spacing rule and which LaceLayout setters run for a new stroke.
     */
    private int laceType;
    private int lightcolor;
    /**
     * Alpha from the "alpha" intent extra, default 1. New photos, stickers and text boxes built in
     * this activity take it, while template photos take the alpha stored in their own JSON entry.
     */
    private float mAlpha;
    /**
     * Transparency panel widgets; mAlphaSeekBar drives the selected photo's alpha through the
     * listener that setSeekBarListener installs, and mAlphaCountTV shows the percentage.
     */
    private TextView mAlphaCountTV;
    private RelativeLayout mAlphaDetailLayout;
    private RelativeLayout mAlphaLayout;
    private SeekBar mAlphaSeekBar;
    ImageView mBack;
    /**
     * RxBus subscriptions for sticker and background clicks, kept in fields so onDestroy can end
     * them.
     */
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
    /**
     * Qiniu upload settings built once in init and shared by every upload through mUploadManager.
     */
    private Configuration mConfiguration;
    private ImageView mConfirm;
    private String mContent;
    private Context mContext;
    private ImageView mCurLaceImg;
    /**
     * Currently selected board item. The text panels, alpha seekbar, free-cut and shape buttons
     * all act on it, and it goes back to null when panels close or the item is deleted.
     */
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
    /**
     * Cursor into mDownloadPaintList; downloadPaints advances it after each completed or failed
     * download.
     */
    private int mDownPaintIndex;
    ImageView mFinsih;
    GridView mFontGridView;
    /**
     * Cursor into mPuzzleFontList and mPuzzleFontNameList for the chained font downloads in
     * downFonts.
     */
    private int mFontIndex;
    private RelativeLayout mFreeLayout;
    View mGuestChange;
    View mGuestClose;
    View mGuestConfirm;
    View mGuestLayout;
    /**
     * Display height in pixels, read once in init; the "9:16" board size and the panel scaling in
     * modifyRootView are derived from it.
     */
    private int mHeight;
    ImageView mHideBg;
    ImageView mHideSticker;
    /**
     * Number of pictures passed in; sent as the count when asking for a quick template in guest
     * mode.
     */
    private int mImageCount;
    /**
     * Child index in mRootView of the image being replaced after a double tap, read back when
     * request 2 returns.
     */
    private int mImageIndex;
    private String mImg;
    /**
     * Cursor into mPicList for compressPics, advanced once per picture whether compression
     * succeeded or not.
     */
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
    /**
     * Left offset of the board in pixels, set by initRootView; every drag view and LaceLayout
     * receives it with mTop and the board width mWidth - 2 * mLeft.
     */
    private int mLeft;
    private ImageView mLockTransparent;
    ImageView mPaintHide;
    ScrollIndicatorView mPaintIndicatorView;
    private IndicatorViewPager mPaintIndicatorViewPager;
    LinearLayout mPaintLayout;
    /**
     * Name of the downloaded lace package, the URL's file name without ".zip", appended to
     * Constants.PPS_SD_DOWNLOAD to find the package's icons.
     */
    private String mPaintPath;
    private PaintTabFragmentAdapter mPaintTabFragmentAdapter;
    ViewPager mPaintViewPager;
    /**
     * Loading dialog shown during a save and closed by dismissDialog on every failure or on
     * template success.
     */
    private Dialog mProgressDialog;
    View mRootBoard;
    /**
     * Root layout that reports soft keyboard visibility to initKeyboardListener.
     */
    private AdjustSizeLinearRelativeLayout mRootLayout;
    /**
     * The board. Child 0 is kept by initRootView; the remaining children are items and lace
     * layouts, and their child order is both the drawing order and the saved z_index.
     */
    FrameLayout mRootView;
    /**
     * Layout params of the board, shared with the lace overlay so both keep the same size and
     * position.
     */
    private RelativeLayout.LayoutParams mRootViewParams;
    ScrollIndicatorView mScrollIndicatorView;
    RecyclerView mShadowColorRecyclerview;
    private RelativeLayout mShapeLayout;
    /**
     * Collection the template is saved into; the finish button refuses to save while it is null,
     * and its setid and ispublic travel with the template upload.
     */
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
    /**
     * Qiniu upload token, fetched on first need and then reused by every upload for the rest of
     * the screen's life.
     */
    private String mToken;
    private int mTop;
    private TextView mTvAlpha;
    private TextView mTvConfirm;
    TextView mTvFavorites;
    private TextView mTvFree;
    private TextView mTvShape;
    private int mType;
    private UploadManager mUploadManager;
    /**
     * Upload name base made of the user id, a 14-digit yyyyMMddHHmmss timestamp and "android";
     * rebuilt on each onResume and again at each save.
     */
    private String mUploadPicNamePrefix;
    /**
     * Display width in pixels; it sizes the board and is the divisor that normalizes lace point
     * coordinates on both axes.
     */
    private int mWidth;
    /**
     * Copy of mUploadPicNamePrefix taken when a token arrives or a save starts; hashed together
     * with mCurrentUploadPic to form each upload key.
     */
    private String pic_name;
    /**
     * Floating area above the panels; modifyRootView shifts it up by distance and hideBottomPanel
     * brings it back.
     */
    private RelativeLayout suspendingView;
    /**
     * LaceLayout of the stroke being drawn; each ACTION_DOWN in lace mode replaces it with a new
     * layout added on top of the board.
     */
    private LaceLayout laceLayout = null;
    /**
     * Points of the current line of laceLayout, re-read at the start of every lace touch event and
     * extended in place.
     */
    private List<Point> points = null;
    /**
     * Points passed to LaceLayout.initExtraViews for the current stroke; for the light pen each is
     * shifted a further half lace size up and left compared with points.
     */
    private List<Point> mPointList = null;
    /**
     * The five bottom tab labels, filled in initView in the same order as icons.
     */
    private String[] strs = null;
    /**
     * Bottom tab icons, index-aligned with the labels in strs; TabAdapter reads both with the same
     * position.
     */
    private int[] icons = {R.drawable.puzzle_pic_selector, R.drawable.puzzle_bg_selector,
            R.drawable.puzzle_sticker_selector, R.drawable.puzzle_text_selector, R.drawable.puzzle_paint_selector};
    /**
     * Upload state per photo, keyed by the image path concatenated with the view id, so "/a.jpg"
     * in view 5 gives the key "/a.jpg5". An empty value means not uploaded yet; a non-empty value
     * is the stored key or URL that getPuzzleData writes in place of the local path.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Counts successful uploads; it is mixed into every upload key and, during a save, is the
     * index of the next entry in mImagePaths.
     */
    private int mCurrentUploadPic = 0;
    /**
     * Background image; empty means none, so getContent leaves out the "bg" key. A value ending in
     * ".gif" marks the board as animated when saving.
     */
    private String mBgPic = "";
    /**
     * Board aspect ratio; initRootView and modifyRootView handle "1:1", "4:3", "3:4" and "9:16",
     * and any other value leaves the board layout as it was.
     */
    private String mRate = "1:1";
    /**
     * Position in mTempleteList of the quick template on screen; getTempleteId advances it
     * cyclically.
     */
    private int mTempleteIndex = 0;
    /**
     * All quick templates returned for guest mode, kept so "change" can cycle through them.
     */
    private List<KuaisuEntity.MouldListBean> mTempleteList = new ArrayList<>();
    private boolean mCompressImageCompleted = false;
    /**
     * Picture paths from the "pic" extra; when present they replace template photos in order after
     * compressPics.
     */
    private ArrayList<String> mPicList = new ArrayList<>();
    private ArrayList<String> mCompressPicList = new ArrayList<>();
    /**
     * Parallel lists of font download URLs and file names, one index per font missing from the
     * download folder.
     */
    private ArrayList<String> mPuzzleFontList = new ArrayList<>();
    private ArrayList<String> mDownloadPaintList = new ArrayList<>();
    private ArrayList<String> mPuzzleFontNameList = new ArrayList<>();
    /**
     * Template text views with their font names, so message 2 can apply each font after the
     * downloads finish.
     */
    private Map<CustomDragTextView, String> mPuzzleFontMap = new HashMap<>();
    /**
     * Save upload queue: photos not uploaded yet, followed by the rendered image with id 0 as the
     * last entry.
     */
    private ArrayList<UploadImageItem> mImagePaths = new ArrayList<>();
    /**
     * Category lists for the sticker, paint and background tabs; each tab adapter's page count is
     * the size of its list.
     */
    private ArrayList<StickerCateEntity.DataBean> mStickerCateList = new ArrayList<>();
    private ArrayList<PaintTabEntity> mPaintCateList = new ArrayList<>();
    private ArrayList<BgCateEntity.DataBean> mBgCateList = new ArrayList<>();
    /**
     * MD5 of the item JSON at the last successful template upload; null means nothing was saved
     * yet, which isContentChanged treats as changed.
     */
    private String mLastSign = null;
    /**
     * True while lace mode is on; laceLayoutTouch ignores every touch otherwise.
     */
    private boolean mIsUseLace = false;
    private boolean mCanLanceDelete = false;
    /**
     * Number of lace strokes started since paintClick reset it; undo removes top children only
     * while it is above zero.
     */
    private int mLaceDeleteIndex = 0;
    /**
     * Lace scale from the seekbar, one decimal from 0.1 upward as progress / 10; each new lace
     * layout copies it at touch down.
     */
    private double mLaceScale = 0.5;
    /**
     * 54 text color resources shown in a three-row horizontal grid by initFontLayout.
     */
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
     * Thirteen shadow colors with their swatch images in the next array, index-aligned;
     * initFontLayout reads both for i from 0 to 12.
     */
    private int[] mShadowColors = {R.color.text_shadow1, R.color.text_shadow2, R.color.text_shadow3,
            R.color.text_shadow4, R.color.text_shadow5, R.color.text_shadow6, R.color.text_shadow7,
            R.color.text_shadow8, R.color.text_shadow9, R.color.text_shadow10, R.color.text_shadow11,
            R.color.text_shadow12, R.color.text_shadow13};
    private int[] mShadowImgs = {R.mipmap.shadow1, R.mipmap.shadow2, R.mipmap.shadow3, R.mipmap.shadow4,
            R.mipmap.shadow5, R.mipmap.shadow6, R.mipmap.shadow7, R.mipmap.shadow8, R.mipmap.shadow9, R.mipmap.shadow10,
            R.mipmap.shadow11, R.mipmap.shadow12, R.mipmap.shadow13};
    /**
     * Shadow options: entry 0 is "no shadow", entries 1 to 13 follow mShadowColors; exactly one is
     * marked used after a tap.
     */
    private ArrayList<TextShadowItem> mShadowList = new ArrayList<>();
    /**
     * Scale factors and upward shift computed by modifyRootView when a panel opens;
     * hideBottomPanel animates back from these same values, so both methods must stay in step.
     */
    private float mWidthScale = 1.0F;
    private float mHeightScale = 1.0F;
    private float distance = 0.0F;
    /**
     * Heights in pixels of the text property panel and the text toolbar; the text slide animations
     * translate by them.
     */
    private int mBottomTextLayoutHeight = DensityUtil.dip2px(237.0F);
    private int mDiaryTextBottomLayoutHeight = DensityUtil.dip2px(26.0F);
    private String inputRecoder = "";
    private int m_z_index = 0;
    /**
     * Campaign id from the intent, passed on to the share screen when mType is 1.
     */
    private String mCampid = null;
    private boolean mIsCutoutLayoutShow = false;
    private String mFrom = null;
    /**
     * Collection names and beans kept in the same order, so one popup position selects from both.
     */
    private List<String> mSpecialStrList = new ArrayList<>();
    private List<SpecialEntity.SetListBean> mSpecialList = new ArrayList<>();
    /**
     * Request and RxBus subscriptions ended together in onDestroy.
     */
    protected List<Subscription> mSubList = new ArrayList<>();
    /**
     * Relative-to-self slides: up moves from one own height below into place, down moves from
     * place to one own height below; durations are set to 150 ms in initView.
     */
    private TranslateAnimation upAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 1.0F, 1, 0.0F);
    private TranslateAnimation downAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F);

    /**
     * 发布合成图片的监听
     */
    private Publisher.PublishListener myPublishListener = new Publisher.PublishListener() {
        @Override
        public void onResult(boolean success, String encodedPath) {
            // On success the rendered file is moved with FileUtils.moveFileToDCIM, and a null
            // destination is reported as a save failure. The moved path is sent to mHandler as
            // message 7, so uploadPic runs on the main thread whichever thread Publisher reports
            // from.
            if (success) {
                String srcFile = encodedPath;
                String destFile = FileUtils.moveFileToDCIM(PuzzleActivity.this,srcFile);
                if(destFile == null){
                    CustomToask.showToast(getString(R.string.save_fail));
                    dismissDialog();
                }else{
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

    /**
     * Created with the activity on the main thread, so every message handled here may touch views
     * directly.
     */
    private Handler mHandler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 rebuilds template items from mContent. Numbers in the JSON are read as
                // strings and parsed with Float.parseFloat; any exception is only logged and stops
                // the rest of the array.
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(mContent);
                        JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data", null);
                        mBgPic = JsonUtils.getString(jsonObject, "bg", "");
                        // Image URLs from the old host are served from the new host
                        mBgPic = mBgPic.replace("pic.legacy-host.example","img.current-host.example");
                        ImageUtils.showSquare(mContext, mBgPic, mBgImg);
                        // Each entry's centre is the board width times its rate on both axes, so
                        // yRate is also a fraction of the width: board width 990, xRate 0.5 and
                        // yRate 0.3 give the centre (495, 297).
                        for (int j = 0 ; j < jsonArray.length(); j ++) {
                            JSONObject obj = jsonArray.getJSONObject(j);
                            String type = JsonUtils.getString(obj, "type", "");
                            float rotate = Float.parseFloat(JsonUtils.getString(obj, "rotate", "0"));
                            float height = Float.parseFloat(JsonUtils.getString(obj, "height", "0"));
                            float width = Float.parseFloat(JsonUtils.getString(obj, "width", "0"));
                            float xRate = Float.parseFloat(JsonUtils.getString(obj, "xRate", "0"));
                            float yRate = Float.parseFloat(JsonUtils.getString(obj, "yRate", "0"));
                            int id = JsonUtils.getInt(obj, "id", 0);
                            // Orientation defaults to "0"; it is saved back unchanged through
                            // getFanStatus.
                            String fanStatus = JsonUtils.getString(obj, "orientation","0");
                            if ("photo".equals(type) || "sticker".equals(type)) {
                                String image = JsonUtils.getString(obj, "image", "");
                                image = image.replace("pic.legacy-host.example","img.current-host.example");
                                String shape = JsonUtils.getString(obj, "shape", "");
                                float scale = Float.parseFloat(JsonUtils.getString(obj, "scale", "0"));
                                float alpha = Float.parseFloat(JsonUtils.getString(obj, "alpha", "1"));

                                DragViewItem dragViewItem = new DragViewItem(type, "", image, "", scale, rotate, height, width, xRate, yRate, 0, 0, id,
                                        fanStatus, 0, false, alpha);
                                // View kind 1 for template photos and 6 for stickers; template
                                // items start unselected.
                                CustomDragImageView customDragImageView = new CustomDragImageView(mContext, "photo".equals(type) ? 1 : 6,
                                        dragViewItem, mWidth - mLeft * 2, mLeft, mTop);
                                mRootView.addView(customDragImageView);
                                customDragImageView.setDiaryItemViewListener(PuzzleActivity.this);
                                customDragImageView.setEditable(false);
                                customDragImageView.setId(id);
                                customDragImageView.setCenterPoint(new PointF((mWidth - mLeft * 2) * xRate, (mWidth - mLeft * 2) * yRate));
                                // A stored shape re-cuts local images through cutImage; remote
                                // images keep their picture.
                                if (!TextUtils.isEmpty(shape)) {
                                    cutImage(customDragImageView, image, shape);
                                }
                                // Images not yet on our own server are uploaded to Qiniu first
                                if (!image.contains(Constants.LEKU_REFERER)) {
                                    // An empty map value marks the photo as pending; a successful
                                    // upload fills it in, and a save uploads it itself if it is
                                    // still empty.
                                    map.put(image + id, "");
                                    if (TextUtils.isEmpty(mToken)) {
                                        getQiniuToken(image, id);
                                    } else {
                                        uploadQiniu(image, id);
                                    }
                                } else {
                                    // Images already on the app's server store their own URL, so
                                    // uploadPic skips them and getPuzzleData writes the URL back.
                                    map.put(image + id, image);
                                }
                            } else if ("text".equals(type)) {
                                String fontType = JsonUtils.getString(obj, "fontType", "");
                                String text = JsonUtils.getString(obj, "text", "");
                                // Missing fontSize falls back to 20; text boxes take mAlpha rather
                                // than a stored alpha.
                                int fontSize = JsonUtils.getInt(obj, "fontSize", 20);
                                int fontColor = JsonUtils.getInt(obj, "fontColor", 0);
                                int shadowColor = JsonUtils.getInt(obj, "shadowColor", 0);
                                boolean isBold = JsonUtils.getBoolean(obj, "isBold", false);
                                DragViewItem dragViewItem = new DragViewItem(type, text, "", fontType, 1, rotate, height, width, xRate, yRate, fontSize, fontColor, id,
                                        fanStatus, shadowColor, isBold, mAlpha);
                                // Template text uses view kind 3; its font is remembered in
                                // mPuzzleFontMap because the font file may still be downloading.
                                CustomDragTextView customDragTextView = new CustomDragTextView(mContext, 3, dragViewItem, mWidth - mLeft * 2, mLeft, mTop);
                                mRootView.addView(customDragTextView);
                                customDragTextView.setDiaryItemViewListener(PuzzleActivity.this);
                                customDragTextView.setEditable(false);
                                customDragTextView.setId(id);
                                customDragTextView.setCenterPoint(new PointF((mWidth - mLeft * 2) * xRate, (mWidth - mLeft * 2) * yRate));
                                mPuzzleFontMap.put(customDragTextView, fontType);
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Message 2 applies each remembered font except the default one; downFonts
                    // sends it once the last download has finished or failed.
                    for (CustomDragTextView customDragTextView : mPuzzleFontMap.keySet()) {
                        String fontType = mPuzzleFontMap.get(customDragTextView);
                        if (!getString(R.string.default_font).equals(fontType)) {
                            customDragTextView.setFont(fontType);
                        }
                    }
                    break;
                // Message 3 grows the selected text by 1 per step and re-posts itself every 100 ms
                // while the plus button is held; the touch listener removes it on release. At size
                // 100 the next step would be 101, so the limit toast shows instead.
                case 3: {
                    if (mCurrentView instanceof CustomDragTextView) {
                        mDiaryTextDelSize.setImageResource(R.mipmap.diary_text_delsize);
                        if (((CustomDragTextView) mCurrentView).getFontSize() + 1 > 100) {
                            CustomToask.showToast(getString(R.string.maxed));
                        } else {
                            int size = ((CustomDragTextView) mCurrentView).getFontSize() + 1;
                            ((CustomDragTextView) mCurrentView).setFontSize(size);
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(3, 100);
                    break;
                }
                // Message 4 mirrors message 3 downward with 10 as the floor: at size 10 the next
                // step would be 9, so the limit toast shows and the size stays.
                case 4: {
                    if (mCurrentView instanceof CustomDragTextView) {
                        mDiaryTextAddSize.setImageResource(R.mipmap.diary_text_addsize);
                        if (((CustomDragTextView) mCurrentView).getFontSize() - 1 < 10) {
                            CustomToask.showToast(getString(R.string.mined));
                        } else {
                            int size = ((CustomDragTextView) mCurrentView).getFontSize() - 1;
                            ((CustomDragTextView) mCurrentView).setFontSize(size);
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(4, 100);
                    break;
                }
                // Message 7 carries the rendered file path and starts the save upload.
                case 7:
                    uploadPic(msg.obj.toString());
                    break;
                // Message 8 adds one LaceLayout per "laces" entry after the lace packages are
                // downloaded; only JSONException is caught here.
                case 8:
                    try {
                        JSONObject jsonObject = new JSONObject(mContent);
                        JSONArray laces = JsonUtils.getJSONArray(jsonObject, "laces", null);
                        if (laces != null) {
                            for (int i = 0; i < laces.length(); i ++) {
                                laceLayout = new LaceLayout(mContext, mRootView, mLeft, mTop);
                                laceLayout.setDiaryItemViewListener(PuzzleActivity.this);
                                JSONObject obj = laces.getJSONObject(i);
                                JSONArray pointArr = JsonUtils.getJSONArray(obj, "points", null);
                                JSONArray signArr = JsonUtils.getJSONArray(obj, "signs", null);
                                List<String> signs = new ArrayList<>();
                                int z_index = JsonUtils.getInt(obj, "z_index", 0);
                                for (int j = 0; j < signArr.length(); j ++) {
                                    signs.add(signArr.getString(j));
                                }
                                int type = JsonUtils.getInt(obj, "type", 0);
                                String download = JsonUtils.getString(obj, "download", null);
                                JSONObject lightPen = JsonUtils.getJSONObject(obj, "lightPen", null);
                                int lightColor = JsonUtils.getInt(lightPen, "lightColor", 0);
                                double scale = JsonUtils.getDouble(obj , "scale", 0.5);
                                laceLayout.setType(type);
                                laceLayout.setScale(scale);
                                // Type 1 rebuilds a light pen with its saved color; types 0 and 2
                                // point the layout at the downloaded package file and its signs.
                                if (type == 1) {
                                    PenLine penLine = new PenLine();
                                    penLine.setLightColor(lightColor);
                                    laceLayout.setLightPen(penLine);
                                }else if (type == 0 || type == 2) {
                                    laceLayout.setDownloadUrl(download);
                                    laceLayout.setFileName(Constants.PPS_SD_DOWNLOAD + getDownloadName(download));
                                    laceLayout.setImagePaint(signs);
                                }

                                List<Point> points = new ArrayList<>();
                                List<Point> imagepoints = new ArrayList<>();
                                // Points are fractions of screen width on both axes, reversing
                                // getLaces: x 0.25 with mWidth 1080 becomes 270 px.
                                for (int j = 0; j < pointArr.length(); j ++) {
                                    JSONObject pointObj = pointArr.getJSONObject(j);
                                    String x = JsonUtils.getString(pointObj, "x", "");
                                    String y = JsonUtils.getString(pointObj, "y", "");
                                    if (type == 2 || type == 0) {
                                        Point point = new Point(Float.parseFloat(x) * mWidth, Float.parseFloat(y) * mWidth);
                                        points.add(point);
                                    }else{
                                        // Light-pen points are stored centred, so shift by half the pen size
                                        Point point = new Point(Float.parseFloat(x) * mWidth - laceLayout.getSize() / 2, Float.parseFloat(y) * mWidth - laceLayout.getSize() / 2);
                                        points.add(point);
                                    }
                                    // imagepoints keep the unshifted position for every type,
                                    // while points carry the light-pen shift.
                                    imagepoints.add(new Point(Float.parseFloat(x) * mWidth, Float.parseFloat(y) * mWidth));
                                }
                                laceLayout.initExtraViews(points);
                                laceLayout.setImagePoints(imagepoints);
                                laceLayout.setEditable(false);
                                // Inserting at the saved z_index restores the stacking order that
                                // getLaces recorded as the child index at save time.
                                mRootView.addView(laceLayout, z_index);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.pps_activity_puzzle;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mSpecialBean = (SpecialEntity.SetListBean) getIntent().getSerializableExtra("special_bean");
        InputMothedUtil.assistActivity(this);
        // Resets the global lace-mode flag that paintClick and the lace confirm button toggle.
        Constants.LACE_MODE = false;
        mContext = this;
        mLastSign = null;
        mWidth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        mHeight = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        // 256 KB chunks, a 512 KB put threshold, 10 s connect and 60 s response timeouts, zone0.
        mConfiguration = new Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024).connectTimeout(10).responseTimeout(60).zone(Zone.zone0).build();
        mUploadManager = new UploadManager(mConfiguration);
        initPaintTabList();
        initView();
        initRxBus();
        // Creates the picture folder and a ".nomedia" entry inside it.
        com.evrovex.library.common.utils.FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH);
        com.evrovex.library.common.utils.FileUtils.createIfNoExists(Constants.PPS_PIC_SAVEPATH + File.separator + ".nomedia");
        // A collection passed in fixes the destination: ispublic "0" hides the collection bar, any
        // other value shows its name and hides the selector. Without one, the user's collection
        // list is fetched.
        if (mSpecialBean != null) {
            if ("0".equals(mSpecialBean.ispublic)) {
                mSpecialRoot.setVisibility(View.GONE);
                Log.d("special", "special private");
            } else {
                mSpecialRoot.setVisibility(View.VISIBLE);
                mSpecialLL.setVisibility(View.GONE);
                mTvFavorites.setText("收藏到 " + mSpecialBean.setname);
                Log.d("special", "special:" + mSpecialBean.setname);
            }
        } else {
            requestSpecialList();
            Log.d("special", "special null");
        }
    }

    private void initPaintTabList() {
        // Two lace categories with types 0 and 2; PaintTabFragmentAdapter turns each into a
        // PaintFragment of that type.
        mPaintCateList.add(new PaintTabEntity("图案", 0));
        mPaintCateList.add(new PaintTabEntity("胶带", 2));
    }

    private void initRxBus() {
        // Sticker and background subscriptions are stored in fields and the lace-item one in
        // mSubList; onDestroy ends all three. observeOn keeps the handling on the main thread,
        // where it adds views.
        mStickClickSub = RxBus.getInstance().
                toObserverable(StickerClickEvent.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(ClickStickerAction.create(this));

        mBgClickSub = RxBus.getInstance().
                toObserverable(BgClickEvent.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(BgStickerAction.create(this));
        mSubList.add(RxBus.getInstance().
                toObserverable(DiaryLaceItem.class).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(PaintClickAction.create(this)));
    }

    private void initSpecialPopWindow() {
        // The clicked position indexes both mSpecialList and mSpecialStrList, which
        // getSpecialPopWindowList fills in the same order.
        mSpecialPopupWindow = new SpinerPopWindow(this, getSpecialPopWindowList(), (parent, view, position, id1) -> {
            mSpecialBean = mSpecialList.get(position);
            mSpecialTV.setText(mSpecialStrList.get(position));
            mSpecialPopupWindow.dismiss();
        });
    }

    private List<String> getSpecialPopWindowList() {
        // Rebuilds the names into the same list instance each time, in mSpecialList order.
        mSpecialStrList.clear();
        for (SpecialEntity.SetListBean bean : mSpecialList) {
            mSpecialStrList.add(bean.setname);
        }
        return mSpecialStrList;
    }

    private void requestSpecialList() {
        Map<String, String> map = new HashMap<>();
        // Queries the current user's collections; the subscription joins mSubList so onDestroy
        // ends it.
        map.put("queryuser", SPUtils.getUserId());
        mSubList.add(RetrofitHelper.getSpecialApi()
                .getSpecialList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RequestSpecialListAction.create(this), RequestSpecialListErrorAction.create()));
    }

    static void onRequestSpecialListResult(PuzzleActivity activity, SpecialEntity entity) {
        // busCode "0" replaces the list and selects the first collection as default; an empty list
        // leaves the old state, and any other code shows the server's busMsg.
        if (TextUtils.equals("0", entity.busCode)) {
            if (!CommonUtils.isEmptyCollection(entity.setList)) {
                activity.mSpecialList.clear();
                activity.mSpecialList.addAll(entity.setList);
                activity.mSpecialTV.setText(activity.mSpecialList.get(0).setname);
                activity.mSpecialBean = activity.mSpecialList.get(0);
                activity.initSpecialPopWindow();
            }
        } else {
            CustomToask.showToast(entity.busMsg);
        }
    }

    static void onRequestSpecialListError(Throwable throwable) {
        // Any failure shows the no-network toast, whatever its cause.
        CustomToask.showNoNetworkToast();
        throwable.printStackTrace();
    }

    private void showSpecialPopWindow() {
        // The popup only exists once a list arrived, so without it the request is sent again
        // instead of showing anything.
        if (!Utils.isNetworkAvailable(mContext)) {
            CustomToask.showNoNetworkToast();
            return;
        }
        if (mSpecialPopupWindow != null) {
            mSpecialPopupWindow.setWidth(mSpecialLL.getWidth());
            mSpecialPopupWindow.showAsDropDown(mSpecialLL);
        } else {
            requestSpecialList();
        }
    }

    /**
     * Adds one image as a new photo of view kind 2 with scale 1 and zero geometry, gives it a
     * fresh view id so its map key is unique, and makes it the current item.
     */
    private void loadPic(String img) {
        if (!TextUtils.isEmpty(img)) {
            String displayImage = img;
            DragViewItem dragViewItem = new DragViewItem("photo", "", displayImage,"", 1, 0, 0, 0, 0,
                    0, 0, 0, 0,
                    "0", 0, false, mAlpha);
            CustomDragImageView customDragImageView = new CustomDragImageView(mContext, 2,
                    dragViewItem , mWidth - mLeft * 2, mLeft, mTop);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            customDragImageView.setLayoutParams(params);
            customDragImageView.setDiaryItemViewListener(PuzzleActivity.this);
            int id = CustomDragImageView.generateViewId();
            customDragImageView.setId(id);
            mRootView.addView(customDragImageView);
            mCurrentView = customDragImageView;
        }
    }

    final void paintClick(DiaryLaceItem item) {
        // Entering lace mode closes open panels, deselects items, zeroes the undo counter and
        // enables the size seekbar. Types 0 and 2 both copy icon signs with spaces stripped and
        // refresh the icon; other types keep the previous signs.
        mLaceDeleteIndex = 0;
        hideBottomPanel();
        resetAllViewEditable();
        mIsUseLace = true;
        Constants.LACE_MODE = true;
        mLaceSeekbar.setCanSeek(true);
        mLaceEditLayout.setVisibility(View.VISIBLE);
        laceType = item.categoryType;
        mLaceDownloadUrl = item.download;
        mPaintPath = getDownloadName(item.download);
        mLaceLayout.setInLaceMode(true);
        if (laceType == 0) {
            if (item != null) {
                imageSigns = new ArrayList<>();
                for (int i = 0; i < item.iconSign.length; i ++) {
                    imageSigns.add(item.iconSign[i].replaceAll(" ", ""));
                }
                setLaceIcon();
            }
        }else if(laceType == 2){
            imageSigns = new ArrayList<>();
            for (int i = 0; i < item.iconSign.length; i ++) {
                imageSigns.add(item.iconSign[i].replaceAll(" ", ""));
            }
            setLaceIcon();
        }
    }

    private void setLaceIcon() {
        // Loads the icon named by the first sign from the package folder; a null bitmap leaves the
        // old image in place. imageSigns must be non-empty.
        Bitmap icon = LaceLayout.getIcon(PuzzleActivity.this, Constants.PPS_SD_DOWNLOAD + mPaintPath, imageSigns.get(0));
        if (icon != null) {
            mCurLaceImg.setImageBitmap(icon);
        }
    }

    private String getDownloadName(String downloadUrl) {
        // Encodes the URL, turns %3A and %2F back into ':' and '/' so it still parses, then takes
        // the last path segment minus ".zip": a URL ending in "/paint/flowers.zip" yields
        // "flowers". Any exception yields "".
        String filename = "";
        try {
            String encode = StringUtils.encode(downloadUrl);
            encode = encode.replaceAll("%3A", ":").replaceAll("%2F", "/");
            URL localURL = new URL(encode);
            File f = new File(localURL.getFile());
            filename = f.getName().replace(".zip", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * 重置所有贴纸是不可编辑
     */
    private void resetAllViewEditable() {
        // Only children implementing DragItemInterface are deselected; child 0 and other views are
        // left alone.
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            if (mRootView.getChildAt(i) instanceof DragItemInterface) {
                ((DragItemInterface) mRootView.getChildAt(i)).setEditable(false);
            }
        }
    }

    final void clickSticker(StickerClickEvent event) {
        // Stickers use view kind 5 and are flagged as stickers, which makes selecting them keep
        // the main bottom bar instead of the cutout panel; an empty URL is ignored.
        if (event != null && !TextUtils.isEmpty(event.url)) {
            String url = event.url;
            DragViewItem item = new DragViewItem("sticker", "", url, "", 1f, 0, 0, 0, 0, 0, 0, 0, 0, "0", 0, false,mAlpha);
            CustomDragImageView customDragImageView = new CustomDragImageView(mContext, 5, item, (mWidth - mLeft * 2), mLeft, mTop);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            customDragImageView.setLayoutParams(layoutParams);
            customDragImageView.setDiaryItemViewListener(this);
            customDragImageView.setSticker(true);
            int id = CustomDragImageView.generateViewId();
            customDragImageView.setId(id);
            mRootView.addView(customDragImageView);
        }
    }

    final void bgSticker(BgClickEvent event) {
        // The new background is stored in mBgPic, which getContent saves and the save path checks
        // for ".gif".
        if (event != null && !TextUtils.isEmpty(event.url)) {
            mBgPic = event.url;
            ImageUtils.showSquare(mContext, mBgPic, mBgImg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the name base on every resume; uploadPic rebuilds it again when a save starts.
        mUploadPicNamePrefix = SPUtils.getUserId() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + "android";
    }

    // Compresses the pictures one after another, then updates the template content and starts the downloads
    private void compressPics() {
        // Runs one picture at a time: each callback advances mIndex and calls back in, so the next
        // compression only starts after the previous one returned.
        if (mIndex < mPicList.size()) {
            // GIFs are kept as they are and a failed compression keeps the original path, so
            // mCompressPicList always gets exactly one entry per picture.
            if (mPicList.get(mIndex).endsWith(".gif")) {
                mCompressPicList.add(mPicList.get(mIndex));
                mIndex++;
                compressPics();
            } else {
                ImageCompressUtils.from(mContext).load(mPicList.get(mIndex)).execute(new ImageCompressUtils.OnCompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        mCompressPicList.add(file.getAbsolutePath());
                        mIndex++;
                        compressPics();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCompressPicList.add(mPicList.get(mIndex));
                        mIndex++;
                        compressPics();
                    }
                });
            }
        } else {
            // Photo entries take pictures in order until pictures run out, and later photo slots
            // keep their template image. With 2 pictures and 3 slots, slot 1 gets picture 0, slot
            // 2 picture 1, and since 1 + 1 is not below 2 replacement stops, so slot 3 keeps its
            // image. The paths written come from mPicList.
            if (mCompressPicList.size() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(mContent);
                    JSONArray data = JsonUtils.getJSONArray(jsonObject, "data", null);
                    boolean isNeedReplace = true;
                    int position = 0;
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonData = data.getJSONObject(i);
                        String type = JsonUtils.getString(jsonData, "type", "");
                        if ("photo".equals(type)) {
                            if (isNeedReplace) {
                                jsonData.remove("image");
                                jsonData.put("image", mPicList.get(position));
                            }
                            if (position + 1 < mCompressPicList.size()) {
                                position++;
                            } else {
                                isNeedReplace = false;
                            }
                        } else if ("text".equals(type)) {
                            String fontType = JsonUtils.getString(jsonData, "fontType", "");
                            File file = new File(Constants.PPS_SD_DOWNLOAD + fontType + ".ttf");
                            // Non-default fonts missing from the download folder are queued as
                            // LEKU_REFERER + name + ".ttf" with the file name at the same index.
                            if (!file.exists() && !getString(R.string.default_font).equals(fontType)) {
                                mPuzzleFontList.add(Constants.LEKU_REFERER + fontType + ".ttf");
                                mPuzzleFontNameList.add(fontType + ".ttf");
                            }
                        }
                    }
                    mCompressImageCompleted = true;
                    mContent = jsonObject.toString();
                    // Message 1 is queued before the downloads start, so items appear at once with
                    // fallback fonts; messages 2 and 8 follow when the downloads end.
                    mHandler.sendEmptyMessage(1);
                    JSONArray laces = JsonUtils.getJSONArray(jsonObject, "laces", null);
                    if (laces != null) {
                        for (int i = 0; i < laces.length(); i++) {
                            JSONObject lace = laces.getJSONObject(i);
                            String download = JsonUtils.getString(lace, "download", null);
                            // Laces whose package Utils.hasDownload reports missing are queued for
                            // downloadPaints.
                            if (!Utils.hasDownload(download)) {
                                mDownloadPaintList.add(download);
                            }
                        }
                    }
                    downFonts();
                    downloadPaints();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void downFonts() {
        // Downloads one font at a time; completion and error both advance the cursor, so a failed
        // font does not stop the others. Past the last entry it sends message 2.
        if (mFontIndex < mPuzzleFontList.size()) {
            String url = mPuzzleFontList.get(mFontIndex);
            final String name = mPuzzleFontNameList.get(mFontIndex);
            if (!TextUtils.isEmpty(url)) {
                DownLoaderFileTask downLoaderFileTask = new DownLoaderFileTask(url, mContext, name);
                downLoaderFileTask.setOnDownloadCompleteListener(new DownLoaderFileTask.OnDownloadCompleteListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void setProgress(int progress) {

                    }

                    @Override
                    public void onComplete() {
                        mFontIndex++;
                        downFonts();
                    }

                    @Override
                    public void setMaxProgress(int maxProgress) {

                    }

                    @Override
                    public void onError() {
                        mFontIndex++;
                        downFonts();
                    }
                });
                // Each download runs on a new single-thread executor of its own.
                downLoaderFileTask.executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        } else {
            mHandler.sendEmptyMessage(2);
        }
    }

    private void initView() {
        upAnimation.setDuration(150);
        downAnimation.setDuration(150);
        suspendingView = (RelativeLayout) findViewById(R.id.suspending_layout);
        mRootLayout = (AdjustSizeLinearRelativeLayout) findViewById(R.id.root_layout);
        mBack = (ImageView) findViewById(R.id.back);
        mFinsih = (ImageView) findViewById(R.id.finish);
        mRootView = (FrameLayout) findViewById(R.id.root_view);
        mLaceParentLayout = (FrameLayout) findViewById(R.id.lace_layout_parent);
        mLaceLayout = (LaceParentLayout) findViewById(R.id.lace_layout);
        mBgImg = (ImageView) findViewById(R.id.bgImg);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_linearlayout);
        mScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.bottom_indicator);
        mConfirm = (ImageView) findViewById(R.id.confirm);
        mTextEdit = (EditText) findViewById(R.id.text_edit);
        mTextEditLayout = findViewById(R.id.text_edit_layout);
        mText = (TextView) findViewById(R.id.text);

        mStickerLayout = (LinearLayout) findViewById(R.id.sticker_layout);
        mStickerScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.sticker_scrollIndicatorView);
        mHideSticker = (ImageView) findViewById(R.id.hide_sticker);
        mStickerViewPager = (ViewPager) findViewById(R.id.sticker_viewPager);

        mCutoutLayout = (RelativeLayout) findViewById(R.id.cutout_layout);
        mBgLayout = (LinearLayout) findViewById(R.id.bg_layout);
        mBgScrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.bg_scrollIndicatorView);
        mHideBg = (ImageView) findViewById(R.id.hide_bg);
        mBgViewPager = (ViewPager) findViewById(R.id.bg_viewPager);

        mPaintHide = (ImageView) findViewById(R.id.paint_hide);
        mPaintLayout = (LinearLayout) findViewById(R.id.paint_layout);
        mPaintIndicatorView = (ScrollIndicatorView) findViewById(R.id.paint_indicator);
        mPaintViewPager = (ViewPager) findViewById(R.id.paint_viewpager);

        mDiaryTextBottomLayout = (LinearLayout) findViewById(R.id.diary_text_bottom_layout);
        mTextPropertyBoard = (LinearLayout) findViewById(R.id.diary_text_layout);
        mDiaryTextKeyboard = (ImageView) findViewById(R.id.diary_text_keyboard);
        mDiaryTextFont = (ImageView) findViewById(R.id.diary_text_font);
        mDiaryTextColor = (ImageView) findViewById(R.id.diary_text_color);
        mDiaryTextDelSize = (ImageView) findViewById(R.id.diary_text_delsize);
        mDiaryTextAddSize = (ImageView) findViewById(R.id.diary_text_addsize);
        mDiaryTextConfirm = (TextView) findViewById(R.id.diary_text_confirm);
        mBottomTextLayout = (RelativeLayout) findViewById(R.id.bottom_text_layout);
        mColorLayout = (LinearLayout) findViewById(R.id.color_layout);
        mColorRecyclerView = (RecyclerView) findViewById(R.id.text_color_recyclerview);
        mFontGridView = (GridView) findViewById(R.id.font_gridview);
        mShadowColorRecyclerview = (RecyclerView) findViewById(R.id.shadow_color_recyclerview);
        mBoldImg = (ImageView) findViewById(R.id.bold_img);
        mRootBoard = findViewById(R.id.root_board);

        mGuestLayout = findViewById(R.id.layout_guest);
        mGuestChange = findViewById(R.id.guest_change);
        mGuestConfirm = findViewById(R.id.guest_confirm);
        mGuestClose = findViewById(R.id.guest_close);

        mSpecialRoot = (LinearLayout) findViewById(R.id.ll_special_root);
        mSpecialLL = (LinearLayout) findViewById(R.id.ll_special);
        mSpecialTV = (TextView) findViewById(R.id.tv_special);

        mTvFavorites = (TextView) findViewById(R.id.tv_favorites);

        mLaceEditLayout = (RelativeLayout) findViewById(R.id.lace_size_layout);
        mLaceSeekbar = (LaceSeekbar) findViewById(R.id.seekbar);
        mLockTransparent = (ImageView) findViewById(R.id.lock_transparent);

        mCurLaceImg = (ImageView) findViewById(R.id.cur_lace_img);
        mLaceConfirm = (TextView) findViewById(R.id.lace_confirm);
        mLaceEdit = (TextView) findViewById(R.id.paint_edittext);

        mLaceConfirm.setOnClickListener(this);
        mLaceEdit.setOnClickListener(this);

        mAlphaDetailLayout = (RelativeLayout) findViewById(R.id.alpha_detail_layout);
        mAlphaSeekBar = (SeekBar) findViewById(R.id.alpha_seekbar);
        mAlphaCountTV = (TextView) findViewById(R.id.tv_alpha_count);


        mCutoutBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        mFreeLayout = (RelativeLayout) findViewById(R.id.free_layout);
        mShapeLayout = (RelativeLayout) findViewById(R.id.shape_layout);
        mAlphaLayout = (RelativeLayout) findViewById(R.id.alpha_layout);
        mTvFree = (TextView) findViewById(R.id.tv_free);
        mTvShape = (TextView) findViewById(R.id.tv_shape);
        mTvAlpha = (TextView) findViewById(R.id.tv_alpha);
        mIvAlpha = (ImageView) findViewById(R.id.iv_alpha);
        mIvShape = (ImageView) findViewById(R.id.iv_shape);
        mIvFree = (ImageView) findViewById(R.id.iv_free);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);

        // The root board is stretched to the full screen height taken from
        // CommonUtils.getScreenHeight.
        ViewGroup.LayoutParams layoutParams = mRootBoard.getLayoutParams();
        int screenHeight = CommonUtils.getScreenHeight(this);
        layoutParams.height = screenHeight;

        // Intent extras: "type" later picks how the share screen is launched, "campid" goes with
        // type 1, and "singleimg" is shown only when no picture list came.
        mRate = getIntent().getStringExtra("rate");
        mContent = getIntent().getStringExtra("content");
        mPicList = getIntent().getStringArrayListExtra("pic");
        mType = getIntent().getIntExtra("type", 0);
        mCampid = getIntent().getStringExtra("campid");
        mImg = getIntent().getStringExtra("singleimg");

        mAlpha = getIntent().getFloatExtra("alpha", 1);
        mFrom = getIntent().getStringExtra("from");

        if (CollectionUtils.isNotEmpty(mPicList)) {
            mImageCount = mPicList.size();
        } else {
            mImageCount = 0;
        }

        // Without both content and ratio the screen is in guest mode: navigation and the
        // collection bar stay hidden until a quick template is accepted, and one is fetched for
        // mImageCount pictures.
        if (TextUtils.isEmpty(mContent) && TextUtils.isEmpty(mRate)) {
            mGuestLayout.setVisibility(View.VISIBLE);
            mSpecialRoot.setVisibility(View.GONE);
            mBack.setVisibility(View.GONE);
            mFinsih.setVisibility(View.GONE);
            getGuestTemplete();
        } else {
            mGuestLayout.setVisibility(View.GONE);
            mSpecialRoot.setVisibility(View.VISIBLE);
            drawUI();
        }

        // Runs after drawUI has only queued message 1, so clearing children here cannot remove
        // template items, which are added when the message is handled later.
        initRootView();

        if (mImg != null && mPicList == null) {
            loadPic(mImg);
        }

        // A non-cancelable loading dialog with an animated GIF, created once and reused by every
        // save.
        mProgressDialog = new Dialog(this, R.style.progress_dialog);
        View viewBg = LayoutInflater.from(this).inflate(R.layout.pps_dialog_layout, null);
        ImageView loadingView = (ImageView) viewBg.findViewById(R.id.loading_view);
        Glide.with(this).load(R.drawable.dialog_loading).asGif().into(loadingView);
        mProgressDialog.setContentView(viewBg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialogText = (TextView) mProgressDialog.findViewById(R.id.loading_text);

        // Tab labels in the same order as icons; the selection switch below depends on this order.
        strs = new String[]{getString(R.string.image), getString(R.string.background), getString(R.string.sticker), getString(R.string.text), getString(R.string.lace)};

        mScrollIndicatorView.setAdapter(new TabAdapter());
        mScrollIndicatorView.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // Tab 0 opens the picker with request 1, tab 3 adds a text box and opens the
                // keyboard, and tabs 1, 2 and 4 slide in their panels.
                switch (select) {
                    case 0:
                        Intent intent = new Intent(mContext, ChooseImgActivity.class);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.up_to_location, 0);
                        break;
                    case 1:
                        clickBgTab();
                        break;
                    case 2:
                        clickStickerTab();
                        break;
                    case 3:
                        addTextView();
                        showEditText(true);
                        break;
                    case 4:
                        clickPaint();
                        break;
                }
            }
        });

        mBack.setOnClickListener(this);
        mFinsih.setOnClickListener(this);
        mHideSticker.setOnClickListener(this);
        mHideBg.setOnClickListener(this);
        mPaintHide.setOnClickListener(this);
        mRootBoard.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mGuestClose.setOnClickListener(this);
        mGuestChange.setOnClickListener(this);
        mGuestConfirm.setOnClickListener(this);
        mSpecialLL.setOnClickListener(this);

        mFreeLayout.setOnClickListener(this);
        mShapeLayout.setOnClickListener(this);
        mAlphaLayout.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);

        initFontLayout();

        mTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit is pushed straight into the selected text box through changeText.
                changeText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        initKeyboardListener();

        initLaceListener();

        // Touches on the lace overlay are handed to laceLayoutTouch.
        mLaceLayout.setOnLaceTouchListener(new LaceParentLayout.OnLaceTouchListener() {
            @Override
            public void laceTouch(MotionEvent event) {
                laceLayoutTouch(event);
            }
        });
    }

    //初始化花边监听事件
    private void initLaceListener(){
        // Dragging the size seekbar shows a floating preview of the lace icon scaled by
        // mLaceScale; the preview is created at touch start and discarded when tracking stops.
        mLaceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (lacePreview!=null) {
                    lacePreview.stop();
                    lacePreview = null;
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Needs paintClick to have set imageSigns; a null bitmap means no preview for this
                // drag.
                Bitmap mark = LaceLayout.getIcon(PuzzleActivity.this,Constants.PPS_SD_DOWNLOAD+mPaintPath,imageSigns.get(0));
                if (mark!=null) {
                    lacePreview = new LacePreview(PuzzleActivity.this, mark,mCurLaceImg);
                    lacePreview.start((float)mLaceScale);
                    
                }
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps to a one-decimal scale of progress / 10, with 0 raised to 1:
                // progress 7 gives 0.7 and progress 0 gives 0.1. The US-locale format keeps a '.'
                // decimal point that Double.parseDouble accepts.
                if (progress<1) {
                    mLaceSeekbar.setProgress(1);
                    NumberFormat nf = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                    mLaceScale = Double.parseDouble(nf.format(0.1));
                }else {
                    mLaceSeekbar.setProgress(progress);
                    NumberFormat nf = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                    mLaceScale = Double.parseDouble(nf.format(progress/10.0));
                }
                
                if (lacePreview!=null) {
                    lacePreview.start((float)mLaceScale);
                }
            }
        });
    }

    //花边图片增加的regin区域事件
    public void laceLayoutTouch(MotionEvent motionEvent) {
        // isNotEmpty is computed from the layout that exists before this event, so on ACTION_DOWN
        // it still describes the previous stroke.
        if (mIsUseLace) {
            boolean isNotEmpty = false;
            if (this.laceLayout!=null) {
                this.points =  laceLayout.getCurrentLine().getPoints();
                if (this.points != null && this.points.isEmpty() == false) {
                    isNotEmpty = true;
                } else {
                    isNotEmpty = false;
                }
            }
            
            switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
                // Each stroke gets its own LaceLayout on top of the board and counts toward undo.
                mLaceDeleteIndex++;
                laceLayout = new LaceLayout(mContext, mRootView, mLeft, mTop);
                mPointList = new ArrayList<Point>();
                laceLayout.setDiaryItemViewListener(this);
                mRootView.addView(laceLayout);

                mLaceEdit.setSelected(true);
                mCanLanceDelete=true;
                //设置标记icon等属性
                laceLayout.setDownloadUrl(mLaceDownloadUrl);
                m_z_index = m_z_index+1;
                // The lace settings are copied onto the new layout now, so later seekbar or item
                // changes only affect following strokes.
                if (laceType == 0) {//0为普通花边 1为光笔 2为涂鸦
                    laceLayout.setType(0);
                    laceLayout.setScale(mLaceScale);
                    laceLayout.setFileName(Constants.PPS_SD_DOWNLOAD+mPaintPath);
                    laceLayout.setImagePaint(imageSigns);
                }else if (laceType==1) {
                    laceLayout.setType(1);
                    laceLayout.setScale(mLaceScale);
                    PenLine penLine= new PenLine();
                    penLine.setLightColor(lightcolor);
                    laceLayout.setLightPen(penLine);
                }else if (laceType==2) {
                    laceLayout.setType(2);
                    laceLayout.setScale(mLaceScale);
                    laceLayout.setFileName(Constants.PPS_SD_DOWNLOAD+mPaintPath);
                    laceLayout.setImagePaint(imageSigns);
                }
                
                // The stored point is shifted half a lace size up and left so the icon centres on
                // the finger; type 2 uses the raw touch. With size 40 and a touch at (100, 100)
                // the point is (80, 80), and the light-pen list gets (60, 60).
                Point point = new Point(motionEvent.getX() - laceLayout.getSize() / 2, motionEvent.getY() - laceLayout.getSize() / 2);
                if (laceType==2) {//涂鸦只需处理x,y两个坐标值
                    point = new Point(motionEvent.getX(), motionEvent.getY());
                }
                if (laceType==2||laceType==0) {
                    mPointList.add(point);
                }else {
                    mPointList.add(new Point(point.getX()-laceLayout.getSize()/2, point.getY()-laceLayout.getSize()/2));
                }
                
                // The current line restarts with just this first point.
                laceLayout.getCurrentLine().setPoints(new ArrayList<Point>());
                laceLayout.getCurrentLine().getPoints().add(point);//添加路径点
                
                if (laceLayout.getCurrentLine().lightPen!=null) {//光笔路径起点
                    laceLayout.getCurrentLine().lightPen.mPath = new Path();
                    laceLayout.getCurrentLine().lightPen.mPath.moveTo(laceLayout.getDelDrawableWidth(), laceLayout.getDelDrawableWidth());
                }
                
                laceLayout.initExtraViews(mPointList);
                laceLayout.postInvalidate();
            }
                break;
            // The final point joins only when the finger moved more than one lace size on either
            // axis from the last stored point, measured against the raw finger position: with size
            // 40, last x 80 and finger x 130, the gap of 50 adds it.
            case MotionEvent.ACTION_UP:
            {
                Point point = new Point(motionEvent.getX() - laceLayout.getSize() / 2, motionEvent.getY() - laceLayout.getSize() / 2);
                if (laceType==2) {
                    point = new Point(motionEvent.getX(), motionEvent.getY());
                }
                
                float lastPx =0;
                if (isNotEmpty) {
                    lastPx = this.points.get(this.points.size() - 1).getX();
                }
                
                float lastPy =0;
                if (isNotEmpty) {
                    lastPy = this.points.get(this.points.size() - 1).getY();
                }
                
                //与上一点的距离超过花边尺寸时加入该点
                if (Math.abs(lastPx - motionEvent.getX()) > laceLayout.getSize() || Math.abs(lastPy - motionEvent.getY()) > laceLayout.getSize()) {
                        this.points.add(point);
                        if (laceType==2||laceType==0) {
                            mPointList.add(point);
                        }else {
                            mPointList.add(new Point(point.getX()-laceLayout.getSize()/2, point.getY()-laceLayout.getSize()/2));
                        }
                }
                //点数不超过1且不是普通花边时，移除该花边布局
                if(this.points.size() <= 1&&laceType!=0){
                    mRootView.removeView(laceLayout);
                }else {
                    //绘制光笔曲线
                    if (laceLayout.getCurrentLine().lightPen!=null&&laceLayout.getCurrentLine().lightPen.mPath!=null) {
                        // The path is rebuilt relative to the smallest x and y of the points,
                        // padded by half the delete icon and half the lace size. Each segment is a
                        // quadratic curve with the previous point as control and the midpoint to
                        // the current point as end, which rounds the corners.
                        List<Float> list = new ArrayList<>();
                        for (Point point2 : points) {
                            list.add(point2.getX());
                        }
                        float lX = getMinValue(list);
                        
                        List<Float> list2 = new ArrayList<>();
                        for (Point point2 : points) {
                            list2.add(point2.getY());
                        }
                        float lY = getMinValue(list2);
                        laceLayout.getCurrentLine().lightPen.mPath.reset();
                        for (int i = 0; i < points.size(); i++) {
                            if (i==0) {
                                laceLayout.getCurrentLine().lightPen.mPath = new Path();
                                laceLayout.getCurrentLine().lightPen.mPath.moveTo(points.get(i).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2, points.get(i).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2);
                            }else {
                                laceLayout.getCurrentLine().lightPen.mPath.quadTo(points.get(i-1).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2, 
                                        points.get(i-1).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2, 
                                (points.get(i-1).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2+points.get(i).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2)/2, 
                                (points.get(i-1).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2+points.get(i).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2)/2);
                            }
                        }
                    }
                    // The finished line joins the layout's lines, which getLaces serializes.
                    laceLayout.getLines().add(laceLayout.getCurrentLine());
                    
                    //以当前线的属性创建下一条线
                    LaceLine laceLine = new LaceLine(mContext);
                    // The next line copies signs, scale, type and light-pen look but starts
                    // without points.
                    laceLine.setPoints(null);
                    laceLine.setSigns(laceLayout.getCurrentLine().getSigns());
                    laceLine.setScale(laceLayout.getCurrentLine().getScale());
                    laceLine.setType(laceLayout.getCurrentLine().getType());
                    if (laceLayout.getCurrentLine().lightPen!=null) {
                        laceLine.lightPen=new PenLine();
                        laceLine.lightPen.lightAlpha=laceLayout.getCurrentLine().lightPen.getLightAlpha();
                        laceLine.lightPen.lightWidth=laceLayout.getCurrentLine().lightPen.getLightWidth();
                        laceLine.lightPen.lightShape=laceLayout.getCurrentLine().lightPen.getLightShape();
                        laceLine.lightPen.lightColor=laceLayout.getCurrentLine().lightPen.getLightColor();
                    }
                    laceLayout.mCurrentLine = laceLine;
                    laceLayout.initExtraViews(mPointList);
                    laceLayout.postInvalidate();
                }
            }
                break;
            case MotionEvent.ACTION_MOVE:
            {
                Point point = new Point(motionEvent.getX() - laceLayout.getSize() / 2, motionEvent.getY() - laceLayout.getSize() / 2);
                if (laceType==2) {
                    point = new Point(motionEvent.getX(), motionEvent.getY());
                }
                
                float lastPx =0;
                if (isNotEmpty) {
                    lastPx = this.points.get(this.points.size() - 1).getX();
                }
                
                float lastPy =0;
                if (isNotEmpty) {
                    lastPy = this.points.get(this.points.size() - 1).getY();
                }
                
                //筛选加点的条件
                if (laceType==2) {
                    // Type 2 keeps only two points, the start and the latest finger position,
                    // replacing the last one on each move, so the stroke stays a straight span
                    // from the touch-down point.
                    if (this.points.size() > 1) {
                        this.points.remove(points.get(this.points.size() - 1));
                    }
                    this.points.add(point);
                    
                    if (mPointList.size() > 1) {
                        mPointList.remove(mPointList.get(mPointList.size() - 1));
                    }
                    mPointList.add(point);
                    laceLayout.initExtraViews(mPointList);
                    laceLayout.postInvalidate();
                }else if (laceType==1) {//光笔
                    // The light pen adds a point after moving more than one lace size on either
                    // axis and redraws its whole path from all points each time.
                    if (Math.abs(lastPx - motionEvent.getX()) > laceLayout.getSize() || Math.abs(lastPy - motionEvent.getY()) > laceLayout.getSize()) {
                        this.points.add(point);
                        mPointList.add(new Point(point.getX()-laceLayout.getSize()/2, point.getY()-laceLayout.getSize()/2));
                        //绘制光笔曲线
                        if (laceLayout.getCurrentLine().lightPen!=null&&laceLayout.getCurrentLine().lightPen.mPath!=null) {
                            List<Float> list = new ArrayList<>();
                            for (Point point2 : points) {
                                list.add(point2.getX());
                            }
                            float lX = getMinValue(list);
                            
                            List<Float> list2 = new ArrayList<>();
                            for (Point point2 : points) {
                                list2.add(point2.getY());
                            }
                            float lY = getMinValue(list2);
                            laceLayout.getCurrentLine().lightPen.mPath.reset();
                            for (int i = 0; i < points.size(); i++) {
                                if (i==0) {
                                    laceLayout.getCurrentLine().lightPen.mPath = new Path();
                                    laceLayout.getCurrentLine().lightPen.mPath.moveTo(points.get(i).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2, points.get(i).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2);
                                }else {
                                    laceLayout.getCurrentLine().lightPen.mPath.quadTo(points.get(i-1).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2, 
                                            points.get(i-1).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2, 
                                    (points.get(i-1).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2+points.get(i).getX()-lX+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2)/2, 
                                    (points.get(i-1).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2+points.get(i).getY()-lY+laceLayout.getDelDrawableWidth()/2+laceLayout.getSize()/2)/2);
                                }
                            }
                        }
                            laceLayout.initExtraViews(mPointList);
                            laceLayout.postInvalidate();
                    }
                    
                }else {
                    // Plain lace uses the same spacing rule but measures against the shifted
                    // point, so icons are laid at least one size apart.
                    if (Math.abs(lastPx - point.getX()) > laceLayout.getSize() || Math.abs(lastPy - point.getY()) > laceLayout.getSize()) {
                        this.points.add(point);
                        mPointList.add(point);
                        laceLayout.initExtraViews(mPointList);
                    laceLayout.postInvalidate();
                    }
                }
            }
                break;
            }
        }
    }

    public float getMinValue(List<Float> list){
        // Sorts the given list in place ascending and returns its first element; callers build the
        // list from stroke points, which hold at least the touch-down point.
        Collections.sort(list);
        return list.get(0);
    }

    /**
     * 初始化键盘监听事件
     */
    private void initKeyboardListener() {
        mRootLayout.setOnClickListener(this);
        // When the soft keyboard appears, the font and color panel is hidden 300 ms later; the
        // keyboard hiding triggers nothing here.
        mRootLayout.setSoftKeyBoardListener(new AdjustSizeLinearRelativeLayout.SoftkeyBoardListener() {
            
            @Override
            public void keyBoardVisable(int height) {
                new Handler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        mBottomTextLayout.setVisibility(View.GONE);
                    }
                }, 300);
            }
            
            @Override
            public void keyBoardInvisable(int height) {
            }
        });
    }

    /**
     * 绘制页面布局
     */
    private void drawUI() {
        // 图片生成图片控件
        initRootView();

        //图片不为空
        if (CollectionUtils.isNotEmpty(mPicList)) {
            // Passed pictures replace template photos after compression; compressPics then queues
            // fonts and laces itself.
            compressPics();
        } else {
            // Without pictures the template is read directly: non-default fonts missing on disk
            // and lace packages not yet downloaded are queued, then message 1 is sent and both
            // download chains begin.
            try {
                JSONObject jsonObject = new JSONObject(mContent);

                JSONArray dataArray = JsonUtils.getJSONArray(jsonObject, "data", null);

                if (dataArray != null) {
                    for(int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObject = dataArray.getJSONObject(i);
                        String type = JsonUtils.getString(dataObject, "type", "");
                        if ("text".equals(type)) {
                            String fontType = JsonUtils.getString(dataObject, "fontType", "");
                            File file = new File(Constants.PPS_SD_DOWNLOAD + fontType + ".ttf");
                            if (file.exists()) {
                                //本地文件已存在，支持显示
                            } else {
                                //判断是否下载过了，如果是默认字体，就完事了
                                if (!getString(R.string.default_font).equals(fontType)) {
                                    mPuzzleFontList.add(Constants.LEKU_REFERER + fontType + ".ttf");
                                    mPuzzleFontNameList.add(fontType + ".ttf");
                                }
                            }
                        }
                    }
                }
                
                JSONArray laceArray = JsonUtils.getJSONArray(jsonObject, "laces", null);
                if (laceArray != null) {
                    for(int i = 0; i < laceArray.length(); i++) {
                        JSONObject laceObject = laceArray.getJSONObject(i);
                        String download = JsonUtils.getString(laceObject, "download", null);
                        boolean hasDownload = Utils.hasDownload(download);
                        if (!hasDownload) {
                            mDownloadPaintList.add(download);
                        }
                    }
                }
                
                mHandler.sendEmptyMessage(1);
                downFonts();
                downloadPaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void downloadPaints() {
        // Lace downloads run one at a time, and message 8 is sent when the queue is empty, when an
        // entry has an empty URL, or after the cursor passes the last entry, so laces are added
        // even when a download failed.
        if (CollectionUtils.isEmpty(mDownloadPaintList)) {
            mHandler.sendEmptyMessage(8);
        } else {
            if (mDownPaintIndex < mDownloadPaintList.size()) {
                String url = mDownloadPaintList.get(mDownPaintIndex);

                if (TextUtils.isEmpty(url)) {
                    mHandler.sendEmptyMessage(8);
                } else {
                    // Completion and error both move on to the next URL.
                    DownLoaderTask task = new DownLoaderTask(url, this ,true);
                    task.setOnDownloadCompleteListener(new DownLoaderTask.OnDownloadCompleteListener() {
                        @Override
                        public void onComplete() {
                            mDownPaintIndex++;
                            downloadPaints();
                        }

                        @Override
                        public void onError() {
                            mDownPaintIndex++;
                            downloadPaints();
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void setMaxProgress(int max) {

                        }

                        @Override
                        public void setProgress(int progress) {

                        }
                    });
                    task.executeOnExecutor(Executors.newSingleThreadExecutor());
                }
            } else {
                mHandler.sendEmptyMessage(8);
            }
        }


    }

    private void changeText(CharSequence s) {
        // The box keeps its color, size, font, shadow and weight; empty input shows the
        // placeholder "请输入文字", which setEditText turns back into an empty field.
        if (mCurrentView != null) {
            if (mCurrentView instanceof CustomDragTextView) {
                int textcolor = ((CustomDragTextView) mCurrentView).getFontColor();
                int textsize = ((CustomDragTextView) mCurrentView).getFontSize();
                String textfont = ((CustomDragTextView) mCurrentView).getFontType();
                int shadowcolor = ((CustomDragTextView) mCurrentView).getShadowColor();
                boolean isBold = ((CustomDragTextView) mCurrentView).getIsBold();
                if (mCurrentView instanceof CustomDragTextView) {
                    String showStr = s.toString();
                    if (TextUtils.isEmpty(showStr)) {
                        showStr = "请输入文字";
                    }
                    ((CustomDragTextView) mCurrentView).setText(showStr, textsize, textcolor, textfont, shadowcolor, isBold);
                }
            }
        }
    }

    private void initFontLayout() {
        // Color taps resolve the resource id to a color int, highlight it in the grid and apply it
        // to the selected text box.
        mTextColorAdapter = new TextColorAdapter(mContext, mColors);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mColorRecyclerView.setLayoutManager(gridLayoutManager);
        mColorRecyclerView.setAdapter(mTextColorAdapter);
        mTextColorAdapter.setOnColorClickListenet(new TextColorAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(int color) {
                int textcolor = getResources().getColor(color);
                mTextColorAdapter.setTextColor(textcolor);
                if (mCurrentView instanceof CustomDragTextView) {
                    ((CustomDragTextView) mCurrentView).setFontColor(textcolor);
                }
                mTextColorAdapter.notifyDataSetChanged();
            }
        });

        // Entry 0 means no shadow and applies color 0; tapping any entry marks exactly that one as
        // used.
        mShadowList.add(new TextShadowItem(0, R.mipmap.no_shadow, true));
        for (int i = 0; i < 13; i++) {
            mShadowList.add(new TextShadowItem(mShadowColors[i], mShadowImgs[i], false));
        }
        mTextShadowAdapter = new TextShadowAdapter(mContext, mShadowList);
        mTextShadowAdapter.setOnClickListener(new TextShadowAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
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
        // Font taps mark one font as used, apply its ttf name and remember the index, so
        // addTextView starts new boxes with the same font; the choice is also reported to
        // StatisticsUtils.
        mDiaryFontAdapter.setOnFontClickListener(new DiaryFontAdapter.OnFontClickListener() {
            @Override
            public void onFontClick(int position) {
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

                // Press posts message 4 at once and release removes any pending one, ending the
                // repeat; the icon then shows the disabled state at size 10 or below. Returning
                // false lets the regular click listener still run.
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

                // Same scheme with message 3; the icon turns disabled at size 100 or above.
                if (mCurrentView != null && mCurrentView instanceof CustomDragTextView) {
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

    private void cutImage(CustomDragImageView customDragImageView, String imagePath, String shape) {
        // The shape name is always recorded. Only local paths, those without "http", are cut,
        // using the first ImageMap.mCutList entry with that name, and the cut file becomes the
        // view's image; remote images keep their uncut picture.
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
     * Resets the board to child 0 and sizes it from mRate; mLeft and mTop are set here and are
     * used by every item created afterwards.
     */
    private void initRootView() {
        // remove子控件,保留父布局覆盖物
        mRootView.removeViews(1, mRootView.getChildCount() - 1);
        // 设置布局大小
        mRootViewParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
        // Assuming dip2px multiplies by a density of 3 on a 1080 px wide screen: "1:1" gives 990 x
        // 990 at 390 px from the top, "4:3" gives 990 x 742 since 990 * 3 / 4 truncates, and "3:4"
        // gives 990 x 1320 at 92 dp.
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
            // "9:16" is fitted to height instead: screen height minus 177 dp, width 9/16 of that,
            // centred. A 2340 px tall screen gives 1809 x 1017 and mLeft (1080 - 1017) / 2 = 31.
            mRootViewParams.height = mHeight - DensityUtil.dip2px(247 - 70);
            mRootViewParams.width = mRootViewParams.height * 9 / 16;
            mRootViewParams.topMargin = DensityUtil.dip2px(70);
            mLeft = (mWidth - mRootViewParams.width) / 2;
            mTop = DensityUtil.dip2px(70);
            mRootView.setLayoutParams(mRootViewParams);
        }
        // The lace overlay shares the board's params, so strokes line up with items.
        mLaceParentLayout.setLayoutParams(mRootViewParams);
    }

    private void clickBgTab() {
        // The first open builds the pager and requests categories; while the list stays empty, for
        // example after a failed request, each open rebuilds the pager and asks again.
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
        // Same pattern as the background tab.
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
        // Paint categories are local, so the pager is built only once, keyed on it being null.
        if (mPaintIndicatorViewPager == null) {
            mPaintIndicatorViewPager = new IndicatorViewPager(mPaintIndicatorView, mPaintViewPager);
            mPaintTabFragmentAdapter = new PaintTabFragmentAdapter(getSupportFragmentManager());
            mPaintIndicatorViewPager.setAdapter(mPaintTabFragmentAdapter);
            mPaintViewPager.setOffscreenPageLimit(1);
        }
    }

    private void setSeekBarListener(final CustomDragImageView customDragImageView) {
        // Maps progress 0..100 to an alpha rounded to two decimals, 37 giving 0.37, and writes it
        // both to the inner ImageView and to the view's alpha field; a null inner image leaves
        // both unchanged.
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
                NumberFormat nf = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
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
        // The seekbar is positioned from the item's alpha, truncated to a whole percentage, before
        // the listener is attached, so positioning does not write back; callers clear the old
        // listener first for the same reason.
        if (mCurrentView instanceof CustomDragImageView) {
            int progress = (int) (((CustomDragImageView) mCurrentView).alpha * 100);
            mAlphaSeekBar.setProgress(progress);
            mAlphaCountTV.setText(progress + "");
            setSeekBarListener((CustomDragImageView) mCurrentView);
        }
    }

    private void setUI(int position) {
        // Position 0 is free cut, 1 shape cut and 2 transparency; only 2 highlights its own label
        // and shows the alpha slider, the others just reset the remaining two tabs.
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

    private void modifyRootView(View view) {

        // For "1:1" and "4:3" mydp stays 0, the scales become 1 and only a shift happens. For
        // "3:4" and "9:16" the target height is screen height minus 257 dp and the width follows
        // the ratio.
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

        // For "3:4" on a 2340 px screen at density 3: maxHeight is 2340 - 771 = 1569 and maxWidth
        // 1569 * 0.75 = 1176, so a 990 x 1320 board gets scales of about 1.188 and 1.189.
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

        // distance is 192 dp minus the gap between the board's bottom and the bottom bar; when
        // scaling, half the height change is added to the gap because scaling happens about the
        // view's centre.
        if (mydp == 0) {
            mWidthScale = 1f;
            mHeightScale = 1f;
            distance = (DensityUtil.dip2px(192)) - (bottomLayoutLocation[1] - mRootView.getHeight() - rootViewLocation[1]);
        } else {
            distance = (DensityUtil.dip2px(192)) - (bottomLayoutLocation[1] - mRootView.getHeight() - rootViewLocation[1] + (mRootView.getHeight() - maxHeight) / 2);
        }

        Log.d("PuzzleActivity", "mRootView distance:" + distance + "-" + DensityUtil.dip2px(distance) + '-' + maxHeight);
        // All six animations run together for 300 ms: the floating area rises by distance, the
        // panel slides up from 227 dp below, and board and lace overlay scale together so they
        // stay aligned.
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
        view.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    private void getStickerCate() {
        RetrofitHelper.getPPSServiceApi()
                .getStickerCate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GetStickerCateAction.create(this), GetStickerCateErrorAction.create());
    }

    /**
     * A success with at least one category replaces the list and refreshes the tabs; anything else
     * changes nothing, so the next tab open asks again.
     */
    static void onGetStickerCateResult(PuzzleActivity activity, StickerCateEntity stickerCateEntity) {
        if ("0".equals(stickerCateEntity.busCode) && stickerCateEntity.cateList != null && stickerCateEntity.cateList.size() > 0) {
            activity.mStickerCateList.clear();
            activity.mStickerCateList.addAll(stickerCateEntity.cateList);
            activity.mStickerTabFragmentAdapter.notifyDataSetChanged();
        }
    }

    static void onGetStickerCateError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private void getBgCate() {
        RetrofitHelper.getPPSServiceApi()
                .getBgCate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GetBgCateAction.create(this), GetBgCateErrorAction.create());
    }

    static void onGetBgCateResult(PuzzleActivity activity, BgCateEntity bgCateEntity) {
        // The custom entry is added before the server categories, so it sits at position 0, where
        // BgTabFragmentAdapter returns BgCustomFragment.
        if ("0".equals(bgCateEntity.busCode) && bgCateEntity.cateList != null && bgCateEntity.cateList.size() > 0) {
            activity.mBgCateList.clear();
            activity.loadCustomBg();
            activity.mBgCateList.addAll(bgCateEntity.cateList);
            activity.mBgTabFragmentAdapter.notifyDataSetChanged();
        }
    }

    static void onGetBgCateError(Throwable throwable) {
        throwable.printStackTrace();
    }

    static void printError(Throwable tr) {
        tr.printStackTrace();
    }

    /**
     * 自定义背景的自定义cid
     */
    private void loadCustomBg() {
        // Fixed placeholder cid marking the custom background tab.
        BgCateEntity.DataBean customBg = new BgCateEntity.DataBean();
        customBg.cid = "12345678";
        customBg.desc = "自定义";
        mBgCateList.add(customBg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the text input first. Otherwise an MD5 of the item JSON is compared with
        // mLastSign: unchanged closes at once, changed asks for confirmation. Only photos,
        // stickers and text feed that JSON, so background and lace edits are not compared. The key
        // is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTextEditLayout.getVisibility() == View.VISIBLE) {
                mTextEditLayout.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
            } else {
                String currentSign = MD5Utils.encode(getPuzzleData().toString());

                if (!isContentChanged(currentSign)) {
                    finish();
                } else {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(mContext,
                            getString(R.string.confirm_dialog_tip),
                            getString(R.string.cancel),
                            getString(R.string.confirm));
                    confirmDialog.show();
                    confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            confirmDialog.dismiss();
                            PuzzleActivity.this.finish();
                        }

                        @Override
                        public void doCancel() {
                            confirmDialog.dismiss();
                        }
                    });
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 当有GIF所在控件时，获取GIF的最大时长
     */
    private int getMaxGifTime() {
        long maxTime = 0;
        if (mBgPic.endsWith(".gif")) {
            maxTime = Utils.getGifTime(mBgPic);
        }

        // Checks the background and every image child whose path ends in ".gif", keeping the
        // longest duration; with none the result stays 0. The long value is narrowed to int.
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            if (mRootView.getChildAt(i) instanceof CustomDragImageView) {
                if (((CustomDragImageView) mRootView.getChildAt(i)).getImagePath().endsWith(".gif")) {
                    long time = Utils.getGifTime(((CustomDragImageView) mRootView.getChildAt(i)).getImagePath());
                    if (time > maxTime) {
                        maxTime = time;
                    }
                }
            }
        }

        return (int) maxTime;
    }

    private boolean isContentChanged(String sign) {
        // True when nothing was saved yet, no sign was given, or the two signs differ.
        return mLastSign == null || sign == null || !sign.equals(mLastSign);
    }

    /**
     * 收起底部几个弹窗
     */
    private void hideBottomPanel() {
        // Finds the first visible panel among background, sticker and paint; when none is open it
        // returns before touching any lace state.
        LinearLayout view = null;
        if (mBgLayout.getVisibility() == View.VISIBLE) {
            view = mBgLayout;
        } else if (mStickerLayout.getVisibility() == View.VISIBLE) {
            view = mStickerLayout;
        } else if (mPaintLayout.getVisibility() == View.VISIBLE) {
            view = mPaintLayout;
        } else {
            return;
        }

        // Reverses modifyRootView from the stored distance and scales; the panel becomes GONE only
        // when the height animation ends, so it stays visible while sliding out.
        ObjectAnimator animatortop = ObjectAnimator.ofFloat(suspendingView, "translationY", -distance, 0f);

        ObjectAnimator animatortop0 = ObjectAnimator.ofFloat(view, "translationY", 0f, DensityUtil.dip2px(227));

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mRootView, "scaleX", mWidthScale, 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mRootView, "scaleY", mHeightScale, 1.0f);

        ObjectAnimator animatorlaceX = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleX", mWidthScale, 1.0f);
        ObjectAnimator animatorlaceY = ObjectAnimator.ofFloat(mLaceParentLayout, "scaleY", mHeightScale, 1.0f);

        final LinearLayout view1 = view;
        animatorY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view1.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.play(animatortop).with(animatortop0)
                .with(animatorX)
                .with(animatorY).with(animatorlaceX)
                .with(animatorlaceY);

        animatorSet.start();

        // Closing a panel also drops the lace undo highlight.
        mCanLanceDelete = false;
        mLaceEdit.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            onBackKeyDown();

        } else if (i == R.id.finish) {
            // Save checks run in order: network, chosen collection, and a changed sign, each
            // stopping with its own toast.
            if (!Utils.isNetworkAvailable(mContext)) {
                CustomToask.showNoNetworkToast();
                return;
            }

            if (mSpecialBean == null) {
                CustomToask.showToast(getString(R.string.please_select_special));
                return;
            }

            boolean hasGif = false;
            String currentSign = MD5Utils.encode(getPuzzleData().toString());

            if (!isContentChanged(currentSign)) {
                CustomToask.showToast(getString(R.string.content_same));
                return;
            }

            // Every item is deselected before rendering, and the board counts as animated if the
            // background or any image path ends in ".gif".
            if (mBgPic.endsWith(".gif")) {
                hasGif = true;
            }
            Log.d("PuzzleActivity", "hasGif:" + hasGif);
            for (int k = 0; k < mRootView.getChildCount(); k++) {
                View child = mRootView.getChildAt(k);
                if (child instanceof DragItemInterface) {
                    ((DragItemInterface) child).setEditable(false);

                    if (child instanceof CustomDragImageView) {
                        String path = ((CustomDragImageView) child).getImagePath();
                        if (path != null && path.endsWith(".gif")) {
                            hasGif = true;
                        }
                    }
                }
            }

            if (hasGif) {
                // Animated boards let the user choose video or GIF output; rendering then runs on
                // a new thread with the longest GIF duration, and myPublishListener continues the
                // save.
                final ChooseGifOrVideoDialog chooseGifOrVideoDialog = new ChooseGifOrVideoDialog(mContext);
                chooseGifOrVideoDialog.show();
                chooseGifOrVideoDialog.setClicklistener(new ChooseGifOrVideoDialog.ClickListenerInterface() {
                    @Override
                    public void close() {
                        chooseGifOrVideoDialog.dismiss();
                    }

                    @Override
                    public void turnVideo() {
                        MobclickAgent.onEvent(mContext, "pps_jietu_save_type", "MP4");
                        mProgressDialog.show();
                        mDialogText.setText(getString(R.string.saving));
                        chooseGifOrVideoDialog.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int time = getMaxGifTime();
                                Publisher.get().start(myPublishListener, mRootView, time,
                                        Publisher.Type.VIDEO);
                            }
                        }).start();
                    }

                    @Override
                    public void turnGif() {
                        MobclickAgent.onEvent(mContext, "pps_jietu_save_type", "GIF");
                        mProgressDialog.show();
                        mDialogText.setText(getString(R.string.saving));
                        chooseGifOrVideoDialog.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int time = getMaxGifTime();
                                Publisher.get().start(myPublishListener, mRootView, time,
                                        Publisher.Type.DYNAMIC_IMAGE);
                            }
                        }).start();
                    }
                });

            } else {
                // Static boards render at once on the main thread with duration -1.
                mProgressDialog.show();
                mDialogText.setText(getString(R.string.saving));
                MobclickAgent.onEvent(mContext, "pps_jietu_save_type", "静态图");
                Publisher.get().start(myPublishListener, mRootView, -1,
                        Publisher.Type.STATIC_IMAGE);
            }

        } else if (i == R.id.root_board) {
            // Tapping empty board closes panels and deselects items. With the text property panel
            // already gone the text UI closes immediately; otherwise it first slides down and
            // resets in the animation's end callback.
            hideBottomPanel();

            resetAllViewEditable();

            if (mBottomTextLayout.getVisibility() == View.GONE) {
                hideEditText();
                mBottomTextLayout.setVisibility(View.GONE);
                mColorLayout.setVisibility(View.GONE);
                mFontGridView.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
                mCurrentView = null;
            } else {
                downAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mBottomTextLayout.setVisibility(View.GONE);
                        mColorLayout.setVisibility(View.GONE);
                        mFontGridView.setVisibility(View.GONE);
                        mBottomLayout.setVisibility(View.VISIBLE);
                        mCurrentView = null;
                    }
                });
                mDiaryTextBottomLayout.setAnimation(downAnimation);
                mBottomTextLayout.setAnimation(downAnimation);
                downAnimation.startNow();
            }

        } else if (i == R.id.hide_sticker) {
            hideBottomPanel();

        } else if (i == R.id.hide_bg) {
            hideBottomPanel();

        } else if (i == R.id.paint_hide) {
            hideBottomPanel();

        } else if (i == R.id.diary_text_keyboard) {
            if (mCurrentView instanceof CustomDragTextView) {
                showEditText(true);
            }

        } else if (i == R.id.diary_text_font) {
            MobclickAgent.onEvent(mContext, "pps_jietu_editfont", "修改字体");
            // The font list is fetched on first use only.
            if (mFontList.size() == 0) {
                getFontData();
            }

            Log.d("PuzzleActivity", "diary_text_font onclick");
            // With the font grid showing, both text panels slide down by the panel height and
            // everything hides at the end. With it hidden: an open panel just switches to fonts;
            // otherwise the keyboard is hidden and, after 300 ms, the panel slides up with fonts
            // shown.
            if (mFontGridView.getVisibility() == View.VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY",
                        0f, mBottomTextLayoutHeight);
                ObjectAnimator animatorDiary = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY",
                        0f, mBottomTextLayoutHeight);

                animatorDiary.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mBottomTextLayout.setVisibility(View.GONE);
                        mColorLayout.setVisibility(View.GONE);
                        mFontGridView.setVisibility(View.GONE);
                        mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                        mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(150);
                animatorSet.play(animator).with(animatorDiary);
                animatorSet.start();
            } else if (mFontGridView.getVisibility() == View.GONE) {
                mDiaryTextFont.setImageResource(R.mipmap.diary_text_font_selected);
                mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                if (mBottomTextLayout.getVisibility() == View.VISIBLE) {
                    mColorLayout.setVisibility(View.GONE);
                    mFontGridView.setVisibility(View.VISIBLE);

                } else {
                    CommonUtils.hideKeybord(mTextEdit);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBottomTextLayout.setVisibility(View.VISIBLE);
                            mFontGridView.setVisibility(View.VISIBLE);
                            mColorLayout.setVisibility(View.GONE);

                            ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY",
                                    mBottomTextLayoutHeight, 0f);
                            ObjectAnimator animatorDiary = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY",
                                    mBottomTextLayoutHeight, 0f);

                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(150);
                            animatorSet.play(animator).with(animatorDiary);
                            animatorSet.start();
                        }
                    }, 300);
                }
            }

        } else if (i == R.id.diary_text_color) {
            MobclickAgent.onEvent(mContext, "pps_jietu_editfont", "修改字体颜色");
            // Same toggle as the font button, showing the color and shadow area instead.
            if (mColorLayout.getVisibility() == View.VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY",
                        0f, mBottomTextLayoutHeight);
                ObjectAnimator animatorDiary = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY",
                        0f, mBottomTextLayoutHeight);

                animatorDiary.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mBottomTextLayout.setVisibility(View.GONE);
                        mColorLayout.setVisibility(View.GONE);
                        mFontGridView.setVisibility(View.GONE);
                        mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                        mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(150);
                animatorSet.play(animator).with(animatorDiary);
                animatorSet.start();
            } else if (mColorLayout.getVisibility() == View.GONE) {
                mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                mDiaryTextColor.setImageResource(R.mipmap.diary_text_color_selected);
                if (mBottomTextLayout.getVisibility() == View.VISIBLE) {
                    mColorLayout.setVisibility(View.VISIBLE);
                    mFontGridView.setVisibility(View.GONE);
                } else {
                    CommonUtils.hideKeybord(mTextEdit);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBottomTextLayout.setVisibility(View.VISIBLE);
                            mColorLayout.setVisibility(View.VISIBLE);
                            mFontGridView.setVisibility(View.GONE);

                            ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY",
                                    mBottomTextLayoutHeight, 0f);
                            ObjectAnimator animatorDiary = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY",
                                    mBottomTextLayoutHeight, 0f);

                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(150);
                            animatorSet.play(animator).with(animatorDiary);
                            animatorSet.start();
                        }
                    }, 300);
                }
            }

            // Syncs the color grid, the shadow selection and the bold icon with the selected box.
            // Shadow entry 0 matches color 0; the others match when their resolved color equals
            // the box's shadow color.
            if (mCurrentView instanceof CustomDragTextView) {
                int textcolor = ((CustomDragTextView) mCurrentView).getFontColor();
                mTextColorAdapter.setTextColor(textcolor);
                mTextColorAdapter.notifyDataSetChanged();

                int color = ((CustomDragTextView) mCurrentView).getShadowColor();
                for (int i1 = 0; i1 < mShadowList.size(); i1++) {
                    if (i1 == 0) {
                        if (color == 0) {
                            mShadowList.get(i1).isUsed = true;
                        } else {
                            mShadowList.get(i1).isUsed = false;
                        }
                    } else {
                        if (color == getResources().getColor(mShadowList.get(i1).color)) {
                            mShadowList.get(i1).isUsed = true;
                        } else {
                            mShadowList.get(i1).isUsed = false;
                        }
                    }
                }
                mTextShadowAdapter.notifyDataSetChanged();

                boolean isBold = ((CustomDragTextView) mCurrentView).getIsBold();
                mBoldImg.setImageDrawable(isBold ? getResources().getDrawable(R.mipmap.bold_selected)
                        : getResources().getDrawable(R.mipmap.bold));
            }

        } else if (i == R.id.diary_text_confirm) {
            textBoardConfirm();

        } else if (i == R.id.bold_img) {
            // Flips bold on the selected box and updates the icon to match.
            if (mCurrentView instanceof CustomDragTextView) {
                boolean isBold = ((CustomDragTextView) mCurrentView).getIsBold();
                isBold = !isBold;

                mBoldImg.setImageDrawable(isBold ? getResources().getDrawable(R.mipmap.bold_selected)
                        : getResources().getDrawable(R.mipmap.bold));
                ((CustomDragTextView) mCurrentView).setIsBold(isBold);
            }

        } else if (i == R.id.confirm) {
            textConfirm();

        } else if (i == R.id.guest_close) {
            finish();

        } else if (i == R.id.guest_confirm) {
            guestConfirm();

        } else if (i == R.id.guest_change) {
            guestChange();

        } else if (i == R.id.lace_confirm) {
            // Leaving lace mode stops lace touch handling and hides the size bar; strokes already
            // drawn stay on the board.
            mLaceLayout.setInLaceMode(false);
            mIsUseLace = false;
            Constants.LACE_MODE = false;
            mLaceEditLayout.setVisibility(View.GONE);

        } else if (i == R.id.paint_edittext) {
            laceDelete();

        } else if (i == R.id.ll_special) {
            showSpecialPopWindow();

        } else if (i == R.id.free_layout) {
            // Free cut and shape cut send the item's original image path with request codes 6 and
            // 7; the returned image later replaces the item.
            if (mCurrentView instanceof CustomDragImageView) {
                hideBottomPanel();
                setUI(0);
                Intent intent = new Intent(mContext, ImageFreeCutActivity.class);
                mImg = ((CustomDragImageView) mCurrentView).getOriginImagePath();
                intent.putExtra("pic", mImg);
                intent.putExtra("type", 4);
                Log.d("pic", mImg);
                startActivityForResult(intent, 6);
            } else {
                Log.d("pic", "no free layout");
            }

        } else if (i == R.id.shape_layout) {
            if (mCurrentView instanceof CustomDragImageView) {
                hideBottomPanel();
                setUI(1);
                String shape;
                String pic = ((CustomDragImageView) mCurrentView).getOriginImagePath();
                shape = ((CustomDragImageView) mCurrentView).getShape();
                Intent intent = new Intent(mContext, PhotoCutActivity.class);
                intent.putExtra("pic", pic);
                intent.putExtra("shape", shape);
                Log.d("shape", "pic:" + pic + "," + "shape:" + shape);
                startActivityForResult(intent, 7);
                MobclickAgent.onEvent(mContext, "pps_jietu_editphoto", "照片编辑");
            } else {
                Log.d("pic", "no shape layout");
            }


        } else if (i == R.id.alpha_layout) {
            // The transparency tab only switches the panel; the seekbar listener was installed
            // when the image was selected.
            setUI(2);


        } else if (i == R.id.tv_confirm) {
            // Confirm deselects everything and returns to the main bottom bar.
            resetAllViewEditable();
            mCutoutLayout.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 撤销涂鸦
     */
    private void laceDelete() {
        // Undo removes the top child of the board, where each stroke's layout is appended, and
        // stops once the counter reaches zero, so items placed before lace mode are kept.
        if (mRootView.getChildCount() > 0 && mLaceDeleteIndex > 0) {
            View view = mRootView.getChildAt(mRootView.getChildCount() - 1);
            mRootView.removeView(view);
            mLaceDeleteIndex--;
            if (mLaceDeleteIndex == 0) {
                mLaceEdit.setSelected(false);
            }
        } else {
            CustomToask.showToast("已撤销该画笔的所有操作");
        }
    }

    /**
     * 收起文字编辑界面，显示文字属性面板
     */
    private void textConfirm() {

        // With neither color nor font area open the travel covers only the toolbar; otherwise
        // panel plus toolbar. When the slide ends the property board replaces the input row; the
        // keyboard is hidden right away.
        float endValue = mBottomTextLayoutHeight + mDiaryTextBottomLayoutHeight;
        float curValue = 0;

        if (mColorLayout.getVisibility() == View.GONE && mFontGridView.getVisibility() == View.GONE) {
            curValue = mBottomTextLayoutHeight;
            endValue = mDiaryTextBottomLayoutHeight;
        }

        ObjectAnimator animation1 = ObjectAnimator.ofFloat(curValue, "translationY", 0, endValue);
        ObjectAnimator animation2 = ObjectAnimator.ofFloat(curValue, "translationY", 0, endValue);
        animation2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mDiaryTextKeyboard.setImageResource(R.mipmap.diary_text_keyboard);
                mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                mBottomTextLayout.setVisibility(View.GONE);
                mFontGridView.setVisibility(View.GONE);
                mColorLayout.setVisibility(View.GONE);
                mTextPropertyBoard.setVisibility(View.VISIBLE);
                mTextEditLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(150);
        animatorSet.play(animation1).with(animation2);
        animatorSet.start();

        CommonUtils.hideKeybord(mTextEdit);
    }

    private void textBoardConfirm() {

        // Same slide as textConfirm, but it ends editing: the box is deselected, mCurrentView
        // cleared and the main bottom bar shown.
        float endValue = mBottomTextLayoutHeight + mDiaryTextBottomLayoutHeight;
        float curValue = 0;
        if (mColorLayout.getVisibility() == View.GONE && mFontGridView.getVisibility() == View.GONE) {
            curValue = mBottomTextLayoutHeight;
            endValue = mDiaryTextBottomLayoutHeight;
        }


        ObjectAnimator animation1 = ObjectAnimator.ofFloat(curValue, "translationY", 0, endValue);
        ObjectAnimator animation2 = ObjectAnimator.ofFloat(curValue, "translationY", 0, endValue);
        animation2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mDiaryTextKeyboard.setImageResource(R.mipmap.diary_text_keyboard);
                mDiaryTextFont.setImageResource(R.mipmap.diary_text_font);
                mDiaryTextColor.setImageResource(R.mipmap.diary_text_color);
                mBottomTextLayout.setVisibility(View.GONE);
                mFontGridView.setVisibility(View.GONE);
                mColorLayout.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(150);
        animatorSet.play(animation1).with(animation2);
        animatorSet.start();

        if (mCurrentView instanceof CustomDragTextView) {
            ((CustomDragTextView) mCurrentView).setEditable(false);
        }
        mCurrentView = null;

        hideEditText();

    }

    private void onBackKeyDown() {

        // Same change check as the back key.
        String sign = MD5Utils.encode(getPuzzleData().toString());
        if (!isContentChanged(sign)) {
            finish();
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(mContext, getString(R.string.confirm_dialog_tip), getString(R.string.cancel), getString(R.string.confirm));
            dialog.show();
            dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    dialog.dismiss();
                    finish();
                }

                @Override
                public void doCancel() {
                    dialog.dismiss();
                }
            });
        }

    }

    private void guestConfirm() {

        // Accepts the quick template on screen and reveals navigation and the collection bar.
        mGuestLayout.setVisibility(View.GONE);
        mSpecialRoot.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.VISIBLE);
        mFinsih.setVisibility(View.VISIBLE);
    }

    private void guestChange() {

        // Loads the next quick template in the cycle.
        getContentById();

    }

    private void getFontData() {

        // Requests the full font list with the "all" filter.
        RetrofitHelper.getPPSServiceApi()
                .getFontList(page, count, "all")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GetFontDataAction.create(this), GetFontDataErrorAction.create());


    }

    static void onGetFontDataResult(PuzzleActivity activity, FontListEntity fontListEntity) {
        // For each font, downloaded means a non-empty file exists and current means its name
        // equals mCurrentFont. Entries are appended, so the list is only loaded while empty.
        if ("0".equals(fontListEntity.busCode)) {
            if (fontListEntity.fontList != null && fontListEntity.fontList.size() > 0) {
                for (int i = 0; i < fontListEntity.fontList.size(); i++) {
                    FontListEntity.DataBean fontEntity = fontListEntity.fontList.get(i);
                    File file = new File(Constants.PPS_SD_DOWNLOAD + fontEntity.ttf + ".ttf");
                    Boolean isDownloaded = false;
                    Boolean isCurrentFont = false;
                    if (!TextUtils.isEmpty(activity.mCurrentFont) && activity.mCurrentFont.equals(fontEntity.ttf)) {
                        isCurrentFont = true;
                    }
                    if (file.exists() && file.length() > 0) {
                        isDownloaded = true;
                    }
                    activity.mFontList.add(new FontListEntity.DataBean(fontEntity.fid, fontEntity.desc, fontEntity.ttf, fontEntity.img, fontEntity.tips, isDownloaded, isCurrentFont));
                }

                activity.mDiaryFontAdapter.notifyDataSetChanged();
            }

        }

    }

    static void onGetFontDataError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private void dismissDialog() {

        // Does nothing when the dialog is not showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }

    private void uploadPic(String imgPath) {

        // Queues photo items whose map entry is empty or missing, then the rendered image with id
        // 0 last; success on that last entry triggers the template upload.
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View childView = mRootView.getChildAt(i);
            if (childView instanceof CustomDragImageView) {
                if ("photo".equals(((CustomDragImageView) childView).getViewType())) {
                    String url = map.get(((CustomDragImageView) childView).getImagePath() + childView.getId());
                    if (TextUtils.isEmpty(url)) {
                        mImagePaths.add(new UploadImageItem(((CustomDragImageView) childView).getImagePath(), childView.getId()));
                    }
                }
            }
        }

        mImagePaths.add(new UploadImageItem(imgPath, 0));

        // The counter and name base restart for each save; without a token one is fetched first.
        mCurrentUploadPic = 0;
        mUploadPicNamePrefix = SPUtils.getUserId() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + "android";
        pic_name = mUploadPicNamePrefix;
        if (TextUtils.isEmpty(mToken)) {
            getToken();
        } else {
            uploadQiniu();
        }

    }

    /**
     * 数据结构
     */
    private JSONObject getContent() {

        // Builds the template: "bg" only when a background is set, "data" from items and "laces"
        // from strokes; any exception yields null.
        JSONObject jsonContent = null;

        try {

            jsonContent = new JSONObject();

            if (!TextUtils.isEmpty(mBgPic)) {
                jsonContent.put("bg", mBgPic); //图片背景
            }
            jsonContent.put("data", getPuzzleData()); //文字，图片数据
            jsonContent.put("laces", getLaces()); //涂鸦数据


        } catch (Exception e) {
            e.printStackTrace();
            jsonContent = null;
        }

        return jsonContent;
    }

    private JSONArray getLaces() {

        JSONArray laces = null;

        try {

            laces = new JSONArray();
            // One JSON entry per line of every LaceLayout, with z_index the layout's child index,
            // so lines of one layout share it. Coordinates are divided by mWidth on both axes, x
            // 270 with width 1080 giving 0.25, and scale keeps one decimal.
            for (int i = 0; i < mRootView.getChildCount(); i++) {
                View childView = mRootView.getChildAt(i);
                if (childView instanceof LaceLayout) {

                    JSONObject laceItem = null;
                    for (int j = 0; j < ((LaceLayout) childView).getLines().size(); j++) {
                        laceItem = new JSONObject();
                        JSONArray signs = new JSONArray();
                        JSONObject lightPen = new JSONObject();
                        // Lines of type 0 and 2 save their sign names; type 1 saves only the
                        // light-pen color.
                        if (((LaceLayout) childView).getLines().get(j).type == 0) {
                            for (int z = 0; z < ((LaceLayout) childView).getLines().get(j).getSigns().size(); z++) {
                                signs.put(((LaceLayout) childView).getLines().get(j).getSigns().get(z));
                            }
                        } else if (((LaceLayout) childView).getLines().get(j).type == 1) {
                            lightPen.put("lightColor", ((LaceLayout) childView).getLines().get(j).lightPen.lightColor);
                        } else if (((LaceLayout) childView).getLines().get(j).type == 2) {
                            for (int z = 0; z < ((LaceLayout) childView).getLines().get(j).getSigns().size(); z++) {
                                signs.put(((LaceLayout) childView).getLines().get(j).getSigns().get(z));
                            }
                        }

                        JSONArray jsonPoints = new JSONArray();
                        for (int z = 0; z < ((LaceLayout) childView).getLines().get(j).getPoints().size(); z++) {
                            JSONObject point = new JSONObject();
                            point.put("x", ((LaceLayout) childView).getLines().get(j).getPoints().get(z).getX() / mWidth);
                            point.put("y", ((LaceLayout) childView).getLines().get(j).getPoints().get(z).getY() / mWidth);
                            jsonPoints.put(point);
                        }

                        //保留一位小数
                        NumberFormat nf = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                        laceItem.put("scale", Double.parseDouble(nf.format(((LaceLayout) childView).getLines().get(j).getScale())));
                        laceItem.put("signs", signs);
                        laceItem.put("points", jsonPoints);
                        laceItem.put("type", ((LaceLayout) childView).getLines().get(j).type);
                        laceItem.put("download", ((LaceLayout) childView).getDownloadUrl());
                        laceItem.put("lightPen", lightPen);
                        laceItem.put("z_index", i);
                        laces.put(laceItem);
                    }
                }
            }

        } catch (Exception e) {
            // A failure is reported through MobclickAgent and an empty array is returned.
            MobclickAgent.reportError(mContext, e);
            e.printStackTrace();

            laces = new JSONArray();

        }

        return laces;
    }

    private JSONArray getPuzzleData() {

        JSONArray puzzleData = null;

        try {

            puzzleData = new JSONArray();

            // One object per text, photo or sticker child, with z_index the child index; other
            // children are skipped.
            for (int i = 0; i < mRootView.getChildCount(); i++) {
                JSONObject jsonObject = new JSONObject();
                View childView = mRootView.getChildAt(i);
                if (childView instanceof CustomDragTextView) {
                    jsonObject.put("type", ((CustomDragTextView) childView).getViewType());  //类型
                    jsonObject.put("text", ((CustomDragTextView) childView).getContent());  //文字内容
                    jsonObject.put("fontType", ((CustomDragTextView) childView).getFontType());  //字体
                    jsonObject.put("rotate", ((CustomDragTextView) childView).getImageDegree());  //旋转角度
                    jsonObject.put("height", ((CustomDragTextView) childView).getImageHeight()); //高度
                    jsonObject.put("width", ((CustomDragTextView) childView).getImageWidth()); //宽度
                    jsonObject.put("xRate", ((CustomDragTextView) childView).getImageX()); //x的位置
                    jsonObject.put("yRate", ((CustomDragTextView) childView).getImageY()); //y的位置
                    jsonObject.put("fontSize", ((CustomDragTextView) childView).getFontSize()); //字体大小
                    jsonObject.put("fontColor", ((CustomDragTextView) childView).getFontColor());  //字体颜色
                    jsonObject.put("z_index", i);
                    jsonObject.put("id", childView.getId());
                    jsonObject.put("shadowColor", ((CustomDragTextView) childView).getShadowColor());
                    jsonObject.put("isBold", ((CustomDragTextView) childView).getIsBold());

                    puzzleData.put(jsonObject);

                } else if (childView instanceof CustomDragImageView) {
                    jsonObject.put("type", ((CustomDragImageView) childView).getViewType());  //类型 photo，sticker
                    if ("photo".equals(((CustomDragImageView) childView).getViewType())) {
                        // A photo with a non-empty map entry saves the uploaded address through
                        // Utils.getAbsoluteUrl; otherwise its local path is saved.
                        if (!TextUtils.isEmpty(map.get(((CustomDragImageView) childView).getImagePath() + childView.getId()))) {
                            jsonObject.put("image", Utils.getAbsoluteUrl(map.get(((CustomDragImageView) childView).getImagePath() + childView.getId())));  //图片地址
                        } else {
                            jsonObject.put("image", ((CustomDragImageView) childView).getImagePath());
                        }
                    } else if ("sticker".equals(((CustomDragImageView) childView).getViewType())) {
                        jsonObject.put("image", ((CustomDragImageView) childView).getImagePath());
                    }
                    jsonObject.put("scale", ((CustomDragImageView) childView).getImageScale());  //缩放比例
                    jsonObject.put("rotate", ((CustomDragImageView) childView).getImageDegree());  //旋转角度
                    jsonObject.put("height", ((CustomDragImageView) childView).getImageHeight());  //高度
                    jsonObject.put("width", ((CustomDragImageView) childView).getImageWidth());  //宽度
                    jsonObject.put("xRate", ((CustomDragImageView) childView).getImageX());  //x的位置
                    jsonObject.put("yRate", ((CustomDragImageView) childView).getImageY());  //y的位置
                    jsonObject.put("z_index", i);
                    jsonObject.put("id", childView.getId());
                    jsonObject.put("orientation", ((CustomDragImageView) childView).getFanStatus());
                    jsonObject.put("shape", ((CustomDragImageView) childView).getShape());  //形状
                    jsonObject.put("alpha", ((CustomDragImageView) childView).getAlpha()); //透明度

                    puzzleData.put(jsonObject);
                }


            }

        } catch (Exception e) {
            e.printStackTrace();

            // An exception gives an empty array, so callers still get a sign to compare.
            puzzleData = new JSONArray();

        }


        return puzzleData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1://选择图库图片
                if (data == null) {
                    return;
                }
                // The picker returns "img" and optionally "src"; the view shows "src" when
                // present, while "img" is uploaded under the new view id.
                if (!TextUtils.isEmpty(data.getStringExtra("img"))) {
                    String imgPath = data.getStringExtra("img");
                    String originImagePath = data.getStringExtra("src");
                    if (TextUtils.isEmpty(originImagePath)) {
                        originImagePath = imgPath;
                    }

                    DragViewItem dragViewItem = new DragViewItem("photo", "", originImagePath, "", 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0, 0, 0, "0", 0, false, mAlpha);
                    CustomDragImageView imageView = new CustomDragImageView(mContext, 2, dragViewItem, mWidth - mLeft * 2, mLeft, mTop);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(params);
                    imageView.setDiaryItemViewListener(this);
                    int uniqueId = CustomDragImageView.generateViewId();
                    imageView.setId(uniqueId);
                    mRootView.addView(imageView);

                    if (TextUtils.isEmpty(mToken)) {
                        getQiniuToken(imgPath, uniqueId);
                    } else {
                        uploadQiniu(imgPath, uniqueId);
                    }
                }
                break;
            case 2://替换图库图片
                try {
                    if (data == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(data.getStringExtra("img"))) {
                        String gridImgPath = data.getStringExtra("img");
                        String shape = data.getStringExtra("shape");
                        String originImagePath = data.getStringExtra("src");
                        // Replacement reuses the view at mImageIndex; negative centre coordinates
                        // are clamped to 0.
                        CustomDragImageView draggedView = (CustomDragImageView) mRootView.getChildAt(mImageIndex);
                        PointF centerPoint = draggedView.getCenterPoint();
                        if (centerPoint.x < 0 || centerPoint.y < 0) {
                            if (centerPoint.x < 0) {
                                centerPoint.x = 0;
                            }
                            if (centerPoint.y < 0) {
                                centerPoint.y = 0;
                            }

                            draggedView.setCenterPoint(centerPoint);
                        }
                        if (TextUtils.isEmpty(originImagePath)) {
                            draggedView.setImageSrc(gridImgPath);
                        } else {
                            draggedView.setImageSrc(originImagePath);
                        }
                        // Without a shape, the shape is cleared and the original path reset; the
                        // new "img" is then uploaded under the same view id.
                        if (TextUtils.isEmpty(shape)) {
                            draggedView.setOriginImagePath(originImagePath);
                            draggedView.setShape("");
                        } else {
                            draggedView.setShape(shape);
                        }


                        if (TextUtils.isEmpty(mToken)) {
                            getQiniuToken(gridImgPath, draggedView.getId());
                        } else {
                            uploadQiniu(gridImgPath, draggedView.getId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // resultCode 0 is Activity.RESULT_CANCELED; coming back that way from the share
                // screen closes the editor.
                if (resultCode == 0) {
                    finish();
                }
                break;
            case 4:
                if (resultCode == 0) {
                    finish();
                }
                break;
            case 5:
                if (resultCode == 0) {
                    finish();
                }
            // Free-cut and shape results replace the current item with a new photo from the
            // returned path and hide the main bar, leaving the new item current.
            case 6:
                if (data == null) {
                    return;
                }
                if (!TextUtils.isEmpty(data.getStringExtra("img"))) {
                    mRootView.removeView(mCurrentView);
                    String imgPath = data.getStringExtra("img");
                    loadPic(imgPath);
                    mBottomLayout.setVisibility(View.GONE);

                }
                break;
            case 7:
                if (data == null) {
                    return;
                }
                if (!TextUtils.isEmpty(data.getStringExtra("img"))) {
                    mRootView.removeView(mCurrentView);
                    String imgPath = data.getStringExtra("img");
                    loadPic(imgPath);
                    mBottomLayout.setVisibility(View.GONE);
                }
                break;
            case 8:
                // Custom background results are only logged here.
                Log.d("result", "8");
                if (data == null) {
                    return;
                }
                if (!TextUtils.isEmpty(data.getStringExtra("pic"))) {
                    Log.d("result", "imgUrl:" + data.getStringExtra("pic"));
                }
                break;
            default:
                break;
        }

    }

    private void getToken() {

        // Caches the token and continues the save queue; failure ends the save with a toast.
        QiniuUtils.getToken(new QiniuUtils.TokenListener() {
            @Override
            public void onSuccess(String token) {
                mToken = token;
                uploadQiniu();
            }

            @Override
            public void onFail() {
                dismissDialog();
                CustomToask.showToast(getString(R.string.save_fail));
            }
        });

    }

    private void uploadQiniu() {

        // Uploads the entry at mCurrentUploadPic; an empty path ends the chain.
        int size = mImagePaths.size();
        if (mCurrentUploadPic < size) {
            final int index = mCurrentUploadPic;
            if (!TextUtils.isEmpty(mImagePaths.get(index).imagepath)) {
                uploadQiniu2(mImagePaths.get(index).imagepath, mImagePaths.get(index).id, index);
            }
        }

    }

    // 上传图片到七牛，最后一张上传成功后提交模板
    private void uploadQiniu2(final String pic, final int id, final int index) {
        if (TextUtils.isEmpty(pic)) {
            return;
        }

        // The key is MD5 of pic_name plus the counter, with the file's extension or ".jpg" by
        // default: name base "P" and counter 2 give MD5("P2") + ".png" for a PNG file.
        String suffix = pic.endsWith(".png") ? ".png" :
                pic.endsWith(".jpg") ? ".jpg" :
                        pic.endsWith(".gif") ? ".gif" :
                                pic.endsWith(".mp4") ? ".mp4" :
                                        ".jpg";
        mUploadManager.put(new File(pic), MD5Utils.encode(pic_name + mCurrentUploadPic) + suffix, mToken, new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                // The last entry is the rendered image, so its success posts the template with
                // LEKU_REFERER + key; earlier entries record their key and move on. Any failed
                // upload ends the save.
                if (responseInfo.isOK()) {
                    if (index == mImagePaths.size() - 1) {
                        uploadTemplate(Constants.LEKU_REFERER + s, pic);
                    } else {
                        map.put(pic + id, s);
                        mCurrentUploadPic++;
                        uploadQiniu();
                    }
                } else {
                    dismissDialog();
                    CustomToask.showToast(getString(R.string.save_fail));
                }
            }
        }, null);
    }

    // 上传模板到服务器
    private void uploadTemplate(String qiniuPic, String localPic) {
        // Sends ratio, cover address and template JSON together with the collection id and
        // visibility.
        RetrofitHelper.getPPSServiceApi().uploadTemplate("", qiniuPic, mRate, getContent().toString(),
                "", mSpecialBean == null ? "" : mSpecialBean.setid, mSpecialBean == null ? "" : mSpecialBean.ispublic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UploadTemplateAction.create(this, qiniuPic, localPic), UploadTemplateErrorAction.create(this));
    }

    static void onUploadTemplateResult(PuzzleActivity activity, String qiniuPic, String localPic, UploadTemplateEntity uploadEntity) {
        // On busCode "0" the template is stored locally, two RxBus events are posted, and
        // mLastSign is updated so an unchanged board is not saved twice.
        if ("0".equals(uploadEntity.busCode)) {
            TemplateTable data = new TemplateTable("", activity.mRate, qiniuPic, localPic, "", activity.getContent().toString());
            DatabaseBusiness.updateOrCreateDiaryBgItem(data);
            activity.dismissDialog();
            CustomToask.showToast(activity.getString(R.string.save_success));
            RxBus.getInstance().post(new CreateTemplateEvent());
            activity.mLastSign = MD5Utils.encode(activity.getPuzzleData().toString());
            RxBus.getInstance().post(new SaveTemplateEvent(data));

            // mType picks the share launch: 0 and unknown types use request 3, 1 adds campid and
            // mid with request 4, 2 adds mid with request 5, and 4 starts it without waiting for a
            // result.
            switch (activity.mType) {
                case 0:
                    Intent intent = new Intent(activity.mContext, SharePuzzle2Activity.class);
                    intent.putExtra("url", qiniuPic);
                    intent.putExtra("localUrl", localPic);
                    intent.putExtra("rate", activity.mRate);
                    intent.putExtra("special", activity.mSpecialBean);
                    activity.startActivityForResult(intent, 3);
                    break;
                case 1:
                    Intent intent2 = new Intent(activity.mContext, SharePuzzle2Activity.class);
                    intent2.putExtra("url", qiniuPic);
                    intent2.putExtra("localUrl", localPic);
                    intent2.putExtra("rate", activity.mRate);
                    intent2.putExtra("campid",activity.mCampid);
                    intent2.putExtra("type", activity.mType);
                    intent2.putExtra("special", activity.mSpecialBean);
                    intent2.putExtra("mid",uploadEntity.mid);
                    activity.startActivityForResult(intent2, 4);
                    break;
                case 2:
                    Intent intent3 = new Intent(activity.mContext, SharePuzzle2Activity.class);
                    intent3.putExtra("url", qiniuPic);
                    intent3.putExtra("localUrl", localPic);
                    intent3.putExtra("rate", activity.mRate);
                    intent3.putExtra("special", activity.mSpecialBean);
                    intent3.putExtra("mid",uploadEntity.mid);
                    intent3.putExtra("type", activity.mType);
                    activity.startActivityForResult(intent3, 5);
                    break;
                case 4:
                    Intent d = new Intent(activity.mContext, SharePuzzle2Activity.class);
                    d.putExtra("url", qiniuPic);
                    d.putExtra("localUrl", localPic);
                    d.putExtra("rate", activity.mRate);
                    d.putExtra("type", activity.mType);
                    d.putExtra("special", activity.mSpecialBean);
                    activity.startActivity(d);
                    break;
                default:
                    Intent c = new Intent(activity.mContext, SharePuzzle2Activity.class);
                    c.putExtra("url", qiniuPic);
                    c.putExtra("localUrl", localPic);
                    c.putExtra("rate", activity.mRate);
                    c.putExtra("special", activity.mSpecialBean);
                    activity.startActivityForResult(c, 3);
                    break;
            }
        } else {
            activity.dismissDialog();
            CustomToask.showToast(activity.getString(R.string.save_fail));
        }
    }

    static void onUploadTemplateError(PuzzleActivity activity, Throwable throwable) {
        // Any failure closes the dialog with a save-failure toast.
        activity.dismissDialog();
        CustomToask.showToast(activity.getString(R.string.save_fail));
        throwable.printStackTrace();
    }

    // 获取七牛token后上传图片
    private void getQiniuToken(final String pic, final int id) {
        // Per-image variant: on success it caches the token, resets pic_name to the current base
        // and uploads; a failure leaves the map entry as it was, so the next save uploads the
        // image.
        QiniuUtils.getToken(new QiniuUtils.TokenListener() {
            @Override
            public void onSuccess(String token) {
                mToken = token;
                pic_name = mUploadPicNamePrefix;
                uploadQiniu(pic, id);
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void uploadQiniu(final String pic,final int id) {
        // Background upload when an image is added: success stores the key under path plus id and
        // bumps the counter; failure stores "", so uploadPic queues it again at save time.
        if (TextUtils.isEmpty(pic)) {
            return;
        }

        String currentPic = pic;
        String suffix = currentPic.endsWith(".png") ? ".png" :
                currentPic.endsWith(".jpg") ? ".jpg" :
                        currentPic.endsWith(".gif") ? ".gif" :
                                currentPic.endsWith(".mp4") ? ".mp4" :
                                        ".jpg";
        mUploadManager.put(new File(currentPic), MD5Utils.encode(pic_name + mCurrentUploadPic) + suffix, mToken, new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                if (responseInfo.isOK()) {
                    map.put(pic + id, s);
                    mCurrentUploadPic++;
                } else {
                    map.put(pic+id, "");
                }
            }
        }, null);
    }

    @Override
    public void onDragChangeListener() {

    }

    @Override
    public void onDragDelViewListener(View view) {
        // Deleting an item also closes the text UI if it was text and returns to the main bar.
        mRootView.removeView(view);
        if (view instanceof CustomDragTextView) {
            mBottomTextLayout.setVisibility(View.GONE);
            hideEditText();
        }
        mBottomLayout.setVisibility(View.VISIBLE);
        mCutoutLayout.setVisibility(View.GONE);
        mCurrentView = null;
    }

    @Override
    public void onDragItemViewDoubleClicked(View view) {
        // Double tap: images open the picker with request 2 to replace this child; text opens the
        // input with the keyboard.
        if (view instanceof CustomDragImageView) {
            mImageIndex = mRootView.indexOfChild(view);
            startActivityForResult(new Intent(mContext, ChooseImgActivity.class), 2);
            overridePendingTransition(R.anim.up_to_location, 0);
        } else if (view instanceof CustomDragTextView){
            showEditText(true);
        }
    }

    @Override
    public void onDragItemViewClickListener(View view) {
    }

    @Override
    public void onDragViewListener(View view) {
        // Only the tapped item becomes editable. Text items close panels, load their text into the
        // input and mark their font, then slide in the property board. Image items close any text
        // panels; stickers keep the main bar, photos open the cutout panel on transparency.
        mCurrentView = view;
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View childview = mRootView.getChildAt(i);
            if (childview instanceof DragItemInterface) {
                ((DragItemInterface) childview).setEditable(childview == view);
                if (childview == view) {
                    hideEditText();
                    Log.d("TAG", "setEditable :" + (true));
                    if (childview instanceof CustomDragTextView) {
                        Log.d("TAG", "setEditable :CustomDragTextView" + (true));
                        hideBottomPanel();
                        showEditText(false);
                        String content = ((CustomDragTextView) view).getContent();
                        setEditText(content);
                        changeFontState(((CustomDragTextView) childview).getFontType());

                        mTextEditLayout.setVisibility(View.GONE);
                        mTextPropertyBoard.setVisibility(View.VISIBLE);

                        ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight,
                                mBottomTextLayoutHeight);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight,
                                mBottomTextLayoutHeight);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(150);
                        animatorSet.play(animator).with(animator2);
                        animatorSet.start();
                    } else if (childview instanceof CustomDragImageView) {
                        Log.d("TAG", "setEditable :CustomDragImageView" + (true));
                        if (mDiaryTextBottomLayout.getVisibility() == View.VISIBLE || mTextPropertyBoard.getVisibility() == View.VISIBLE) {
                            mBottomTextLayout.setVisibility(View.GONE);
                            mTextPropertyBoard.setVisibility(View.GONE);
                            mBottomTextLayout.setVisibility(View.GONE);
                            mColorLayout.setVisibility(View.GONE);
                            mFontGridView.setVisibility(View.GONE);

                            mBottomLayout.setVisibility(View.VISIBLE);
                            mCutoutLayout.setVisibility(View.GONE);
                            mCurrentView = null;
                        }
                        mCurrentView = childview;
                        // The old alpha listener is cleared first so seekbar moves cannot reach
                        // the previously selected image.
                        mAlphaSeekBar.setOnSeekBarChangeListener(null);
                        boolean isSticker = ((CustomDragImageView) mCurrentView).getSticker();

                        if (isSticker) {
                            mBottomLayout.setVisibility(View.VISIBLE);
                            mCutoutLayout.setVisibility(View.GONE);
                        } else {
                            mBottomLayout.setVisibility(View.GONE);
                            mCutoutLayout.setVisibility(View.VISIBLE);
                            setUI(2);
                            setImageAlpha();
                        }
                    }
                }
            }
        }
    }

    private void setEditText(String content) {
        // Inverse of changeText's placeholder; the cursor is put at the end.
        content = "请输入文字".equals(content) ? "" : content;
        mTextEdit.setText(content);
        mTextEdit.setSelection(content.length());
    }

    private void changeFontState(String fontType) {
        // Marks the font whose ttf equals the given name and remembers it as mCurrentFont for the
        // next font list load.
        mCurrentFont = fontType;
        for (int j = 0; j < mFontList.size(); j++) {
            if (mFontList.get(j).ttf.equals(fontType)) {
                mFontList.get(j).isUsed = true;
            } else {
                mFontList.get(j).isUsed = false;
            }
        }
        mDiaryFontAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDragEditViewListener(View view) {

    }

    @Override
    public void onDiaryItemViewDoubleClicked(View view) {
    }

    @Override
    public void onDiaryChangeListener() {

    }

    @Override
    public void onDiaryViewListener(View view) {
        // Only the tapped LaceLayout becomes editable; every other item is deselected.
        mAlphaSeekBar.setOnSeekBarChangeListener(null);
        mCurrentView = view;
        hideEditText();
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View childview = mRootView.getChildAt(i);
            if (childview instanceof DragItemInterface) {
                if (childview == view && childview instanceof LaceLayout) {
                    ((DragItemInterface) childview).setEditable(true);
                    setImageAlpha();
                } else {
                    ((DragItemInterface) childview).setEditable(false);
                }
            }
        }
    }

    @Override
    public void onDiaryDelViewListener(View view) {
        mRootView.removeView(view);
    }

    @Override
    public void bringBgToFrontListener() {
    }

    @Override
    public void copy(View view) {
    }

    @Override
    public void onAttachToView(View view) {
        // Text shows the toolbar with the property panel invisible; an image switches panels only
        // while the text toolbar is visible.
        mAlphaSeekBar.setOnSeekBarChangeListener(null);
        mCurrentView = view;
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View childview = mRootView.getChildAt(i);
            if (childview instanceof DragItemInterface) {
                ((DragItemInterface) childview).setEditable(childview == view);
                if (childview == view) {
                    if (childview instanceof CustomDragTextView) {
                        mBottomTextLayout.setVisibility(View.INVISIBLE);
                        mDiaryTextBottomLayout.setVisibility(View.VISIBLE);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomTextLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight,
                                mBottomTextLayoutHeight);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mDiaryTextBottomLayout, "translationY", mBottomTextLayoutHeight + mBottomTextLayoutHeight,
                                mBottomTextLayoutHeight);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(150);
                        animatorSet.play(animator).with(animator2);
                        animatorSet.start();
                    } else if (childview instanceof CustomDragImageView) {
                        if (mDiaryTextBottomLayout.getVisibility() == View.VISIBLE) {
                            mBottomTextLayout.setVisibility(View.GONE);
                            mBottomTextLayout.setVisibility(View.GONE);
                            mColorLayout.setVisibility(View.GONE);
                            mFontGridView.setVisibility(View.GONE);
                            mCurrentView = childview;
                            mAlphaSeekBar.setOnSeekBarChangeListener(null);
                            boolean isSticker = ((CustomDragImageView) mCurrentView).getSticker();

                            if (isSticker) {
                                mBottomLayout.setVisibility(View.VISIBLE);
                                mCutoutLayout.setVisibility(View.GONE);
                            } else {
                                mBottomLayout.setVisibility(View.GONE);
                                mCutoutLayout.setVisibility(View.VISIBLE);
                                setUI(2);
                                setImageAlpha();
                            }
                        }
                    }
                }
            }
        }
    }

    public void getGuestTemplete() {
        // Quick template fetch tied to the activity lifecycle through bindToLifecycle.
        RetrofitHelper.getPPSServiceApi().getKuaisuTemplete(mImageCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(GetGuestTempleteAction.create(this), GetGuestTempleteErrorAction.create(this));
    }

    static void onGetGuestTempleteResult(PuzzleActivity activity, KuaisuEntity kuaisuEntity) {
        if ("0".equals(kuaisuEntity.busCode)) {
            activity.onLoadKusisuSuccess(kuaisuEntity);
        } else {
            activity.onLoadKuaisuFailure();
        }
    }

    static void onGetGuestTempleteError(PuzzleActivity activity, Throwable throwable) {
        activity.onLoadKuaisuFailure();
    }

    private void getContentById() {
        // Loads the next quick template behind a pending dialog; the dialog closes either way, and
        // only a "0" result with content redraws.
        String id = getTempleteId();
        if (TextUtils.isEmpty(id)) {
            CustomToask.showToast("获取失败，请重试");
        } else {
            AlertDialog dialog = DialogShower.showPending(((Activity) mContext), getString(R.string.loading_template));
            RetrofitHelper.getPPSServiceApi().getTemplateData(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(GetContentByIdAction.create(this, dialog), GetContentByIdErrorAction.create(dialog));
        }
    }

    static void onGetContentByIdResult(PuzzleActivity activity, AlertDialog dialog, TemplateContentEntity templateContentEntity) {
        if ("0".equals(templateContentEntity.busCode)
                && !TextUtils.isEmpty(templateContentEntity.content)) {
            activity.mContent = templateContentEntity.content;
            activity.drawUI();
        }
        dialog.dismiss();
    }

    static void onGetContentByIdError(AlertDialog dialog, Throwable throwable) {
        dialog.dismiss();
        throwable.printStackTrace();
    }

    private String getTempleteId() {
        // Advances cyclically and sets mRate from the chosen template before returning its id, so
        // drawUI sizes the board for it. With 3 templates index 2 wraps to 0; the first change
        // shows index 1, since index 0 is already on screen.
        if (CollectionUtils.isEmpty(mTempleteList)) return null;
        if (mTempleteIndex < mTempleteList.size() - 1) {
            mTempleteIndex++;
        } else {
            mTempleteIndex = 0;
        }
        KuaisuEntity.MouldListBean bean = mTempleteList.get(mTempleteIndex);
        mRate = bean.rate;
        return bean.mid;
    }

    private void onLoadKuaisuFailure() {
        CustomToask.showToast("加载失败，请重试");
    }

    private void onLoadKusisuSuccess(KuaisuEntity kuaisuEntity) {
        // The response content and the first template's ratio are drawn at once, and all templates
        // are kept for cycling.
        mContent = kuaisuEntity.content;
        mRate = kuaisuEntity.mouldList.get(0).rate;
        mTempleteList.addAll(kuaisuEntity.mouldList);
        drawUI();
    }

    @Override
    protected void onDestroy() {
        // Ends the RxBus and request subscriptions held in fields and in mSubList.
        super.onDestroy();
        if(mStickClickSub != null && !mStickClickSub.isUnsubscribed()) {
            mStickClickSub.unsubscribe();
        }
        if(mBgClickSub != null && !mBgClickSub.isUnsubscribed()) {
            mBgClickSub.unsubscribe();
        }
        for (Subscription sub : mSubList) {
            if (sub != null && !sub.isUnsubscribed()) {
                sub.unsubscribe();
            }
        }
    }

    private void addTextView() {
        // New boxes get placeholder text, size 24, the first palette color, 125 dp width and the
        // hidden sample text view's height, with view kind 4.
        resetAllViewEditable();
        CustomDragTextView view;
        String content = "请输入文字";
        int textcolor = getResources().getColor(R.color.diary_text1);
        int width =  DensityUtil.dip2px(125);
        int height = mText.getHeight();

        DragViewItem lp = new DragViewItem("text", content, "", getString(R.string.default_font), 1f, 0, 0, 0f, 0f, 0f, 24, textcolor, 0, "0", 0, false, mAlpha);

        view = new CustomDragTextView(mContext, 4, lp, mWidth - mLeft * 2, mLeft, mTop);
        view.setTextWidth(width);// 设置默认尺寸
        view.setTextHeight(height);
        view.setDiaryItemViewListener(this);
        int id = CustomDragTextView.generateViewId();
        view.setId(id);
        // The last chosen font applies only when the font list is loaded; the box is then placed
        // horizontally centred at y 200 px on the board.
        if (mUsingFontIndex < mFontList.size()) {
            view.setFont(mFontList.get(mUsingFontIndex).ttf);
        }
        mRootView.addView(view);
        view.setCenterPoint(new PointF((mWidth - mLeft * 2) / 2, 200));
    }

    private void hideEditText() {
        // Closes both text panels, the cutout panel and the keyboard, and shows the main bar.
        mTextEditLayout.setVisibility(View.GONE);
        mTextPropertyBoard.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mCutoutLayout.setVisibility(View.GONE);
        CommonUtils.hideKeybord(mTextEdit); //隐藏软键盘
    }

    /**
     * 显示输入栏
     */
    private void showEditText(boolean isShowKeybord) {
        // Hides every other bottom panel so only the input row shows; the keyboard opens only when
        // asked.
        mTextEditLayout.setVisibility(View.VISIBLE);
        mBottomLayout.setVisibility(View.GONE);
        mColorLayout.setVisibility(View.GONE);
        mFontGridView.setVisibility(View.GONE);
        mTextPropertyBoard.setVisibility(View.GONE);
        mBottomTextLayout.setVisibility(View.GONE);
        mCutoutLayout.setVisibility(View.GONE);
        if (isShowKeybord) {
            CommonUtils.showKeyboard(mTextEdit);
        }
    }

    /**
     * Bottom tab strip: one cell per label in strs with the icon at the same index, reused through
     * a ViewHolder tag.
     */
    private class TabAdapter extends Indicator.IndicatorAdapter {

        public TabAdapter() {
        }

        @Override
        public int getCount() {
            return strs.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.pps_puzzle_bottomlayout, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(strs[position]);
            holder.icon.setImageResource(icons[position]);
            holder.llItem.setBackgroundResource(R.color.white);
            return convertView;
        }

        private final class ViewHolder {
            ImageView icon;
            TextView name;
            LinearLayout llItem;
        }
    }

    /**
     * Sticker tabs from mStickerCateList; POSITION_NONE makes the pager rebuild pages after
     * notifyDataSetChanged so new categories appear.
     */
    private class StickerTabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public StickerTabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mStickerCateList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_tab, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mStickerCateList.get(position).desc);
            textView.setBackgroundResource(R.drawable.sticker_tab_selector);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Each page gets its category id and unlock type as fragment arguments.
            StickerFragment stickerFragment = StickerFragment.newInstance();
            StickerCateEntity.DataBean stickerCate = mStickerCateList.get(position);
            if (stickerCate != null) {
                MobclickAgent.onEvent(mContext, "pps_jietu_sticker_tab", stickerCate.cid);
                stickerFragment.getArguments().putString("cid", stickerCate.cid);
                stickerFragment.getArguments().putString("unlocktype", stickerCate.unlocktype);
            }
            return stickerFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Lace tabs, one PaintFragment per local category type.
     */
    private class PaintTabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public PaintTabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mPaintCateList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_tab, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mPaintCateList.get(position).name);
            textView.setBackgroundResource(R.drawable.sticker_tab_selector);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            MobclickAgent.onEvent(mContext, "pps_jietu_paint_tab", String.valueOf(mPaintCateList.get(position).type));
            return PaintFragment.newInstance(mPaintCateList.get(position).type);
        }

        @Override
        public int getItemPosition(Object object) {
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Background tabs from mBgCateList.
     */
    private class BgTabFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public BgTabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mBgCateList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.pps_sticker_tab, container, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tag_name);
            textView.setText(mBgCateList.get(position).desc);
            textView.setBackgroundResource(R.drawable.sticker_tab_selector);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment fragment;
            // Position 0 is the custom tab inserted by loadCustomBg and gets only the ratio; other
            // pages get their cid and the ratio.
            if (position == 0) {  // 自定义模板是第一个
                fragment = BgCustomFragment.newInstance();
                fragment.getArguments().putString("rate", mRate);
            } else {
                fragment = BgFragment.newInstance();
                MobclickAgent.onEvent(mContext, "pps_jietu_bg_tab", mBgCateList.get(position).cid);
                fragment.getArguments().putString("cid", mBgCateList.get(position).cid);
                fragment.getArguments().putString("rate", mRate);
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Floating 200 x 200 px preview shown above a parent view and horizontally centred on it.
     */
    public static class LacePreview {
        PopupWindow popWnd = null;
        ImageView image = null;
        View parent = null;
        Bitmap icon = null;

        private final int MAX_SIZE = 200;
        int[] location = new int[2];

        /**
         * The parent's screen position is captured once here, so a parent that moves afterwards is
         * not followed.
         */
        public LacePreview(Context context, Bitmap icon, View parent) {
            this.icon = icon;
            this.parent = parent;

            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER);

            popWnd = new PopupWindow(image);
            popWnd.setWidth(MAX_SIZE);
            popWnd.setHeight(MAX_SIZE);
            popWnd.setAnimationStyle(R.style.LacePreviewPopupWindow);
            parent.getLocationOnScreen(location);
        }

        /**
         * Shows the icon scaled by ratio and shows the popup again on each call.
         */
        public void start(float ratio) {
            if (icon != null) {
                Bitmap bitmap = BitmapUtils.scale(icon, ratio);
                image.setImageBitmap(bitmap);
            }
            // With the parent at x 100 and 80 px wide, the popup's left is 100 + 40 - 100 = 40 and
            // its top is 200 px above the parent.
            popWnd.showAtLocation(parent, Gravity.NO_GRAVITY, location[0] + parent.getWidth() / 2 - MAX_SIZE / 2, location[1] - MAX_SIZE);
        }

        /**
         * Drops the popup and image, so a stopped preview cannot start again; the seekbar makes a
         * new one for each drag.
         */
        public void stop() {
            popWnd.dismiss();
            popWnd = null;
            image = null;
        }
    }
}
