package com.evrovex.pps.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.CollectionUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.library.common.utils.JsonUtils;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.common.utils.StringUtils;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.bean.DragViewItem;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.DownLoaderFileTask;
import com.evrovex.pps.utils.ImageCompressUtils;
import com.evrovex.pps.utils.Utils;
import com.evrovex.pps.utils.rx.BgClickEvent;
import com.evrovex.pps.utils.rx.StickerClickEvent;
import com.evrovex.pps.widget.AdjustSizeLinearRelativeLayout;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.DragItemInterface;
import com.evrovex.pps.widget.LaceParentLayout;
import com.evrovex.pps.widget.LaceSeekbar;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PuzzleActivity extends RxBaseActivity implements OnDragItemViewEventListener, View.OnClickListener, OnDiaryItemViewEventListener {

    private Context mContext;
    private String strs[] = null;

    LinearLayout mStickerLayout;

    ScrollIndicatorView mStickerScrollIndicatorView;
    ViewPager mStickerViewPager;
    ImageView mHideSticker;
    FrameLayout mRootView;
    RelativeLayout mBottomLayout;
    ScrollIndicatorView mScrollIndicatorView;
    private ImageView mConfirm;
    ImageView mBack;
    ImageView mFinsih;
    ImageView mBgImg;
    FrameLayout mLaceParentLayout;
    private LaceParentLayout mLaceLayout;
    TextView mText;
    private EditText mTextEdit;
    View mTextEditLayout;

    RelativeLayout mCutoutLayout;
    LinearLayout mBgLayout;
    ScrollIndicatorView mBgScrollIndicatorView;
    ViewPager mBgViewPager;
    ImageView mHideBg;
    ImageView mPaintHide;
    LinearLayout mPaintLayout;
    ScrollIndicatorView mPaintIndicatorView;
    ViewPager mPaintViewPager;
    LinearLayout mTextPropertyBoard;
    ImageView mDiaryTextKeyboard;
    ImageView mDiaryTextFont;
    ImageView mDiaryTextColor;
    ImageView mDiaryTextDelSize;
    ImageView mDiaryTextAddSize;
    TextView mDiaryTextConfirm;
    LinearLayout mColorLayout;
    RecyclerView mColorRecyclerView;
    GridView mFontGridView;
    RecyclerView mShadowColorRecyclerview;
    ImageView mBoldImg;
    View mRootBoard;
    View mGuestLayout;
    View mGuestChange;
    View mGuestConfirm;
    View mGuestClose;
    LinearLayout mSpecialRoot;
    LinearLayout mSpecialLL;
    TextView mSpecialTV;
    TextView mTvFavorites;

    private AdjustSizeLinearRelativeLayout mRootLayout;
    private RelativeLayout suspendingView;

    RelativeLayout mBottomTextLayout;
    LinearLayout mDiaryTextBottomLayout;

    private int mWidth;
    private int mLeft;
    private int mTop;
    private String mContent;
    private int mImageCount;
    private int mIndex;
    private int mFontIndex;
    private float mAlpha;
    private String mBgPic = "";
    private String mRate = "1:1";
    private String mImg;
    private boolean mCompressImageCompleted = false;
    private ArrayList<String> mPicList = new ArrayList<>();
    private ArrayList<String> mCompressPicList = new ArrayList<>();
    private ArrayList<String> mPuzzleFontList = new ArrayList<>();
    private ArrayList<String> mDownloadPaintList = new ArrayList<>();
    private ArrayList<String> mPuzzleFontNameList = new ArrayList<>();
    private String mUploadPicNamePrefix;//上传图片id
    private Dialog mProgressDialog;
    private TextView mDialogText;

    private int mType;

    private String mCampid = null;

    private String mFrom = null;

    /**
     * Returns the last path segment of the URL with every ".zip" removed, e.g. ".../lace/star.zip"
     * gives "star". Encoding and then restoring ':' and '/' lets URL parse a string with other
     * special characters still escaped. Returns "" if anything throws.
     */
    private String getDownloadName(String downloadUrl) {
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
        // Only children that implement DragItemInterface are switched off. Other children of
        // mRootView are left as they are.
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            if (mRootView.getChildAt(i) instanceof DragItemInterface) {
                ((DragItemInterface) mRootView.getChildAt(i)).setEditable(false);
            }
        }
    }

    /****控制面板****/
    private RelativeLayout mCutoutBottomLayout;  // 底部菜单布局 最底部的
    private RelativeLayout mFreeLayout;
    private RelativeLayout mShapeLayout;
    private RelativeLayout mAlphaLayout;

    private TextView mTvFree;
    private TextView mTvShape;
    private TextView mTvAlpha;
    private ImageView mIvFree;
    private ImageView mIvShape;
    private ImageView mIvAlpha;
    private TextView mTvConfirm;
    private RelativeLayout mAlphaDetailLayout;    // 透明度详情布局 控制下面是否显示sedkBar
    private SeekBar mAlphaSeekBar;
    private TextView mAlphaCountTV;

    private ImageView mCurLaceImg;
    private TextView mLaceConfirm;
    private TextView mLaceEdit;

    private RelativeLayout mLaceEditLayout;
    private LaceSeekbar mLaceSeekbar;
    private ImageView mLockTransparent;

    final void clickSticker(StickerClickEvent event) {
        if (event != null && !TextUtils.isEmpty(event.url)) {
            String url = event.url;
            // The new sticker takes the current mAlpha, so it matches the transparency chosen for
            // the page.
            DragViewItem item = new DragViewItem("sticker", "", url, "", 1f, 0, 0, 0, 0, 0, 0, 0, 0, "0", 0, false,mAlpha);
            // The width passed is the board width minus a margin on each side, e.g. mWidth 1080
            // and mLeft 40 give 1000.
            CustomDragImageView customDragImageView = new CustomDragImageView(mContext, 5, item, (mWidth - mLeft * 2), mLeft, mTop);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            customDragImageView.setLayoutParams(layoutParams);
            customDragImageView.setDiaryItemViewListener(this);
            customDragImageView.setSticker(true);
            // Each sticker needs its own generated id so views added at runtime don't share one.
            int id = CustomDragImageView.generateViewId();
            customDragImageView.setId(id);
            mRootView.addView(customDragImageView);
        }
    }

    final void bgSticker(BgClickEvent event) {
        if (event != null && !TextUtils.isEmpty(event.url)) {
            // The URL is kept in mBgPic as well as shown, so it can be read again after the image
            // has loaded.
            mBgPic = event.url;
            ImageUtils.showSquare(mContext, mBgPic, mBgImg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The prefix is rebuilt on every resume: the user id, then a 14-digit yyyyMMddHHmmss
        // stamp, then "android". Two resumes in different seconds give different prefixes.
        mUploadPicNamePrefix = SPUtils.getUserId() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + "android";
    }

    // Compresses the pictures one after another, then updates the template content and starts the downloads
    private void compressPics() {
        if (mIndex < mPicList.size()) {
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
            // With no pictures, the template is left untouched, no handler message is sent and
            // nothing is downloaded.
            if (mCompressPicList.size() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(mContent);
                    // If "data" is missing, the loop throws and the catch below skips everything
                    // else, so mCompressImageCompleted stays false.
                    JSONArray data = JsonUtils.getJSONArray(jsonObject, "data", null);
                    boolean isNeedReplace = true;
                    // Photo slots take pictures in order. Once the last picture has been used,
                    // later slots keep their template image. With 2 pictures and 3 photo slots,
                    // slot 0 gets picture 0, slot 1 gets picture 1, and slot 2 is unchanged.
                    int position = 0;
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonData = data.getJSONObject(i);
                        String type = JsonUtils.getString(jsonData, "type", "");
                        if ("photo".equals(type)) {
                            if (isNeedReplace) {
                                jsonData.remove("image");
                                // The slot gets the entry from mPicList, not the compressed path.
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
                            // A font is queued only when its .ttf is not already in the download
                            // folder and it is not the default font.
                            if (!file.exists() && !getString(R.string.default_font).equals(fontType)) {
                                // mPuzzleFontList and mPuzzleFontNameList are filled together, so
                                // the same index gives a font's URL and its file name.
                                mPuzzleFontList.add(Constants.LEKU_REFERER + fontType + ".ttf");
                                mPuzzleFontNameList.add(fontType + ".ttf");
                            }
                        }
                    }
                    // The rewritten content is stored before message 1 is sent, so the handler
                    // sees the new photo paths.
                    mCompressImageCompleted = true;
                    mContent = jsonObject.toString();
                    mHandler.sendEmptyMessage(1);
                    JSONArray laces = JsonUtils.getJSONArray(jsonObject, "laces", null);
                    if (laces != null) {
                        for (int i = 0; i < laces.length(); i++) {
                            JSONObject lace = laces.getJSONObject(i);
                            String download = JsonUtils.getString(lace, "download", null);
                            // Laces that are already downloaded are skipped.
                            if (!Utils.hasDownload(download)) {
                                mDownloadPaintList.add(download);
                            }
                        }
                    }
                    // Font and lace downloads are started only after the template has been
                    // rewritten.
                    downFonts();
                    downloadPaints();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the queued fonts one after another, using mFontIndex as the cursor. Message 2 is
     * sent once the cursor passes the end, which happens at once when the list is empty.
     */
    private void downFonts() {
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
                        // A failed download still moves the cursor forward, so one bad font
                        // doesn't stop the rest.
                        mFontIndex++;
                        downFonts();
                    }
                });
                // Each download runs on a new single-thread executor.
                downLoaderFileTask.executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        } else {
            mHandler.sendEmptyMessage(2);
        }
    }

    private void initView() {
        // The animations are built as fields, so only their duration is set here. upAnimation
        // slides a view up from one own height below into place, and downAnimation slides it down
        // by its own height.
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

        ViewGroup.LayoutParams layoutParams = mRootBoard.getLayoutParams();
        int screenHeight = CommonUtils.getScreenHeight(this);
        // The existing params object is changed in place, so the board takes the full screen
        // height on its next layout.
        layoutParams.height = screenHeight;

        // These extras replace the defaults. rate, content and pic may be null when not supplied.
        mRate = getIntent().getStringExtra("rate");
        mContent = getIntent().getStringExtra("content");
        mPicList = getIntent().getStringArrayListExtra("pic");
        mType = getIntent().getIntExtra("type", 0);
        mCampid = getIntent().getStringExtra("campid");
        mImg = getIntent().getStringExtra("singleimg");

        // Alpha defaults to 1 when the extra is absent.
        mAlpha = getIntent().getFloatExtra("alpha", 1);
        mFrom = getIntent().getStringExtra("from");

        // A missing or empty picture list counts as zero images.
        if (CollectionUtils.isNotEmpty(mPicList)) {
            mImageCount = mPicList.size();
        } else {
            mImageCount = 0;
        }

        // With neither content nor rate given, the screen runs in guest mode. The guest panel is
        // shown, back and finish are hidden, and a template is fetched instead of drawn.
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

        // initRootView runs after either branch above.
        initRootView();

        // A single image is loaded only when no picture list was passed.
        if (mImg != null && mPicList == null) {
            loadPic(mImg);
        }

        mProgressDialog = new Dialog(this, R.style.progress_dialog);
        View viewBg = LayoutInflater.from(this).inflate(R.layout.pps_dialog_layout, null);
        ImageView loadingView = (ImageView) viewBg.findViewById(R.id.loading_view);
        Glide.with(this).load(R.drawable.dialog_loading).asGif().into(loadingView);
        mProgressDialog.setContentView(viewBg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The loading dialog can't be dismissed by the user. Its transparent window background
        // leaves only the inflated layout visible.
        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialogText = (TextView) mProgressDialog.findViewById(R.id.loading_text);

        // The order of these titles must match the tab indexes in the switch below: 0 image, 1
        // background, 2 sticker, 3 text, 4 lace.
        strs = new String[]{getString(R.string.image), getString(R.string.background), getString(R.string.sticker), getString(R.string.text), getString(R.string.lace)};

        mScrollIndicatorView.setAdapter(new TabAdapter());
        mScrollIndicatorView.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                switch (select) {
                    case 0:
                        Intent intent = new Intent(mContext, ChooseImgActivity.class);
                        // Request code 1 identifies the picture chooser result.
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
                        // The text tab creates a new text item first, then opens the editor for
                        // it.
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
                // Every edit is passed straight to changeText, so the text item updates as the
                // user types.
                changeText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        initKeyboardListener();

        initLaceListener();

        mLaceLayout.setOnLaceTouchListener(new LaceParentLayout.OnLaceTouchListener() {
            @Override
            public void laceTouch(MotionEvent event) {
                laceLayoutTouch(event);
            }
        });
    }

    /**
     * Both animations move only on the Y axis and measure distance in the view's own height.
     */
    private TranslateAnimation upAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    private TranslateAnimation downAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

}
