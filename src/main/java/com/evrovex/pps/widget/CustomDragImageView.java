/*
 * Shows one image item inside a parent layout and turns touches on it into moves, rotation,
 * scaling, mirroring, deletion and click events. Position, scale and angle live in mCenterPoint,
 * mScale and mDegree. Rotate and pinch gestures call transformDraw, which resizes the layout
 * params and recomputes the frame corners and button points, and then adjustLayout, which places
 * the view around the center; drags call only adjustLayout. JudgeStatus maps a touch point to a
 * button zone using the points computeRect last stored. Items of type 2 or 5 wait until they are
 * attached to set up, and take their height from the loaded image; other types set up in the
 * constructor with sizes from the item data.
 */
package com.evrovex.pps.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evrovex.library.common.utils.image.ImageUtils;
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

/**
 * Each instance holds one item's data and transform and sends deletes, edits, clicks and changes
 * to the listener given through setDiaryItemViewListener.
 */
public class CustomDragImageView extends FrameLayout implements DragItemInterface {

    /**
     * Applied to the image view after every load; getAlpha returns this field rather than the
     * View's own alpha.
     */
    public float alpha;
    public float density;

    public DisplayMetrics mDisplayMetrics;

    private Paint mPaint;

    /**
     * mStatus holds one of these: JudgeStatus yields ROTATE_ZOOM, DELETE, FAN, EDIT or DRAG, and
     * INIT is the resting value set after an action has been handled.
     */
    public static final int STATUS_NONE = -1;
    public static final int STATUS_INIT = 0, STATUS_DRAG = 1, STATUS_ROTATE_ZOOM = 2, STATUS_DELETE = 3, STATUS_FAN = 4, STATUS_EDIT = 5;

    /**
     * Corner indices read by LocationToPoint; any other value falls back to the left-top corner.
     */
    public static final int LEFT_TOP = 0, RIGHT_TOP = 1, RIGHT_BOTTOM = 2, LEFT_BOTTOM = 3;
    /**
     * Bounds for both the rotate handle and the pinch gesture; they are static and not final, so a
     * change applies to every instance at once.
     */
    public static float MIN_SCALE = 0.3f;
    public static float MAX_SCALE = 10.0f;
    private int mDefaultPicWidth;

    public static final float DEFAULT_SCALE = 1.0f;
    public static final float DEFAULT_DEGREE = 0;
    public static final boolean DEFAULT_EDITABLE = true;

    /**
     * Frame padding and width are in dp; initData turns them into pixels for this screen.
     */
    public static final int DEFAULT_FRAME_PADDING = 2;
    public static final int DEFAULT_FRAME_COLOR = Color.WHITE;
    public static final int DEFAULT_FRAME_WIDTH = 1;
    public static final int DEFAULT_CONTROL_LOCATION = RIGHT_BOTTOM;

    private int framePadding = DEFAULT_FRAME_PADDING;
    private int frameColor = DEFAULT_FRAME_COLOR;
    private int frameWidth = DEFAULT_FRAME_WIDTH;

    private int controlLocation = DEFAULT_CONTROL_LOCATION;
    /**
     * Delete sits at left-top, fan at right-top and edit at left-bottom, the same corners that
     * initControlImage gives the buttons through their gravity.
     */
    private int deleteLocation = 0;
    private int fanLocation = 1;
    private int editLocation = 3;

    private int mDragBtnSize;
    private int mDelBtnSize;
    private int mFanBtnSize;
    private int mEditBtnSize;

    /**
     * Center of the item in the same space as the touch points, which is raw screen coordinates
     * minus mLeft and mTop.
     */
    private PointF mCenterPoint = new PointF();
    private float mScale = DEFAULT_SCALE;
    private float mDegree = DEFAULT_DEGREE;
    /**
     * Both move points hold raw coordinates minus mLeft and mTop, so deltas between them move
     * mCenterPoint directly.
     */
    private PointF mCurMovePointF = new PointF();
    private PointF mPreMovePointF = new PointF();

    /**
     * Unscaled image size in pixels; the shown size is this value times mScale.
     */
    private int mWidth;
    private int mHeight;

    private int mDrawableWidth;
    private int mDrawableHeight;
    private Drawable controlDrawable;

    /**
     * Besides sizing the delete button, this width sets all four button sizes and the extra room
     * added to the layout params around the image.
     */
    private int mDelDrawableWidth;
    private int mDelDrawableHeight;
    private Drawable deleteDrawable;

    private boolean isEditable = DEFAULT_EDITABLE;

    private int mStatus = STATUS_INIT;

    /**
     * Unrotated frame corners in view coordinates; the button hit points are these objects
     * themselves.
     */
    private android.graphics.Point mLTPoint, mRTPoint, mRBPoint, mLBPoint;
    private Button mDeleteTip;
    private Button mDragTip;
    private Button mEditTip;
    private TextView mTipTextView;
    private Button mFanTip;
    /**
     * Frame corners rotated by mDegree around the frame center, used by the polygon tests in
     * contains and containInner.
     */
    private android.graphics.Point mLTPoint1, mRTPoint1, mRBPoint1, mLBPoint1;
    private android.graphics.Point mControlPoint = new android.graphics.Point();
    private android.graphics.Point mDelPoint = new android.graphics.Point();
    private android.graphics.Point mFanPoint = new android.graphics.Point();
    private android.graphics.Point mEditPoint = new android.graphics.Point();
    private int offsetX, offsetY;
    private ImageView mImageView;
    private FrameLayout.LayoutParams mParams, mImageParams, mTipTextParams;

    private DisplayMetrics metrics;
    private int mViewPaddingLeft;
    private int mViewPaddingTop;
    private int mParentWidth;
    private Context mContext;
    private ScaleGestureDetector mScaleDetector;
    private boolean mIsTwoTouch = false;

    private static final String DEFAULT_FAN_STATUS = "0";
    /**
     * "0" draws the image as is and "1" mirrors it horizontally through scaleX -1.
     */
    private String mFanStatus = DEFAULT_FAN_STATUS;
    private LayoutParams mDelParams;
    private LayoutParams mDragParams;
    private LayoutParams mFanParams;
    private LayoutParams mEditParams;
    /**
     * Counts load attempts for loadPic and loadCreatePic together and is never reset, so both
     * share one limit of three.
     */
    private int mLoadPicNum = 1;
    /**
     * Replaced in the constructor by half the system touch slop.
     */
    private int touchSlop = 5;
    /**
     * Set once a drag passes touchSlop; a true value keeps the following ACTION_UP from counting
     * as a click.
     */
    private boolean isDraging = false;
    private boolean mIsSticker = false;
    private int type;
    private int mLeft;
    private int mTop;

