/*
 * Shows one editable text item on a canvas as a FrameLayout: a ReadView for the text, delete,
 * rotate and stretch buttons at its corners, and a hint line along the bottom. It is built from a
 * DragViewItem whose width and height are fractions of the parent width, and the getters turn the
 * current state back into such fractions. onTouchEvent drives editing: on ACTION_DOWN, JudgeStatus
 * measures the touch distance to the corner points and picks rotate, delete, stretch or drag.
 * ACTION_MOVE then changes mDegree, mCenterPoint or mWidth, and ACTION_UP reports taps, double
 * taps and deletes to the OnDragItemViewEventListener. transformDraw and computeRect rebuild the
 * corner points that hit testing uses, and adjustLayout positions the view around mCenterPoint.
 */
package com.evrovex.pps.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.pps.R;
import com.evrovex.pps.bean.DragViewItem;
import com.evrovex.pps.listener.OnDragItemViewEventListener;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.Lasso;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CustomDragTextView extends FrameLayout implements DragItemInterface {

    public CustomDragTextView(Context context) {
        this(context, null);
    }

    public CustomDragTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the item constructor, this chain calls init directly without initData, so frame
     * padding, width and colour keep their default values and metrics stays unset.
     */
    public CustomDragTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private String mContent;
    private ReadView mTextView;
    private String mViewType;
    private String mImagePath;
    private int textSize;
    private int textColor;
    private int shadowColor;
    private String textFont;
    private boolean mIsBold;
    /**
     * Text area size in pixels, without the button margin. Both values come from fractions
     * multiplied by mParentWidth, and onPreDraw later replaces mHeight with the measured text
     * height.
     */
    private int mWidth;
    private int mHeight;
    // 贴图的中心点坐标
    private PointF mCenterPoint = new PointF();
    private float mDegree = 0;
    private float mScale = 1f;
    private TextView mTipTextView;
    private Button mDeleteTip;
    private Button mDragTip;
    private Button mStretchTip;
    private DisplayMetrics metrics;
    private FrameLayout.LayoutParams mParams;
    private FrameLayout.LayoutParams mDelParams;
    private FrameLayout.LayoutParams mDragParams;
    private FrameLayout.LayoutParams mStretchParams;
    private FrameLayout.LayoutParams mTextParams;
    private FrameLayout.LayoutParams mTipTextParams;

    /** 控制点坐标和删除点坐标 */
    private Point mControlPoint = new Point();
    private Point mDelPoint = new Point();
    private Point mStretchPoint = new Point();

    /**
     * Unrotated corners of the text box in view coordinates. JudgeStatus places the buttons at
     * these corners, and containsRotatePoint hit-tests against them.
     */
    private Point mRTPoint;
    private Point mRBPoint;
    private Point mLBPoint;
    private Point mLTPoint;

    /**
     * Corners of the padded frame after rotation by mDegree. contains and containInner build their
     * hit-test polygon from these.
     */
    private Point mRTPoint1;
    private Point mRBPoint1;
    private Point mLBPoint1;
    private Point mLTPoint1;

    /**
     * Intrinsic size of the rotate drawable. It widens the layout box in adjustLayout, shifts the
     * corners in computeRect and sets the rotate hit radius.
     */
    private int mDrawableWidth, mDrawableHeight;

    private int mDelDrawableWidth, mDelDrawableHeight;

    private int mStretchDrawableWidth, mStretchDrawableHeight;

    /**
     * The base for every stored fraction, including vertical ones. With a value of 0, the float
     * getters return Infinity or NaN.
     */
    private int mParentWidth;

    private Drawable controlDrawable;
    private Drawable deleteDrawable;
    private Drawable stretchDrawable;

    /**
     * Extent of the unrotated corner set, recomputed in each computeRect call.
     */
    private int mViewWidth;
    private int mViewHeight;
    private Paint mPaint;
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int RIGHT_BOTTOM = 2;
    public static final int LEFT_BOTTOM = 3;

    public static final int DEFAULT_CONTROL_LOCATION = RIGHT_TOP;
    public static final float DEFAULT_DEGREE = 0f;
    public static final float DEFAULT_SCALE = 1f;
    public static final boolean DEFAULT_EDITABLE = true;
    public static final int DEFAULT_FRAME_PADDING = 2;
    public static final int DEFAULT_FRAME_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_FRAME_WIDTH = 1;

    public static final int STATUS_NONE = -1; // 空状态
    public static final int STATUS_INIT = 0; // 初始化状态
    public static final int STATUS_DRAG = 1; // 拖动状态
    public static final int STATUS_ROTATE_ZOOM = 2; // 控制点状态
    public static final int STATUS_DELETE = 3; // 删除点状态
    public static final int STATUS_STRETCH = 4;// 拉伸点

    private int mLeft;
    private int mTop;
    /**
     * Set by JudgeStatus on ACTION_DOWN and read on each ACTION_MOVE. It returns to STATUS_INIT on
     * ACTION_UP unless the lift landed on the delete button.
     */
    private int mStatus = STATUS_INIT;
    private int framePadding = DEFAULT_FRAME_PADDING;
    private int frameColor = DEFAULT_FRAME_COLOR;
    private int frameWidth = DEFAULT_FRAME_WIDTH;
    private boolean isEditable = true;
    /**
     * Both points are raw screen coordinates minus mLeft/mTop, so they share a coordinate space
     * with mCenterPoint in the rotate and drag arithmetic.
     */
    private PointF mPreMovePointF = new PointF(); // 上一次移动的坐标，主要为了计算方便
    private PointF mCurMovePointF = new PointF(); // 当前移动的坐标，主要为了计算方便
    private int controlLocation = DEFAULT_CONTROL_LOCATION;
    private int deleteLocation = LEFT_TOP;
    private int strecthLocation = RIGHT_BOTTOM;
    /**
     * Double-tap bookkeeping. clickCount counts ups, and the two timestamps are compared against a
     * 400 ms window.
     */
    private long firstClickTime;
    private long secondClickTime;
    private int clickCount = 0;
    private final int MSG_RESET_CLICKTIME = 0;
    public DisplayMetrics mDisplayMetrics;
    private Context mContext;
    private OnDragItemViewEventListener mOnDiaryItemViewEventListener;
    public float density;

    /**
     * Top-left corner of the view's box as last computed by adjustLayout.
     */
    private int mViewPaddingLeft, mViewPaddingTop;
    /**
     * Shift applied in computeRect to both corner sets so that they sit inside the view.
     */
    private int offsetX;
    private int offsetY;
    /**
     * The view passed to the listener; both the constructor and ACTION_DOWN set it to this.
     */
    private View view;

    /**
     * Runs 500 ms after the first tap of a sequence and clears the click counters. A second tap
     * that comes later therefore starts a new sequence instead of completing a double tap.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RESET_CLICKTIME:
                    clickCount = 0;
                    firstClickTime = 0;
                    secondClickTime = 0;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * All three button sizes are set from the delete drawable width in initExtraViews.
     */
    private int mDelBtnSize;

    private int mDragBtnSize;

    private int mStretchBtnSize;

    /**
     * When this equals 4, building the children waits for onAttachedToWindow instead of running in
     * the constructor.
     */
    private int type;

    /**
     * The context must be an Activity because of the cast used to read display metrics. Fractional
     * sizes are scaled by the parent width; for example, width 0.5 in a 1080 px parent gives
     * mWidth 540. left and top are subtracted from raw touch coordinates during editing.
     */
    public CustomDragTextView(Context context, int type, DragViewItem diaryViewItem, int width, int left, int top) {
        super(context);
        mLeft = left;
        mTop = top;
        mParentWidth = width;

        mContext = context;
        mContent = diaryViewItem.text;

        this.type = type;

        view = this;

        mViewType = diaryViewItem.type;
        mImagePath = diaryViewItem.image;
        mScale = diaryViewItem.scale;
        mDegree = diaryViewItem.rotate;

        textSize = diaryViewItem.fontSize;
        textColor = diaryViewItem.fontColor;
        textFont = diaryViewItem.fontType;
        shadowColor = diaryViewItem.shadowColor;
        mIsBold = diaryViewItem.isBold;

        mWidth = (int) (diaryViewItem.width * mParentWidth);
        mHeight = (int) (diaryViewItem.height * mParentWidth);

        mDisplayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        density = mDisplayMetrics.density;

        // Any other type builds the children and geometry right away; type 4 waits until the view
        // is attached.
        if (type != 4) {
            initData();
        }
    }

    public View getView() {
        return view;
    }

    /**
     * Converts the dp defaults to pixels, picks the grey frame colour, builds the children through
     * init, then notifies the listener. When the constructor calls this, no listener can be set
     * yet, so the notification only reaches a listener when this runs from onAttachedToWindow
     * after setDiaryItemViewListener.
     */
    public void initData() {
        metrics = this.getContext().getResources().getDisplayMetrics();
        framePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_FRAME_PADDING, metrics);
        frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_FRAME_WIDTH, metrics);
        frameColor = getResources().getColor(R.color.gray);
        init();
        onDiaryViewListener(this);
    }

    /**
     * Prepares the dashed stroke paint and loads the three button drawables unless setters already
     * supplied them. It then caches their sizes, creates the children and computes the corner
     * geometry, in that order, because both later steps read the cached sizes.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(frameColor);
        mPaint.setStrokeWidth(frameWidth);
        mPaint.setStyle(Style.STROKE);
        // Dash intervals of 5 px drawn and 5 px skipped, repeated, starting at phase 0.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[] {
                5, 5, 5, 5
        }, 0);
        mPaint.setPathEffect(dashPathEffect);

        if (controlDrawable == null) {
            controlDrawable = getContext().getResources().getDrawable(
                    R.mipmap.ic_f_rotate_normal);
        }

        if (deleteDrawable == null) {
            deleteDrawable = getContext().getResources().getDrawable(R.mipmap.ic_f_delete_normal);
        }

        if (stretchDrawable == null) {
            stretchDrawable = getContext().getResources().getDrawable(R.mipmap.ic_f_stretch_normal);
        }

        mDrawableWidth = controlDrawable.getIntrinsicWidth();
        mDrawableHeight = controlDrawable.getIntrinsicHeight();

        mDelDrawableWidth = deleteDrawable.getIntrinsicWidth();
        mDelDrawableHeight = deleteDrawable.getIntrinsicHeight();

        mStretchDrawableWidth = stretchDrawable.getIntrinsicWidth();
        mStretchDrawableHeight = stretchDrawable.getIntrinsicHeight();
        initExtraViews();
        transformDraw();
    }

    private void initExtraViews() {
        // The width is mWidth plus one delete-button width; the text view below gets half of that
        // width as padding on each side, so the text itself still gets mWidth.
        mParams = new FrameLayout.LayoutParams(mWidth + mDelDrawableWidth, LayoutParams.WRAP_CONTENT);

        setLayoutParams(mParams);

        setBackground(getResources().getDrawable(R.drawable.text_bg_border));

        // A Java remainder keeps the sign: 370 becomes 10, and -30 stays -30.
        ViewHelper.setRotation(this, mDegree % 360);
        // isEditable starts as true, so the first build takes the else branch and creates the
        // children. This branch only hides children that already exist.
        if (!isEditable) {
            if (mDeleteTip != null) {
                mDeleteTip.setVisibility(View.GONE);
            }

            if (mDragTip != null) {
                mDragTip.setVisibility(View.GONE);
            }

            if (mStretchTip != null) {
                mStretchTip.setVisibility(View.GONE);
            }

            if (mTipTextView != null) {
                mTipTextView.setVisibility(View.GONE);
            }
        } else {
            mDelBtnSize = mDelDrawableWidth;
            mDragBtnSize = mDelDrawableWidth;
            mStretchBtnSize = mDelDrawableWidth;

            // Each child is created only while its field is null; on later calls it is only made
            // visible again, so repeated init calls add no duplicates.
            if (mDeleteTip == null) {
                mDeleteTip = new Button(getContext());
                mDeleteTip.setBackgroundResource(R.mipmap.ic_f_delete_normal);
                mDeleteTip.setFocusable(false);
                mDeleteTip.setFocusableInTouchMode(false);
                mDeleteTip.setClickable(false);

                mDelParams = new FrameLayout.LayoutParams(mDelBtnSize, mDelBtnSize);
                mDelParams.gravity = Gravity.TOP | Gravity.LEFT;
                addView(mDeleteTip, mDelParams);
            } else {
                mDeleteTip.setVisibility(View.VISIBLE);
            }

            if (mTipTextView == null) {
                mTipTextView = new TextView(getContext());
                mTipTextView.setText(mContext.getString(R.string.double_click_to_modify));
                mTipTextView.setTextSize(10);
                mTipTextView.setTextColor(getResources().getColor(R.color.second_page_textcolor3));
                mTipTextView.setGravity(Gravity.CENTER);

                mTipTextParams = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                mTipTextParams.gravity = Gravity.BOTTOM;
                addView(mTipTextView, mTipTextParams);
            } else {
                mTipTextView.setVisibility(View.VISIBLE);
            }

            if (mTextView == null) {
                mTextView = new ReadView(getContext());
                mTextView.setText(mContent);
                mTextView.setTextSize(textSize);
                mTextView.setTextColor(textColor);
                mTextView.setIncludeFontPadding(false);
                mTextView.getPaint().setFakeBoldText(mIsBold);
                // A shadowColor of 0 removes the shadow. Any other colour gets radius 2 and offset
                // (1, 1).
                if (shadowColor == 0) {
                    mTextView.setShadowLayer(0, 0, 0, 0);
                } else {
                    mTextView.setShadowLayer(2, 1, 1, shadowColor);
                }

                // An empty font name leaves the typeface as it is. The default_font string selects
                // Typeface.DEFAULT, and any other name loads PPS_SD_DOWNLOAD + name + ".ttf". If
                // loading fails, the exception is printed and the previous typeface stays.
                try {
                    Typeface typeface = Typeface.DEFAULT;
                    if (!TextUtils.isEmpty(textFont)) {
                        if (!mContext.getString(R.string.default_font).equals(textFont)) {
                            typeface = Typeface.createFromFile(Constants.PPS_SD_DOWNLOAD + textFont + ".ttf");
                            mTextView.setTypeface(typeface);
                        } else {
                            mTextView.setTypeface(typeface);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mTextParams = new FrameLayout.LayoutParams(mWidth + mDelDrawableWidth,
                        LayoutParams.WRAP_CONTENT);
                mTextParams.gravity = Gravity.CENTER;
                // The padding is half a button width on every side, so the corner buttons overlap
                // the padding rather than the text.
                mTextView.setPadding(
                        mDelDrawableWidth / 2, mDelDrawableWidth / 2, mDelDrawableWidth / 2,
                        mDelDrawableWidth / 2);
                // Before every draw, this moves the centre down by half the height change and
                // stores the measured height minus padding in mHeight, which keeps the top edge in
                // place. Example: mHeight 100, button width 40, measured 180 gives a change of 40,
                // a centre shift of +20 and mHeight 140. Once the two agree, the shift is 0.
                // Returning true lets the draw go ahead.
                mTextView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                mCenterPoint.y = (float) (mCenterPoint.y + (mTextView.getHeight()
                                        - mDelDrawableWidth - mHeight) / 2);
                                mHeight = mTextView.getHeight() - mDelDrawableWidth;
                                transformDraw();
                                return true;
                            }
                        }
                );
                addView(mTextView, mTextParams);
            }

            if (mDragTip == null) {
                mDragTip = new Button(getContext());
                mDragTip.setBackgroundResource(R.mipmap.ic_f_rotate2_normal);
                mDragTip.setFocusable(false);
                mDragTip.setFocusableInTouchMode(false);
                mDragTip.setClickable(false);
                mDragParams = new FrameLayout.LayoutParams(mDragBtnSize, mDragBtnSize);
                // With no vertical gravity given, FrameLayout places this button at the top right.
                mDragParams.gravity = Gravity.RIGHT;
                addView(mDragTip, mDragParams);
            } else {
                mDragTip.setVisibility(View.VISIBLE);
            }

            if (mStretchTip == null) {
                mStretchTip = new Button(getContext());
                mStretchTip.setBackgroundResource(R.mipmap.ic_f_stretch_normal);
                mStretchTip.setFocusable(false);
                mStretchTip.setFocusableInTouchMode(false);
                mStretchTip.setClickable(false);
                mStretchParams = new FrameLayout.LayoutParams(mStretchBtnSize, mStretchBtnSize);
                mStretchParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                addView(mStretchTip, mStretchParams);
            } else {
                mStretchTip.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Centres a box that is the rotate drawable's size larger than the text on mCenterPoint.
     * Example: centre (300, 200), mWidth 200, mHeight 100, drawable 40 gives a 240×140 box at
     * (180, 130). layout moves the view at once, and the margins record the same spot in mParams.
     */
    private void adjustLayout() {
        int tmpWidth = mWidth + mDrawableWidth;
        int tmpHeight = mHeight + mDrawableHeight;

        int tmpLeft = (int) (mCenterPoint.x - tmpWidth / 2);
        int tmpTop = (int) (mCenterPoint.y - tmpHeight / 2);

        if (mViewPaddingLeft != tmpLeft || mViewPaddingTop != tmpTop) {
            mViewPaddingLeft = tmpLeft;
            mViewPaddingTop = tmpTop;
        }
        layout(tmpLeft, tmpTop, tmpLeft + tmpWidth, tmpTop + tmpHeight);

        mParams.setMargins(tmpLeft, tmpTop, 0, 0);
    }

    /**
     * Replaces every text attribute at once and applies the same shadow and font rules as
     * initExtraViews. mTextView must already exist, which requires initData to have run; the new
     * height reaches mHeight through the pre-draw listener.
     */
    public void setText(String text, int fontSize, int fontColor, String fontType, int fshadowColor,
                        boolean isBold) {
        mContent = text;
        textColor = fontColor;
        textSize = fontSize;
        textFont = fontType;
        shadowColor = fshadowColor;
        mIsBold = isBold;

        mTextView.setTextColor(fontColor);
        mTextView.setTextSize(fontSize);
        mTextView.getPaint().setFakeBoldText(mIsBold);
        mTextView.setText(mContent);
        if (shadowColor == 0) {
            mTextView.setShadowLayer(0, 0, 0, 0);
        } else {
            mTextView.setShadowLayer(2, 1, 1, shadowColor);
        }

        try {
            Typeface typeface = Typeface.DEFAULT;
            if (!TextUtils.isEmpty(textFont)) {
                if (!mContext.getString(R.string.default_font).equals(textFont)) {
                    typeface = Typeface.createFromFile(Constants.PPS_SD_DOWNLOAD + textFont + ".ttf");
                    mTextView.setTypeface(typeface);
                } else {
                    mTextView.setTypeface(typeface);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        transformDraw();
    }

    /**
     * Builds the frame rectangle from the scaled size and grows it by framePadding on every side,
     * then rotates it with computeRect. Example: 200×100 at scale 1 with padding 2 gives (-2, -2,
     * 202, 102). Any exception is printed, and the view is invalidated either way.
     */
    private void transformDraw() {
        int left, top, right, bottom;
        left = top = 0;

        try {
            int scaledWidth = (int) (mWidth * mScale);
            int scaledHeight = (int) (mHeight * mScale);

            right = left + scaledWidth;
            bottom = top + scaledHeight;

            left -= framePadding;
            top -= framePadding;
            right += framePadding;
            bottom += framePadding;
            computeRect(left, top, right, bottom, mDegree);

        } catch (Exception e) {
            e.printStackTrace();
        }
        invalidate();
    }

    public void setDiaryItemViewListener(OnDragItemViewEventListener l) {
        mOnDiaryItemViewEventListener = l;
    }

    /**
     * While Constants.LACE_MODE is on, FrameLayout handles the touch. Otherwise every event is
     * consumed and true is returned; an editable item also stops the parent from intercepting the
     * rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        if (!Constants.LACE_MODE) {
            if (isEditable) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isEditable) {
                        // JudgeStatus receives view-local coordinates to match the corner points,
                        // while the move points use raw coordinates minus mLeft/mTop.
                        mStatus = JudgeStatus(event.getX(), event.getY());
                        mPreMovePointF.set(event.getRawX() - mLeft, event.getRawY() - mTop);
                    }

                    view = this;

                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isEditable) {
                        mCurMovePointF.set(event.getRawX() - mLeft, event.getRawY() - mTop);
                        // The rotation step is the angle at the centre between the previous and
                        // current touch, found by the law of cosines. Example: relative points
                        // (100, 0) and (0, 100) give distances 100 and 100 and a move of 141.42,
                        // so cos is 0 and the step is 90°. The cross product 100·100 − 0·0 is
                        // positive, so the step keeps its sign. Values of cos at or above 1 are
                        // clamped so acos stays defined.
                        if (mStatus == STATUS_ROTATE_ZOOM) {
                            float tmpScale;
                            int templateWidth = mWidth / 2;
                            int templateHeight = mHeight / 2;
                            float diagonal = (float) Math.sqrt(templateWidth * templateWidth + templateHeight
                                    * templateHeight);

                            double curDistance = distance4PointF(mCenterPoint, mCurMovePointF);
                            tmpScale = 1;

                            // 计算角度（余弦定理）
                            double preDistance = distance4PointF(mCenterPoint, mPreMovePointF);
                            double moveDistance = distance4PointF(mPreMovePointF, mCurMovePointF);
                            double cosb = (preDistance * preDistance + curDistance * curDistance
                                    - moveDistance * moveDistance) / (2 * preDistance * curDistance);
                            if (cosb >= 1) {
                                cosb = 1f;
                            }
                            double radian = Math.acos(cosb);
                            float newDegree = (float) radianToDegree(radian);
                            PointF centerToProMove = new PointF(mPreMovePointF.x - mCenterPoint.x,
                                    mPreMovePointF.y - mCenterPoint.y);

                            PointF centerToCurMove = new PointF(mCurMovePointF.x - mCenterPoint.x,
                                    mCurMovePointF.y - mCenterPoint.y);
                            // 利用cross product（叉乘），如果结果是正数，则是逆时针，负数表示顺时针
                            if (centerToProMove.x * centerToCurMove.y - centerToProMove.y
                                    * centerToCurMove.x < 0) {
                                newDegree = -newDegree;
                            }
                            mDegree = mDegree + newDegree;
                            // tmpScale is always 1, so each rotate move also sets mScale back to
                            // 1.
                            mScale = tmpScale;
                            ViewHelper.setRotation(this, mDegree % 360);
                            transformDraw();
                            mPreMovePointF.set(mCurMovePointF);
                        } else if (mStatus == STATUS_DRAG) {
                            mCenterPoint.x += mCurMovePointF.x - mPreMovePointF.x;
                            mCenterPoint.y += mCurMovePointF.y - mPreMovePointF.y;
                            adjustLayout();
                            mPreMovePointF.set(mCurMovePointF);
                        } else if (mStatus == STATUS_STRETCH) {
                            // The proposed width is accepted only above textSize × density; for
                            // example, size 16 at density 3 needs more than 48 px. While a width
                            // is rejected, mPreMovePointF does not advance, so the finger must
                            // pass back beyond the last accepted point before the width changes
                            // again.
                            float hd = mWidth
                                    + (mCurMovePointF.x - mPreMovePointF.x);
                            // 拉伸最小宽度限制，根据字号改变而改变
                            if (hd > textSize * density) {
                                mTextParams.width = (int) hd + mDelDrawableWidth;
                                mParams.width = (int) hd + mDelDrawableWidth;
                                mWidth += mCurMovePointF.x - mPreMovePointF.x;
                                mPreMovePointF.set(mCurMovePointF);
                            }
                            // The text view's width is reapplied and the geometry and layout are
                            // recomputed on every stretch move, even when the width was rejected.
                            mTextView.setWidth(mWidth + mDelDrawableWidth);
                            transformDraw();
                            adjustLayout();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The status is judged again at the lift point, so a delete only fires if the
                    // finger is lifted over the delete button. A non-editable item instead becomes
                    // editable on this tap, moves to the front and calls the listener, which must
                    // be set.
                    if (isEditable) {
                        mStatus = JudgeStatus(event.getX(), event.getY());
                    } else {
                        isEditable = true;
                        bringToFront();
                        onDiaryViewListener(this);
                        mOnDiaryItemViewEventListener.onDragChangeListener();
                    }

                    // The first up records its time and schedules the 500 ms reset. A second up
                    // within 400 ms of the first reports a double click. Examples: ups at 0 and
                    // 300 ms report one; ups at 0 and 450 ms report none and clear the counters;
                    // ups at 0 and 600 ms arrive after the reset, so the second becomes a new
                    // first tap.
                    if (mStatus != STATUS_DELETE) {
                        mStatus = STATUS_INIT;
                        clickCount = clickCount + 1;
                        if (clickCount == 1) {
                            firstClickTime = System.currentTimeMillis();
                            mHandler.sendEmptyMessageDelayed(MSG_RESET_CLICKTIME, 500);
                        } else if (clickCount == 2) {
                            secondClickTime = System.currentTimeMillis();
                            if (secondClickTime - firstClickTime < 400) {
                                mOnDiaryItemViewEventListener.onDragItemViewDoubleClicked(this);
                            }
                            clickCount = 0;
                            firstClickTime = 0;
                            secondClickTime = 0;
                        }
                    } else {
                        mOnDiaryItemViewEventListener.onDragDelViewListener(view);
                    }
                    break;
                default:
                    break;
            }
        } else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * 计算旋转之后的点
     */
    private void computeRect(int left, int top, int right, int bottom, float degree) {
        Point tmpLeftTop = new Point(left, top);
        Point tmpRightTop = new Point(right, top);
        Point tmpRightBottom = new Point(right, bottom);
        Point tmpLeftBottom = new Point(left, bottom);

        Point tmpCenter = new Point((left + right) / 2, (top + bottom) / 2);

        mLTPoint1 = obtainRoationPoint(tmpCenter, tmpLeftTop, degree);
        mRTPoint1 = obtainRoationPoint(tmpCenter, tmpRightTop, degree);
        mRBPoint1 = obtainRoationPoint(tmpCenter, tmpRightBottom, degree);
        mLBPoint1 = obtainRoationPoint(tmpCenter, tmpLeftBottom, degree);

        mLTPoint = new Point(mDrawableWidth / 2, mDrawableWidth / 2);
        mRTPoint = new Point(mDrawableWidth / 2 + mWidth, mDrawableWidth / 2);
        mRBPoint = new Point(mDrawableWidth / 2 + mWidth, mDrawableWidth / 2 + mHeight);
        mLBPoint = new Point(mDrawableWidth / 2, mDrawableWidth / 2 + mHeight);

        // 把点写到Array里面方便使用
        ArrayList<PointF> points = new ArrayList<PointF>();
        points.add(new PointF(mLTPoint));
        points.add(new PointF(mRTPoint));
        points.add(new PointF(mRBPoint));
        points.add(new PointF(mLBPoint));

        int maxX = getMaxValue(mLTPoint.x, mRTPoint.x, mRBPoint.x, mLBPoint.x);
        int minX = getMinValue(mLTPoint.x, mRTPoint.x, mRBPoint.x, mLBPoint.x);
        mViewWidth = maxX - minX;
        int maxY = getMaxValue(mLTPoint.y, mRTPoint.y, mRBPoint.y, mLBPoint.y);
        int minY = getMinValue(mLTPoint.y, mRTPoint.y, mRBPoint.y, mLBPoint.y);
        mViewHeight = maxY - minY;
        // 旋转中心点
        Point viewCenterPoint = new Point((maxX + minX) / 2, (maxY + minY) / 2);
        offsetX = mViewWidth / 2 - viewCenterPoint.x;
        offsetY = mViewHeight / 2 - viewCenterPoint.y;

        int halfX = mDrawableWidth / 2;
        int halfY = mDrawableHeight / 2;

        mLTPoint.x += offsetX + halfX;
        mRTPoint.x += offsetX + halfX;
        mRBPoint.x += offsetX + halfX;
        mLBPoint.x += offsetX + halfX;
        mLTPoint1.x += offsetX + halfX;
        mRTPoint1.x += offsetX + halfX;
        mRBPoint1.x += offsetX + halfX;
        mLBPoint1.x += offsetX + halfX;

        mLTPoint.y += offsetY + halfY;
        mRTPoint.y += offsetY + halfY;
        mRBPoint.y += offsetY + halfY;
        mLBPoint.y += offsetY + halfY;
        mLTPoint1.y += offsetY + halfY;
        mRTPoint1.y += offsetY + halfY;
        mRBPoint1.y += offsetY + halfY;
        mLBPoint1.y += offsetY + halfY;

        // With the default locations, rotate is at the top right, delete at the top left and
        // stretch at the bottom right. Each field refers to the corner Point object itself, not a
        // copy.
        mControlPoint = LocationToPoint(controlLocation);
        mDelPoint = LocationToPoint(deleteLocation);
        mStretchPoint = LocationToPoint(strecthLocation);
    }

    /**
     * Maps a corner constant to its current corner point. Any unknown value falls back to the
     * left-top corner.
     */
    private Point LocationToPoint(int location) {
        Point point;
        switch (location) {
            case LEFT_BOTTOM:
                point = mLBPoint;
                break;
            case LEFT_TOP:
                point = mLTPoint;
                break;
            case RIGHT_BOTTOM:
                point = mRBPoint;
                break;
            case RIGHT_TOP:
                point = mRTPoint;
                break;
            default:
                point = mLTPoint;
                break;
        }
        return point;

    }

    /**
     * Arrays.asList wraps the varargs array, so sorting reorders that array in place. With no
     * arguments, list.get(-1) throws.
     */
    public int getMaxValue(Integer... x) {
        List<Integer> list = Arrays.asList(x);
        Collections.sort(list);
        return list.get(list.size() - 1);
    }

    public int getMinValue(Integer... x) {
        List<Integer> list = Arrays.asList(x);
        Collections.sort(list);
        return list.get(0);
    }

    /**
     * 计算目标点绕中心点旋转一定角度后的坐标
     */
    public static Point obtainRoationPoint(Point centerPoint, Point targetPoint, float degree) {
        Point disPoint = new Point();
        disPoint.x = targetPoint.x - centerPoint.x;
        disPoint.y = targetPoint.y - centerPoint.y;
        double resultDegree, originDegree, resultRadian;
        Point resultPoint = new Point();
        double distance = Math.sqrt(disPoint.x * disPoint.x + disPoint.y * disPoint.y);
        if (disPoint.x == 0 && disPoint.y == 0) {
            return centerPoint;
        }
        double radian;
        if (disPoint.x >= 0 && disPoint.y >= 0) {
            radian = Math.asin(disPoint.y / distance);
        } else if (disPoint.x < 0 && disPoint.y >= 0) {
            radian = Math.PI / 2 + Math.asin(Math.abs(disPoint.x) / distance);
        } else if (disPoint.x < 0 && disPoint.y < 0) {
            radian = Math.PI + Math.asin(Math.abs(disPoint.y) / distance);
        } else {
            radian = Math.PI / 2 * 3 + Math.asin(disPoint.x / distance);
        }
        originDegree = radianToDegree(radian);
        resultDegree = originDegree + degree;
        resultRadian = degreeToRadian(resultDegree);
        resultPoint.x = (int) Math.round(distance * Math.cos(resultRadian));
        resultPoint.y = (int) Math.round(distance * Math.sin(resultRadian));
        resultPoint.x += centerPoint.x;
        resultPoint.y += centerPoint.y;

        return resultPoint;
    }

    public static double radianToDegree(double radian) {
        return radian * 180 / java.lang.Math.PI;
    }

    public static double degreeToRadian(double degree) {
        return degree * Math.PI / 180;
    }

    /**
     * 根据点击的坐标位置，判断是否点中控制点或者删除点
     */
    private int JudgeStatus(float x, float y) {
        int status;
        PointF touch = new PointF(x, y);
        PointF controlPointF = new PointF(mControlPoint);
        PointF deletePointF = new PointF(mDelPoint);
        PointF stretchPointF = new PointF(mStretchPoint);
        float distanceToControl = distance4PointF(touch, controlPointF);
        float distanceToDel = distance4PointF(touch, deletePointF);
        float distanceToStretch = distance4PointF(touch, stretchPointF);

        if (distanceToControl < Math.min(mDrawableWidth, mDrawableHeight)) {
            // 点中控制点
            status = STATUS_ROTATE_ZOOM;
        } else if (distanceToDel < Math.min(mDelDrawableWidth / 2, mDelDrawableHeight / 2)) {
            // 点中删除点
            status = STATUS_DELETE;
        } else if (distanceToStretch < Math.min(mStretchDrawableWidth, mStretchDrawableHeight)) {
            status = STATUS_STRETCH;
        } else {
            status = STATUS_DRAG;
        }
        return status;
    }

    public int getDrawableWidth() {
        return mDrawableWidth;
    }

    public int getDrawableHeight() {
        return mDrawableHeight;
    }

    public float getImageDegree() {
        return mDegree;
    }

    /**
     * Both coordinates are divided by the parent width; for example, centre x 540 in a 1080 px
     * parent gives 0.5.
     */
    public float getImageX() {
        return mCenterPoint.x / mParentWidth;
    }

    public float getImageY() {
        return mCenterPoint.y / mParentWidth;
    }

    public float getImageWidth() {
        return (mWidth / (float) mParentWidth);
    }

    public float getImageHeight() {
        return (mHeight / (float) mParentWidth);
    }

    public String getContent() {
        return mContent;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String path) {
        mImagePath = path;
    }

    public float getImageScale() {
        return mScale;
    }

    public int getFontSize() {
        return textSize;
    }

    /**
     * Font size in pixels as a fraction of the parent width; for example, 48 px in a 1080 px
     * parent gives about 0.044.
     */
    public float getFontSizeScale() {
        return DensityUtil.sp2px(mContext, textSize) / (float) mParentWidth;
    }

    public String getFontType() {
        return textFont;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public boolean getIsBold() {
        return mIsBold;
    }

    public int getFontColor() {
        return textColor;
    }

    public String getViewType() {
        return mViewType;
    }

    public void setImageScale(float scale) {
        mScale = scale;
    }

    /**
     * 获取控制点图
     */
    public Drawable getControlDrawable() {
        return controlDrawable;
    }

    /**
     * 设置控制点图
     */
    public void setControlDrawable(Drawable controlDrawable) {
        this.controlDrawable = controlDrawable;
        mDrawableWidth = controlDrawable.getIntrinsicWidth();
        mDrawableHeight = controlDrawable.getIntrinsicHeight();
        transformDraw();
    }

    /**
     * 设置删除点图
     */
    public void setDelDrawable(Drawable delDrawable) {
        this.deleteDrawable = delDrawable;
        mDelDrawableWidth = delDrawable.getIntrinsicWidth();
        mDelDrawableHeight = delDrawable.getIntrinsicHeight();
        transformDraw();
    }

    /**
     * Only stores the pixel value. The corners and layout change on the next transformDraw or
     * adjustLayout, and the pre-draw listener later overwrites mHeight.
     */
    public void setTextWidth(int width) {
        mWidth = width;
    }

    public void setTextHeight(int height) {
        mHeight = height;
    }

    /**
     * 获取边框padding
     */
    public int getFramePadding() {
        return framePadding;
    }

    /**
     * 设置边框padding
     */
    public void setFramePadding(int framePadding) {
        // The argument is converted from dp with metrics, which initData sets, so this call
        // depends on initData having run.
        if (this.framePadding != framePadding) {
            this.framePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    framePadding, metrics);
            transformDraw();
        }
    }

    /**
     * 获取边框颜色
     */
    public int getFrameColor() {
        return frameColor;
    }

    /**
     * 设置边框颜色
     */
    public void setFrameColor(int frameColor) {
        if (this.frameColor != frameColor) {
            this.frameColor = frameColor;
            mPaint.setColor(frameColor);
            invalidate();
        }
    }

    /**
     * 获取边框宽度
     */
    public int getFrameWidth() {
        return frameWidth;
    }

    /**
     * 设置边框宽度
     */
    public void setFrameWidth(int frameWidth) {
        if (this.frameWidth != frameWidth) {
            this.frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    frameWidth, metrics);
            mPaint.setStrokeWidth(frameWidth);
            invalidate();
        }
    }

    /**
     * 设置控制点的位置
     */
    public void setControlLocation(int location) {
        // Expects one of the four corner constants; unknown values act like LEFT_TOP in
        // LocationToPoint.
        if (controlLocation != location) {
            controlLocation = location;
            transformDraw();
        }
    }

    public int getControlLocation() {
        return controlLocation;
    }

    /**
     * Returns the live object; changing it moves the item at the next adjustLayout.
     */
    public PointF getCenterPoint() {
        return mCenterPoint;
    }

    /**
     * Keeps the passed object itself, so later drags change the caller's PointF. Only the layout
     * is refreshed here, not the corner points.
     */
    public void setCenterPoint(PointF mCenterPoint) {
        this.mCenterPoint = mCenterPoint;
        adjustLayout();
    }

    @Override
    public boolean isEditable() {
        return isEditable;
    }

    /**
     * 设置是否可编辑,如果贴图设为不可编辑，那么贴图上的 控制按钮和分框都将被隐藏。
     */
    @Override
    public void setEditable(boolean editable) {
        Log.e("setEditable", "textFont =  " + textFont);
        isEditable = editable;
        if (!isEditable) {
            if (mDeleteTip != null) {
                mDeleteTip.setVisibility(View.GONE);
            }
            if (mDragTip != null) {
                mDragTip.setVisibility(View.GONE);
            }
            if (mStretchTip != null) {
                mStretchTip.setVisibility(View.GONE);
            }
            if (mTipTextView != null) {
                mTipTextView.setVisibility(View.GONE);
            }
            setBackground(null);
        } else {
            if (mDeleteTip != null) {
                mDeleteTip.setVisibility(View.VISIBLE);
            }
            if (mDragTip != null) {
                mDragTip.setVisibility(View.VISIBLE);
            }
            if (mStretchTip != null) {
                mStretchTip.setVisibility(View.VISIBLE);
            }
            if (mTipTextView != null) {
                mTipTextView.setVisibility(View.VISIBLE);
            }
            setBackground(getResources().getDrawable(R.drawable.text_bg_border));
        }
        invalidate();
    }

    /**
     * 判断触摸点是否在某个View上，供事件分发使用
     */
    public boolean contains(float x, float y) {
        boolean hiting;
        ArrayList<PointF> points = new ArrayList<PointF>();
        points.add(new PointF(getX() + mLTPoint1.x, getY() + mLTPoint1.y));
        points.add(new PointF(getX() + mRTPoint1.x, getY() + mRTPoint1.y));
        points.add(new PointF(getX() + mRBPoint1.x, getY() + mRBPoint1.y));
        points.add(new PointF(getX() + mLBPoint1.x, getY() + mLBPoint1.y));

        Lasso lasso = new Lasso(points);
        hiting = lasso.contains(x, y);
        if (hiting) {
            mOnDiaryItemViewEventListener.onDragViewListener(view);
        }
        return hiting;
    }

    /**
     * Same polygon test as contains, but in view-local coordinates.
     */
    public boolean containInner(float x, float y) {
        boolean hiting;
        ArrayList<PointF> points = new ArrayList<PointF>();
        points.add(new PointF(mLTPoint1.x, mLTPoint1.y));
        points.add(new PointF(mRTPoint1.x, mRTPoint1.y));
        points.add(new PointF(mRBPoint1.x, mRBPoint1.y));
        points.add(new PointF(mLBPoint1.x, mLBPoint1.y));

        Lasso lasso = new Lasso(points);
        hiting = lasso.contains(x, y);
        if (hiting) {
            mOnDiaryItemViewEventListener.onDragViewListener(view);
        }
        return hiting;
    }

    /**
     * 改变字号
     */
    public void setFontSize(int size) {
        textSize = size;
        mTextView.setTextSize(size);
        transformDraw();
    }

    /**
     * 改变字体颜色
     */
    public void setFontColor(int color) {
        textColor = color;
        mTextView.setTextColor(color);
        transformDraw();
    }

    /**
     * 改变阴影颜色
     */
    public void setShadowColor(int color) {
        shadowColor = color;
        mTextView.setShadowLayer(2f, 1f, 1f, color);
        transformDraw();
    }

    /**
     * 设置加粗
     */
    public void setIsBold(boolean isBold) {
        mIsBold = isBold;
        mTextView.getPaint().setFakeBoldText(mIsBold);
        mTextView.setText(mContent);
        transformDraw();
    }

    /**
     * 改变字体
     */
    public void setFont(String font) {
        textFont = font;
        try {
            Typeface typeface = Typeface.DEFAULT;
            if (!TextUtils.isEmpty(textFont)) {
                if (!mContext.getString(R.string.default_font).equals(textFont)) {
                    typeface = Typeface.createFromFile(Constants.PPS_SD_DOWNLOAD + textFont + ".ttf");
                    mTextView.setTypeface(typeface);
                } else {
                    mTextView.setTypeface(typeface);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        transformDraw();
    }

    /**
     * 判断触点是否落在最右下角的点
     */
    public boolean containsRotatePoint(float x, float y) {
        float dis;
        boolean hiting;
        PointF touch = new PointF(x, y);
        PointF rightBottom = new PointF(getX() + mRBPoint.x, getY() + mRBPoint.y);
        dis = distance4PointF(touch, rightBottom);
        hiting = dis <= mDelDrawableWidth / 2;
        if (hiting) {
            mOnDiaryItemViewEventListener.onDragViewListener(view);
        }
        return hiting;
    }

    /**
     * Both notification helpers do nothing while no listener is set.
     */
    public void diaryItemViewChangeListener() {
        if (mOnDiaryItemViewEventListener != null) {
            mOnDiaryItemViewEventListener.onDragChangeListener();
        }
    }

    public void onDiaryViewListener(View v) {
        if (mOnDiaryItemViewEventListener != null) {
            mOnDiaryItemViewEventListener.onDragViewListener(v);
        }
    }

    public ReadView getTextView() {
        return mTextView;
    }

    /**
     * Plain Euclidean distance, returned as a float.
     */
    private float distance4PointF(PointF pf1, PointF pf2) {
        float disX = pf2.x - pf1.x;
        float disY = pf2.y - pf1.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * Unchecked exception with optional detail message.
     */
    public static class NotSupportedException extends RuntimeException {

        private static final long serialVersionUID = 1674773263868453754L;

        public NotSupportedException() {
        }

        public NotSupportedException(String detailMessage) {
            super(detailMessage);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Type 4 items build here. Children are created only while their fields are null, so
        // attaching again reuses the existing children.
        if (type == 4) {
            initData();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // System.gc only asks the runtime to run a collection; the runtime may ignore it.
        System.gc();
    }
}