    /**
     * Times of the first and second tap for double-click detection; mHandler clears them 500 ms
     * after the first tap.
     */
    private long firstClickTime;
    private long secondClickTime;

    private String mContent;
    private String mViewType;
    private String mImagePath;
    private String mOriginImagePath;
    private String shape;
    private int textSize;
    private String textFont;
    private int textColor;
    private int mViewHeight;
    private int mViewWidth;
    private int clickCount = 0;

    private final int MSG_RESET_CLICKTIME = 0;
    private View view;

    private OnDragItemViewEventListener mOnDiaryItemViewEventListener;

    /**
     * Builds an item from saved data. Width and height are both stored as fractions of the parent
     * width, so info.width 0.4 and info.height 0.3 with a 1000 px parent give 400 x 300 px.
     */
    public CustomDragImageView(Context context, int type, DragViewItem info,
                               int parentWidth, int left, int top) {
        super(context);
        mContext = context;

        mLeft = left;
        mTop = top;
        mParentWidth = parentWidth;

        // Each item keeps its own default width, the one its type gives. With a parent 1000 px
        // wide, type 2 gives 500 and other types give 320.
        if (type == 2) {
            mDefaultPicWidth = (int) (0.5 * mParentWidth);
        } else {
            mDefaultPicWidth = (int) (0.32 * mParentWidth);
        }

        mContent = info.text;
        this.type = type;
        view = this;

        mViewType = info.type;
        mImagePath = info.image;
        mOriginImagePath = info.image;

        shape = "";
        mScale = info.scale;
        mDegree = info.rotate;

        textSize = info.fontSize;
        textColor = info.fontColor;
        textFont = info.fontType;

        alpha = info.alpha;

        mWidth = (int) (info.width * mParentWidth);
        mHeight = (int) (info.height * mParentWidth);

        mFanStatus = info.fanStatus;
        // The context is cast to Activity to read the screen metrics, so it must be one or the
        // cast throws.
        mDisplayMetrics = new DisplayMetrics();
        ((Activity) this.mContext).getWindowManager()
                .getDefaultDisplay().getMetrics(this.mDisplayMetrics);

        density = this.mDisplayMetrics.density;

        // Types 2 and 5 run initData later, from onAttachedToWindow.
        if (type != 2 && type != 5) {
            initData();
        }
        // Halving the scaled system slop means, for example, a slop of 16 px lets a drag start
        // after 8 px.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() >> 1;
    }

    public View getView() {
        return view;
    }

    /**
     * Layout-inflation path: init runs directly without initData, so type stays 0 and mWidth and
     * mHeight stay 0 unless set before the image is sized.
     */
    public CustomDragImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        view = this;
        init();
    }

    public CustomDragImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDragImageView(Context context) {
        this(context, null);
    }

    /**
     * Turns the dp defaults into pixels (2 dp at density 3 gives 6 px), builds the views, then
     * tells a listener that was already set that the item is attached.
     */
    public void initData() {
        metrics = getContext().getResources().getDisplayMetrics();
        framePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FRAME_PADDING, metrics);
        frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FRAME_WIDTH, metrics);
        frameColor = getResources().getColor(R.color.gray);
        init();
        onAttachToViewListener(this);
    }

    /**
     * Creates the dashed frame paint, falls back to the default rotate and delete drawables only
     * when none was set, and records their sizes before initExtraViews uses them for layout.
     */
    @SuppressLint("NewApi")
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(frameColor);
        mPaint.setStrokeWidth(frameWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 5 px drawn and 5 px skipped, repeated.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 0);
        mPaint.setPathEffect(pathEffect);

        if (controlDrawable == null) {
            controlDrawable = getContext().getResources().getDrawable(R.mipmap.ic_f_rotate_normal);
        }

        if (deleteDrawable == null) {
            deleteDrawable = getContext().getResources().getDrawable(R.mipmap.ic_f_delete_normal);
        }

        mDrawableWidth = controlDrawable.getIntrinsicWidth();
        mDrawableHeight = controlDrawable.getIntrinsicHeight();
        mDelDrawableWidth = deleteDrawable.getIntrinsicWidth();
        mDelDrawableHeight = deleteDrawable.getIntrinsicHeight();

        initExtraViews();
    }

    @SuppressLint("NewApi")
    private void initExtraViews() {
        // Every event from onTouchEvent goes through this detector; its listener sets mIsTwoTouch,
        // which moves the gesture off the single-finger path.
        mScaleDetector = new ScaleGestureDetector(mContext,
                new SimpleScaleListenerImpl());

        // layout
        if (type != 2 && type != 5) {
            // The params are larger than the image by one delete-button size so the corner buttons
            // can sit half outside the image.
            mParams = new FrameLayout.LayoutParams(mWidth + mDelDrawableWidth,
                    mHeight + mDelDrawableHeight);
        } else {
            // Width comes from the type default and height waits for the image, which
            // loadCreatePic uses to set the real height.
            mWidth = mDefaultPicWidth;
            mParams = new FrameLayout.LayoutParams(mWidth + mDelDrawableWidth,
                    LayoutParams.WRAP_CONTENT);
        }

        setLayoutParams(mParams);

        setBackground(getResources().getDrawable(R.drawable.text_bg_border));

        // The whole view, buttons included, rotates around its own center, so child touch
        // coordinates arrive unrotated.
        ViewHelper.setRotation(this, mDegree % 360);

        if (!isEditable) {
            if (mDeleteTip != null) {
                mDeleteTip.setVisibility(View.GONE);
            }

            if (mDragTip != null) {
                mDragTip.setVisibility(View.GONE);
            }

            if (mFanTip != null) {
                mFanTip.setVisibility(View.GONE);
            }

            if (mEditTip != null) {
                mEditTip.setVisibility(View.GONE);
            }

            if (mTipTextView != null) {
                mTipTextView.setVisibility(View.GONE);
            }

            // Start --------加框------
            transformDraw();

        } else {
            // The image view is built only once, so later calls leave the loaded image alone.
            if (mImageView == null) {
                mImageView = new ImageView(getContext());

                if (type != 2 && type != 5) {
                    mImageParams = new FrameLayout.LayoutParams(mWidth, mHeight);
                    mImageView.setLayoutParams(mImageParams);
                    mImageParams.gravity = Gravity.CENTER;

                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Mirroring uses scaleX on the image view alone, so the buttons are never
                    // flipped.
                    if ("0".equals(mFanStatus)) {
                        ViewHelper.setScaleX(mImageView, 1.0f);
                    } else if ("1".equals(mFanStatus)) {
                        ViewHelper.setScaleX(mImageView, -1.0f);
                    }

                    // Order matters: the image is added first, transformDraw then sizes it, and
                    // the buttons are added afterwards so they lie on top of it.
                    loadPic();
                    addView(mImageView, mImageParams);

                    transformDraw();
                    initControlImage();
                    diaryItemViewChangeListener();
                    mImageView.setAlpha(alpha);
                } else {
                    loadCreatePic();
                }
            }
        }

    }

    /**
     * Loads the image for type 2 or 5 and makes its height follow the image's aspect ratio at the
     * current width.
     */
    private void loadCreatePic() {
        Glide.with(mContext).load(mImagePath)
                .error(R.mipmap.transparent)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mImageParams = new FrameLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT);
                        // For example, mWidth 500 and an 800 x 400 image give ratio 2 and height
                        // 250, so the params become 500 x 250 plus the delete button's height.
                        float ratio = (float) resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
                        mImageParams.height = (int) (mImageParams.width / ratio);
                        mHeight = mImageParams.height;
                        mParams.height = mHeight + mDelDrawableHeight;

                        mImageView.setLayoutParams(mImageParams);
                        mImageView.setImageDrawable(resource);
                        ImageUtils.showVerticalNoRound(mContext, mImagePath, mImageView);

                        mImageParams.gravity = Gravity.CENTER;
                        // A new item is centered at half the parent width on both axes, which also
                        // lays it out at its new size.
                        setCenterPoint(new PointF(mParentWidth / 2, mParentWidth / 2));

                        // Removing first keeps addView from throwing, because addView refuses a
                        // child that already has a parent; when the view has no parent yet,
                        // removeView does nothing.
                        removeView(mImageView);
                        addView(mImageView, mImageParams);

                        transformDraw();
                        initControlImage();
                        diaryItemViewChangeListener();
                        mImageView.setAlpha(alpha);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable err) {
                        super.onLoadFailed(e, err);
                        // mLoadPicNum starts at 1, so the first and second failures each retry and
                        // the third uses the fallback path.
                        if (mLoadPicNum < 3) {
                            mLoadPicNum++;
                            loadCreatePic();
                        } else {
                            mImageParams = new FrameLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT);
                            // The fallback takes its aspect ratio from the error drawable Glide
                            // passes in, so the item still gets a height.
                            float ratio = (float) err.getIntrinsicWidth() / err.getIntrinsicHeight();
                            mImageParams.height = (int) (mImageParams.width / ratio);
                            mHeight = mImageParams.height;
                            mParams.height = mHeight + mDelDrawableHeight;

                            mImageView.setLayoutParams(mImageParams);
                            mImageView.setImageDrawable(err);

                            mImageParams.gravity = Gravity.CENTER;
                            setCenterPoint(new PointF(mParentWidth / 2, mParentWidth / 2));

                            removeView(mImageView);
                            addView(mImageView, mImageParams);
                            transformDraw();
                            initControlImage();
                            mImageView.setAlpha(alpha);
                        }
                    }
                });
    }

    /**
     * Loads the image straight into the image view, with no animation, for types other than 2 and
     * 5.
     */
    private void loadPic() {
        Glide.with(mContext).load(mImagePath).dontAnimate()
                .error(R.mipmap.transparent)
                .into(new GlideDrawableImageViewTarget(mImageView) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Retries until three attempts have been made, counting on the same
                        // counter as loadCreatePic.
                        if (mLoadPicNum < 3) {
                            mLoadPicNum++;
                            loadPic();
                        } else {
                            // The last try uses a plain target, so a further failure shows the
                            // error drawable without another retry.
                            Glide.with(mContext).load(mImagePath).dontAnimate()
                                    .error(R.mipmap.transparent).into(mImageView);
                        }
                    }
                });
    }

    private void initControlImage() {
        // 删除按钮
        mDelBtnSize = mDelDrawableWidth;
        // All four buttons use the delete drawable's width, so the hit radius JudgeStatus uses for
        // delete, fan and edit fits every button.
        mDragBtnSize = mDelDrawableWidth;
        mFanBtnSize = mDelDrawableWidth;
        mEditBtnSize = mDelDrawableWidth;
        if (mDeleteTip == null) {
            mDeleteTip = new Button(getContext());
            mDeleteTip
                    .setBackgroundResource(R.mipmap.ic_f_delete_normal);
            // The buttons do not take focus or clicks, so a tap on them reaches this view's
            // onTouchEvent, which finds the button from where the finger is.
            mDeleteTip.setFocusable(false);
            mDeleteTip.setFocusableInTouchMode(false);
            mDeleteTip.setClickable(false);
            mDelParams = new FrameLayout.LayoutParams(
                    mDelBtnSize, mDelBtnSize);
            mDelParams.gravity = Gravity.LEFT | Gravity.TOP;
            addView(mDeleteTip, mDelParams);
        } else {
            mDeleteTip.setVisibility(View.VISIBLE);
        }

        // 翻转按钮
        if (mFanTip == null) {
            mFanTip = new Button(getContext());
            mFanTip
                    .setBackgroundResource(R.mipmap.ic_f_fan_normal);
            mFanTip.setFocusable(false);
            mFanTip.setFocusableInTouchMode(false);
            mFanTip.setClickable(false);
            mFanParams = new FrameLayout.LayoutParams(
                    mFanBtnSize, mFanBtnSize);
            mFanParams.gravity = Gravity.RIGHT | Gravity.TOP;
            addView(mFanTip, mFanParams);
        } else {
            mFanTip.setVisibility(View.VISIBLE);
        }

        // 双击修改提示
        if (type == 2 || type == 1) {
            if (mTipTextView == null) {
                mTipTextView = new TextView(getContext());
                mTipTextView.setText(mContext.getString(R.string.double_click_to_modify));
                mTipTextView.setTextSize(10.0f);
                mTipTextView.setTextColor(getResources().getColor(R.color.second_page_textcolor3));
                mTipTextView.setGravity(Gravity.CENTER);
                mTipTextParams = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                mTipTextParams.gravity = Gravity.BOTTOM;
                addView(mTipTextView, mTipTextParams);
            } else {
                mTipTextView.setVisibility(View.VISIBLE);
            }

            if (mEditTip == null) {
            }
        }

        // 拖拽按钮
        if (mDragTip == null) {
            mDragTip = new Button(getContext());
            mDragTip
                    .setBackgroundResource(R.mipmap.ic_f_rotate_normal);
            mDragTip.setFocusable(false);
            mDragTip.setFocusableInTouchMode(false);
            mDragTip.setClickable(false);
            mDragParams = new FrameLayout.LayoutParams(
                    mDragBtnSize, mDragBtnSize);
            mDragParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            addView(mDragTip, mDragParams);
        } else {
            mDragTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Places the view so that its box is centered on mCenterPoint. For example, mWidth 400 at
     * scale 1.5 with a 40 px control drawable gives width 640, and a center x of 500 gives left
     * 180.
     */
    private void adjustLayout() {

        int width = (int) (mWidth * mScale) + mDrawableWidth;
        int height = (int) (mHeight * mScale) + mDrawableHeight;

        int paddingLeft = (int) (mCenterPoint.x - width / 2);
        int paddingTop = (int) (mCenterPoint.y - height / 2);

        if (mViewPaddingLeft != paddingLeft || mViewPaddingTop != paddingTop) {
            mViewPaddingLeft = paddingLeft;
            mViewPaddingTop = paddingTop;
        }

        int left = paddingLeft;
        int top = paddingTop;
        int right = left + width;
        int bottom = top + height;
        // layout moves the view at once, and the margins below keep that position when the parent
        // lays out again.
        layout(left, top, right, bottom);

        mParams.setMargins(paddingLeft, paddingTop, 0, 0);

    }

    /**
     * Sizes the params to the scaled image and recomputes the frame points. For example, 400 x 300
     * at scale 1 with 6 px padding gives a frame from (-6,-6) to (406,306).
     */
    private void transformDraw() {
        try {
            int bitmapWidth = (int) (mWidth * mScale);
            int bitmapHeight = (int) (mHeight * mScale);

            computeRect(-framePadding, -framePadding, bitmapWidth + framePadding,
                    bitmapHeight + framePadding, mDegree);
            mParams.width = mDelDrawableWidth + bitmapWidth;
            mParams.height = mDelDrawableHeight + bitmapHeight;
            mImageParams.width = bitmapWidth;
            mImageParams.height = bitmapHeight;
            mImageView.setLayoutParams(mImageParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when sizing threw, so the view still redraws.
        invalidate();
    }

    public void setDiaryItemViewListener(OnDragItemViewEventListener eventListener) {
        this.mOnDiaryItemViewEventListener = eventListener;
    }

    public void setSticker(boolean isSticker) {
        this.mIsSticker = isSticker;
    }

    public boolean getSticker() {
        return mIsSticker;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 当出了花边模式后，所有的操作响应事件，均要消费
        if (Constants.LACE_MODE) {
            return super.onTouchEvent(event);
        }

        // Start - 处理两个手指的触摸事件
        if (isEditable) {
            // Stops the parent from taking over the gesture, for example to scroll, while the item
            // is edited.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            mScaleDetector.onTouchEvent(event);
            // getAction equals ACTION_UP only when the last finger lifts, so the end of a pinch is
            // consumed here and never acts as a tap.
            if (mIsTwoTouch && event.getAction() == MotionEvent.ACTION_UP) {
                mIsTwoTouch = false;
                return true;
            }
        }
        // End - 处理两个手指的触摸事件
        if (!mIsTwoTouch) {// 单个手指的触摸事件
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isEditable) {
                        // Picks the action from where the finger lands, in the view's own
                        // unrotated coordinates.
                        mStatus = JudgeStatus(event.getX(), event.getY());
                        mPreMovePointF.set(event.getRawX() - mLeft, event.getRawY() - mTop);
                        isDraging = false;
                    }
                    view = this;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isEditable) {
                        mCurMovePointF.set(event.getRawX() - mLeft, event.getRawY() - mTop);
                        if (mStatus == STATUS_ROTATE_ZOOM) {
                            // Scale is the finger's distance from the center over the half
                            // diagonal of the unscaled image. For example, a 400 x 300 image has a
                            // half diagonal of 250, so a finger 375 px from the center gives scale
                            // 1.5 before clamping.
                            int bitmapWidth = mWidth / 2;
                            int bitmapHeight = mHeight / 2;
                            float halfDiagonalLength = (float) Math.sqrt(bitmapWidth
                                    * bitmapWidth + bitmapHeight * bitmapHeight);
                            float distanceDiagonalXtoCurrentX = distance4PointF(
                                    mCenterPoint, mCurMovePointF);
                            float scale = distanceDiagonalXtoCurrentX / halfDiagonalLength;
                            if (scale <= MIN_SCALE) {
                                scale = MIN_SCALE;
                            } else if (scale >= MAX_SCALE) {
                                scale = MAX_SCALE;
                            }

                            // Start 计算旋转角度（余弦定理）
                            double centerToPre = distance4PointF(mCenterPoint, mPreMovePointF);
                            double preToCur = distance4PointF(mPreMovePointF, mCurMovePointF);
                            double centerToCur = distance4PointF(mCenterPoint, mCurMovePointF);
                            // The angle at the center between the previous and current finger
                            // points, found by the law of cosines from the three side lengths.
                            double cosb = (centerToPre * centerToPre + centerToCur * centerToCur - preToCur * preToCur)
                                    / (2 * centerToPre * centerToCur);
                            // Rounding can push the ratio just above 1, which would make acos
                            // return NaN.
                            if (cosb >= 1) {
                                cosb = 1f;
                            }
                            double radian = Math.acos(cosb);
                            float newDegree = (float) radianToDegree(radian);
                            PointF centerToProMove = new PointF(mPreMovePointF.x
                                    - mCenterPoint.x, mPreMovePointF.y
                                    - mCenterPoint.y);
                            PointF centerToCurMove = new PointF(mCurMovePointF.x
                                    - mCenterPoint.x, mCurMovePointF.y
                                    - mCenterPoint.y);
                            // mapCurMove 在 mapProMove 的顺时针方向还是逆时针方向
                            if (centerToProMove.x * centerToCurMove.y
                                    - centerToProMove.y * centerToCurMove.x < 0) {
                                newDegree = -newDegree;
                            }
                            // End 计算旋转角度
                            mDegree += newDegree;
                            mScale = scale;
                            ViewHelper.setRotation(this, mDegree % 360);
                            transformDraw();
                            adjustLayout();
                        } else if (mStatus == STATUS_DRAG) {
                            float dx = Math.abs(mCurMovePointF.x
                                    - mPreMovePointF.x);
                            float dy = Math.abs(mCurMovePointF.y
                                    - mPreMovePointF.y);
                            // Leaving here skips the update of mPreMovePointF, so small moves add
                            // up against the last accepted point until together they pass the
                            // slop.
                            if (dx < touchSlop && dy < touchSlop) {
                                break;
                            }
                            isDraging = true;
                            mCenterPoint.x = mCenterPoint.x
                                    + (mCurMovePointF.x - mPreMovePointF.x);
                            mCenterPoint.y = mCenterPoint.y
                                    + (mCurMovePointF.y - mPreMovePointF.y);
                            adjustLayout();
                        }
                        // Keeps each later delta relative to the last handled event, so rotation
                        // and drag steps stay small.
                        mPreMovePointF.set(mCurMovePointF);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    if (isEditable) {
                        // The action is chosen again from where the finger lifts, so a button acts
                        // only if the finger is over it on release.
                        mStatus = JudgeStatus(event.getX(), event.getY());
                    } else {
                        // A tap on a locked item only sets the flag, without setEditable, and
                        // tells the listener, so the buttons' visibility is not changed here.
                        isEditable = true;
                        onDiaryViewListener(this);
                        mOnDiaryItemViewEventListener.onDragChangeListener();
                    }

                    if (mStatus == STATUS_DELETE) {
                        // Removing the view is left to the listener; mStatus is not reset here.
                        mOnDiaryItemViewEventListener.onDragDelViewListener(view);
                        break;
                    } else if (mStatus == STATUS_EDIT) {

                        mOnDiaryItemViewEventListener.onDragEditViewListener(view);
                        mStatus = STATUS_INIT;
                        break;
                    } else if (mStatus == STATUS_FAN) {
                        mStatus = STATUS_INIT;
                        // Each tap on the fan button toggles between "0" and "1" and flips the
                        // image to match.
                        if ("0".equals(mFanStatus)) {
                            mFanStatus = "1";
                            ViewHelper.setScaleX(mImageView, -1.0f);
                        } else if ("1".equals(mFanStatus)) {
                            mFanStatus = "0";
                            ViewHelper.setScaleX(mImageView, 1.0f);
                        }
                        break;
                    } else {
                        mStatus = STATUS_INIT;
                    }
                    // Start 处理单击与双击事件
                    if (!isDraging) {
                        // The single-click callback fires on each tap that is not a drag,
                        // including both taps of a double click.
                        clickCount++;
                        mOnDiaryItemViewEventListener.onDragItemViewClickListener(this);

                        if (clickCount == 1) {
                            firstClickTime = System.currentTimeMillis();
                            // If no second tap comes, the handler clears the count after 500 ms,
                            // so the next tap counts as a first tap again.
                            mHandler.sendEmptyMessageDelayed(MSG_RESET_CLICKTIME, 500);
                        } else if (clickCount == 2) {
                            secondClickTime = System.currentTimeMillis();
                            // 处理双击事件
                            if (secondClickTime - firstClickTime < 400
                                    && "photo".equals(mViewType)) {
                                mOnDiaryItemViewEventListener
                                        .onDragItemViewDoubleClicked(this);
                            }
                            clickCount = 0;
                            firstClickTime = 0;
                            secondClickTime = 0;
                        }
                    }
                    // End 处理单击与双击事件

                    break;
            }
        }

        // Every event is consumed, so this view goes on receiving the rest of each gesture.
        return true;
    }

    /**
     * Stores both the rotated corners, for the polygon tests, and the unrotated corners, for the
     * buttons, all moved into view space.
     */
    private void computeRect(int left, int top, int right, int bottom,
                             float degree) {
        android.graphics.Point lt_point = new android.graphics.Point(left, top);
        android.graphics.Point rt_point = new android.graphics.Point(right, top);
        android.graphics.Point br_point = new android.graphics.Point(right, bottom);
        android.graphics.Point lb_point = new android.graphics.Point(left, bottom);
        android.graphics.Point central_point = new android.graphics.Point((left + right) / 2, (top + bottom) / 2);
        mLTPoint1 = obtainRoationPoint(central_point, lt_point, degree);
        mRTPoint1 = obtainRoationPoint(central_point, rt_point, degree);
        mRBPoint1 = obtainRoationPoint(central_point, br_point, degree);
        mLBPoint1 = obtainRoationPoint(central_point, lb_point, degree);
        // Unrotated corners begin half a control drawable in from the view's edge.
        mLTPoint = new android.graphics.Point(mDrawableWidth / 2, mDrawableWidth / 2);
        mRTPoint = new android.graphics.Point(mDrawableWidth / 2 + right, mDrawableWidth / 2);
        mRBPoint = new android.graphics.Point(mDrawableWidth / 2 + right, mDrawableWidth / 2
                + bottom);
        mLBPoint = new android.graphics.Point(mDrawableWidth / 2, mDrawableWidth / 2 + bottom);

        List<PointF> mPoints = new ArrayList<PointF>();
        mPoints.add(new PointF(mLTPoint));
        mPoints.add(new PointF(mRTPoint));
        mPoints.add(new PointF(mRBPoint));
        mPoints.add(new PointF(mLBPoint));

        int maxCoordinateX = getMaxValue(mLTPoint.x, mRTPoint.x, mRBPoint.x, mLBPoint.x);
        int minCoordinateX = getMinValue(mLTPoint.x, mRTPoint.x, mRBPoint.x, mLBPoint.x);
        mViewWidth = maxCoordinateX - minCoordinateX;

        int maxCoordinateY = getMaxValue(mLTPoint.y, mRTPoint.y, mRBPoint.y, mLBPoint.y);
        int minCoordinateY = getMinValue(mLTPoint.y, mRTPoint.y, mRBPoint.y, mLBPoint.y);
        mViewHeight = maxCoordinateY - minCoordinateY;

        android.graphics.Point mViewMidPoint = new android.graphics.Point((maxCoordinateX + minCoordinateX) / 2, (maxCoordinateY + minCoordinateY) / 2);
        // With right 406 and a 40 px drawable, the corners span x 20 to 426, so width is 406,
        // midpoint 223 and offsetX -20. Adding half the drawable then cancels this, and the
        // corners stay at x 20 and 426.
        offsetX = mViewWidth / 2 - mViewMidPoint.x;
        offsetY = mViewHeight / 2 - mViewMidPoint.y;

        int halfDrawableWidth = mDrawableWidth / 2;
        int halfDrawableHeight = mDrawableHeight / 2;
        mLTPoint.x += offsetX + halfDrawableWidth;
        mRTPoint.x += offsetX + halfDrawableWidth;
        mRBPoint.x += offsetX + halfDrawableWidth;
        mLBPoint.x += offsetX + halfDrawableWidth;
        mLTPoint1.x += offsetX + halfDrawableWidth;
        mRTPoint1.x += offsetX + halfDrawableWidth;
        mRBPoint1.x += offsetX + halfDrawableWidth;
        mLBPoint1.x += offsetX + halfDrawableWidth;

        mLTPoint.y += offsetY + halfDrawableHeight;
        mRTPoint.y += offsetY + halfDrawableHeight;
        mRBPoint.y += offsetY + halfDrawableHeight;
        mLBPoint.y += offsetY + halfDrawableHeight;
        mLTPoint1.y += offsetY + halfDrawableHeight;
        mRTPoint1.y += offsetY + halfDrawableHeight;
        mRBPoint1.y += offsetY + halfDrawableHeight;
        mLBPoint1.y += offsetY + halfDrawableHeight;

        // The button points are the unrotated corners, which fits touch coordinates already mapped
        // into the rotated view's own space.
        mControlPoint = LocationToPoint(controlLocation);
        mDelPoint = LocationToPoint(deleteLocation);
        mFanPoint = LocationToPoint(fanLocation);
        mEditPoint = LocationToPoint(editLocation);
    }

    private android.graphics.Point LocationToPoint(int location) {
        android.graphics.Point result;

        switch (location) {
            case LEFT_TOP:
                result = mLTPoint;
                break;
            case RIGHT_TOP:
                result = mRTPoint;
                break;
            case RIGHT_BOTTOM:
                result = mRBPoint;
                break;
            case LEFT_BOTTOM:
                result = mLBPoint;
                break;

            default:
                result = mLTPoint;
        }
        return result;
    }

    /**
     * Sorts a list backed by the argument array and returns its last element; it needs at least
     * one value.
     */
    public int getMaxValue(Integer... i) {
        List<Integer> max = Arrays.asList(i);
        Collections.sort(max);
        return max.get(max.size() - 1);
    }

    public String getFanStatus() {
        return mFanStatus;
    }

    public void setFanStatus(String fanStatus) {
        this.mFanStatus = fanStatus;
    }

    /**
     * Same as getMaxValue but returns the first element after sorting.
     */
    public int getMinValue(Integer... i) {
        List<Integer> min = Arrays.asList(i);
        Collections.sort(min);
        return min.get(0);
    }

    /**
     * Rotates a point around a center by a number of degrees; with y pointing down, positive
     * degrees turn clockwise on screen. For example, (10,0) around (0,0) by 90 gives (0,10).
     */
    public static android.graphics.Point obtainRoationPoint(android.graphics.Point centralPoint,
                                                            android.graphics.Point oringinPoint, float rotationDegree) {
        android.graphics.Point disPoint = new android.graphics.Point(); // 源点到中心点的Dis
        disPoint.x = oringinPoint.x - centralPoint.x;
        disPoint.y = oringinPoint.y - centralPoint.y;

        double originDegree = 0;
        android.graphics.Point resultPoint = new android.graphics.Point();
        double distance = Math.sqrt(disPoint.x * disPoint.x + disPoint.y
                * disPoint.y);
        // A point on the center returns the center object itself, not a copy, so changing the
        // result changes the center.
        if (disPoint.x == 0 && disPoint.y == 0) {
            resultPoint = centralPoint;
            return resultPoint;
        } else if (disPoint.x >= 0 && disPoint.y >= 0) {
            originDegree = Math.asin(disPoint.y / distance);
        } else if (disPoint.x < 0 && disPoint.y >= 0) {
            originDegree = Math.PI / 2
                    + Math.asin(Math.abs(disPoint.x) / distance);
        } else if (disPoint.x < 0 && disPoint.y < 0) {
            originDegree = Math.PI + Math.asin(Math.abs(disPoint.y) / distance);
        } else if (disPoint.x >= 0 && disPoint.y < 0) {
            originDegree = 3 * Math.PI / 2
                    + Math.asin(disPoint.x / distance);
        }
        originDegree = radianToDegree(originDegree);
        double resultDegree = originDegree + rotationDegree;
        double resultRadian = degreeToRadian(resultDegree);

        // The result is rounded to whole pixels, so repeated rotations can drift by a pixel.
        resultPoint.x = (int) Math.round(distance * Math.cos(resultRadian));
        resultPoint.y = (int) Math.round(distance * Math.sin(resultRadian));

        resultPoint.x += centralPoint.x;
        resultPoint.y += centralPoint.y;

        return resultPoint;
    }

    public static double radianToDegree(double radian) {
        return radian * 180D / Math.PI;
    }

    public static double degreeToRadian(double degree) {
        return degree * Math.PI / 180D;
    }

    /**
     * 判断点所在的功能区域
     */
    private int JudgeStatus(float x, float y) {
        PointF touchPointF = new PointF(x, y);
        PointF controlPointF = new PointF(mControlPoint);
        PointF delPointF = new PointF(mDelPoint);
        PointF fanPointF = new PointF(mFanPoint);
        PointF editPointF = new PointF(mEditPoint);
        float disToControl = distance4PointF(touchPointF, controlPointF);
        float disToDel = distance4PointF(touchPointF, delPointF);
        float disToFan = distance4PointF(touchPointF, fanPointF);
        float disToEdit = distance4PointF(touchPointF, editPointF);
        // Tests the zones in order and the first hit wins: rotate uses the full smaller drawable
        // side as its radius, the others half the delete drawable. With 40 px drawables the radii
        // are 40 and 20, so where zones overlap, rotate takes the touch.
        return disToControl < Math.min(mDrawableWidth, mDrawableHeight) ? STATUS_ROTATE_ZOOM
                : disToDel < Math.min(mDelDrawableWidth / 2,
                mDelDrawableHeight / 2) ? STATUS_DELETE
                : disToFan < Math.min(mDelDrawableWidth / 2,
                mDelDrawableHeight / 2) ? STATUS_FAN
                : disToEdit < Math.min(mDelDrawableWidth / 2,
                mDelDrawableHeight / 2) ? STATUS_EDIT : STATUS_DRAG;
    }

    public float getImageDegree() {
        return mDegree;
    }

    /**
     * Center as a fraction of the parent width; getImageY also divides by the width, matching how
     * the constructor reads positions.
     */
    public float getImageX() {
        return mCenterPoint.x / mParentWidth;
    }

    public float getImageY() {
        return mCenterPoint.y / mParentWidth;
    }

    /**
     * The inverse of the constructor's scaling: 400 px in a 1000 px parent returns 0.4.
     */
    public float getImageWidth() {
        return (float) mWidth / mParentWidth;
    }

    public float getImageHeight() {
        return (float) mHeight / mParentWidth;
    }

    public String getContent() {
        return mContent;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getOriginImagePath() {
        return mOriginImagePath;
    }

    public void setOriginImagePath(final String mOriginImagePath) {
        this.mOriginImagePath = mOriginImagePath;
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    public float getImageScale() {
        return mScale;
    }

    public int getFontSize() {
        return textSize;
    }

    public String getFontType() {
        return textFont;
    }

    public int getFontColor() {
        return textColor;
    }

    public String getViewType() {
        return mViewType;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getShape() {
        return shape;
    }

    /**
     * Only stores the value; the view changes size at the next transformDraw.
     */
    public void setImageScale(float scale) {
        this.mScale = scale;
    }

    public Drawable getControlDrawable() {
        return controlDrawable;
    }

    /**
     * Updates sizes, hit zones and frame points from the new drawable; the button backgrounds keep
     * their own images.
     */
    public void setControlDrawable(Drawable drawable) {
        this.controlDrawable = drawable;
        mDrawableWidth = drawable.getIntrinsicWidth();
        mDrawableHeight = drawable.getIntrinsicHeight();
        transformDraw();
    }

    public void setDelDrawable(Drawable mDelDrawable) {
        this.deleteDrawable = mDelDrawable;
        mDelDrawableWidth = mDelDrawable.getIntrinsicWidth();
        mDelDrawableHeight = mDelDrawable.getIntrinsicHeight();
        transformDraw();
    }

    /**
     * Only stores the value, with no relayout, as does setImageHeight.
     */
    public void setImageWidth(int width) {
        this.mWidth = width;
    }

    public void setImageHeight(int height) {
        this.mHeight = height;
    }

    public int getFramePadding() {
        return framePadding;
    }

    public void setFramePadding(int padding) {
        if (framePadding != padding) {
            // Stores pixels, so 2 dp at density 3 becomes 6 px, then recomputes the frame.
            framePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, metrics);
            transformDraw();
        }
    }

    public int getFrameColor() {
        return frameColor;
    }

    public void setFrameColor(int color) {
        if (frameColor != color) {
            // Only the frame paint changes, so a redraw is enough and no relayout is needed.
            frameColor = color;
            mPaint.setColor(color);
            invalidate();
        }
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int width) {
        if (frameWidth != width) {
            frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
            mPaint.setStrokeWidth(width);
            invalidate();
        }
    }

    public void setControlLocation(int controlLocation) {
        if (this.controlLocation != controlLocation) {
            // Recomputing the points moves the rotate hit zone to the new corner.
            this.controlLocation = controlLocation;
            transformDraw();
        }
    }

    public int getControlLocation() {
        return controlLocation;
    }

    /**
     * Resets width to its type's default and scale to 1, then sizes height from the loaded image's
     * aspect ratio while keeping the current center. A failed load with no error drawable leaves
     * the layout as it was.
     */
    public void setImageSrc(String src) {
        this.mImagePath = src;
        this.mWidth = mDefaultPicWidth;
        this.mScale = 1.0f;
        ImageUtils.showSimpleTarget(mContext, src,
                new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {

                        mImageParams = new FrameLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT);
                        // For example, width 320 and a 600 x 900 image give ratio about 0.667 and
                        // height 480.
                        float ratio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                        mImageParams.height = (int) (mImageParams.width / ratio);
                        mHeight = mImageParams.height;
                        mParams.height = mHeight + mDelDrawableHeight;
                        mImageView.setLayoutParams(mImageParams);

                        ImageUtils.showVerticalNoRound(mContext, mImagePath, mImageView);
                        mImageParams.gravity = Gravity.CENTER;
                        // Passing the center again makes adjustLayout place the resized box around
                        // the same point.
                        setCenterPoint(new PointF(mCenterPoint.x, mCenterPoint.y));
                        transformDraw();
                        mImageView.setAlpha(alpha);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable err) {
                        if (err != null) {
                            super.onLoadFailed(e, err);
                            mImageParams = new FrameLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT);
                            float ratio = (float) err.getIntrinsicWidth() / err.getIntrinsicHeight();
                            mImageParams.height = (int) (mImageParams.width / ratio);
                            mHeight = mImageParams.height;
                            mParams.height = mHeight + mDelDrawableHeight;

                            mImageView.setLayoutParams(mImageParams);
                            mImageView.setImageDrawable(err);
                            mImageParams.gravity = Gravity.CENTER;
                            setCenterPoint(new PointF(mCenterPoint.x, mCenterPoint.y));

                            removeView(mImageView);
                            addView(mImageView, mImageParams);
                            transformDraw();
                            mImageView.setAlpha(alpha);
                        }
                    }
                });
    }

    public PointF getCenterPoint() {
        return mCenterPoint;
    }

    /**
     * Keeps the given object rather than a copy, so later drags change the caller's PointF too.
     */
    public void setCenterPoint(PointF mCenterPoint) {
        this.mCenterPoint = mCenterPoint;
        adjustLayout();
    }

    /**
     * Applies the scaled size to both sets of params, like transformDraw, without recomputing
     * points or redrawing; the null checks let it run before the image view is built.
     */
    public void setViewHeight() {
        int bitmapWidth = (int) (mWidth * mScale);
        int bitmapHeight = (int) (mHeight * mScale);
        if (mParams != null) {
            mParams.width = mDelDrawableWidth + bitmapWidth;
            mParams.height = mDelDrawableHeight + bitmapHeight;
        }
        if (mImageParams != null) {
            mImageParams.width = bitmapWidth;
            mImageParams.height = bitmapHeight;
        }
    }

    @Override
    public boolean isEditable() {
        return isEditable;
    }

    public int getDuration() {
        // Reads the file as a Movie and returns its length in milliseconds.
        Movie movie = Movie.decodeFile(mImagePath);
        return movie.duration();
    }

    @Override
    public void setEditable(boolean isEditable) {
        // Shows or hides the buttons, the hint text and the border background together.
        this.isEditable = isEditable;
        if (!this.isEditable) {
            if (mDeleteTip != null) {
                mDeleteTip.setVisibility(View.GONE);
            }

            if (mDragTip != null) {
                mDragTip.setVisibility(View.GONE);
            }

            if (mFanTip != null) {
                mFanTip.setVisibility(View.GONE);
            }

            if (mEditTip != null) {
                mEditTip.setVisibility(View.GONE);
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

            if (mFanTip != null) {
                mFanTip.setVisibility(View.VISIBLE);
            }

            if (mEditTip != null) {
                // 目前没有编辑
            }

            if (mTipTextView != null) {
                mTipTextView.setVisibility(View.VISIBLE);
            }
            setBackground(getResources().getDrawable(R.drawable.text_bg_border));
        }
        invalidate();
    }

    /**
     * 通过点计算判断点是否在多边形内
     */
    public boolean contains(float x, float y) {
        // The rotated corners are offset by the view's position, so x and y are in parent
        // coordinates; on a hit the listener is told this item was touched.
        ArrayList<PointF> mPoints = new ArrayList<PointF>();
        mPoints.add(new PointF(getX() + mLTPoint1.x, getY() + mLTPoint1.y));
        mPoints.add(new PointF(getX() + mRTPoint1.x, getY() + mRTPoint1.y));
        mPoints.add(new PointF(getX() + mRBPoint1.x, getY() + mRBPoint1.y));
        mPoints.add(new PointF(getX() + mLBPoint1.x, getY() + mLBPoint1.y));

        Lasso lasso = new Lasso(mPoints);

        boolean result = lasso.contains(x, y);
        if (result) {
            mOnDiaryItemViewEventListener.onDragViewListener(view);
        }
        return result;
    }

    public boolean containInner(float x, float y) {
        boolean result = false;
        // Same polygon test in the view's own coordinates; any error is printed and counts as a
        // miss.
        ArrayList<PointF> mPoints = new ArrayList<PointF>();
        try {
            mPoints.add(new PointF(mLTPoint1.x, mLTPoint1.y));
            mPoints.add(new PointF(mRTPoint1.x, mRTPoint1.y));
            mPoints.add(new PointF(mRBPoint1.x, mRBPoint1.y));
            mPoints.add(new PointF(mLBPoint1.x, mLBPoint1.y));
            Lasso lasso = new Lasso(mPoints);
            result = lasso.contains(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result) {
            mOnDiaryItemViewEventListener.onDragViewListener(view);
        }
        return result;
    }

    /**
     * Always tests the right-bottom corner, in parent coordinates, with a radius of half the
     * delete drawable's width.
     */
    public boolean containsRotatePoint(float x, float y) {
        PointF touchPointF = new PointF(x, y);
        PointF controlPointF = new PointF(getX() + mRBPoint.x, getY() +
                mRBPoint.y);
        float disToControl = distance4PointF(touchPointF, controlPointF);

        boolean result = disToControl <= mDelDrawableWidth / 2;
        if (result) {
            mOnDiaryItemViewEventListener.onDragViewListener(view);
        }
        return result;
    }

    @SuppressLint("HandlerLeak")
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
            }
        }
    };

    public void diaryItemViewChangeListener() {
        if (mOnDiaryItemViewEventListener != null) {
            mOnDiaryItemViewEventListener.onDragChangeListener();
        }
    }

    public void onDiaryViewListener(View view) {
        if (mOnDiaryItemViewEventListener != null) {
            mOnDiaryItemViewEventListener.onDragViewListener(view);
        }
    }

    public void onAttachToViewListener(View view) {
        if (mOnDiaryItemViewEventListener != null) {

            mOnDiaryItemViewEventListener.onAttachToView(view);
        }
    }

    /**
     * 处理两个手指的touch事件
     */
    private class SimpleScaleListenerImpl extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Setting this flag makes onTouchEvent skip single-finger handling until the final
            // ACTION_UP.
            mIsTwoTouch = true;
            // The factor applies on top of the current scale, so two steps of 1.05 from 1.0 give
            // 1.1025, and 9.8 times 1.05 is clamped to 10.
            mScale = mScale * detector.getScaleFactor();
            mScale = Math.max(MIN_SCALE, Math.min(mScale, MAX_SCALE));
            transformDraw();
            adjustLayout();
            return true;
        }
    }

    private float distance4PointF(PointF pf1, PointF pf2) {
        float disX = pf2.x - pf1.x;
        float disY = pf2.y - pf1.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    public static class NotSupportedException extends RuntimeException {

        private static final long serialVersionUID = 1674773263868453754L;

        public NotSupportedException() {
            super();
        }

        public NotSupportedException(String detailMessage) {
            super(detailMessage);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new attach runs initData again; the image view and buttons are kept because they are
        // built only when null, but the paint, layout params and scale detector are created anew.
        if (type == 2 || type == 5) {
            initData();
        }
    }

}
