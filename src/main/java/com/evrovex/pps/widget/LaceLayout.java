/*
 * A FrameLayout that holds lines made of points and draws each one either as a row of sticker
 * bitmaps or as a stroked pen path. A style is chosen with setImagePaint or setLightPen, and
 * setImagePoints commits the current line into mLines and starts a fresh line with the same style.
 * initExtraViews sizes the view from the points' bounding box plus the delete-button and sticker
 * size, adds a top-left delete button, and centres the view via adjustLayout. When the static
 * Constants.LACE_MODE is off, an editable view can be dragged: every stored point moves and the
 * layout is recomputed, while taps near the delete point go to the listener.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.CommonUtils;
import com.evrovex.pps.PPSModule;
import com.evrovex.pps.R;
import com.evrovex.pps.listener.OnDiaryItemViewEventListener;
import com.evrovex.pps.utils.ACache;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.GsonUtil;
import com.evrovex.pps.utils.Lasso;
import com.evrovex.pps.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Touch handling, layout and drawing share these fields: mLines and mCurrentLine hold the content,
 * and mMinPointX/mMinPointY and mSize offset where it is drawn.
 */
public class LaceLayout extends FrameLayout implements DragItemInterface {
    private OnDiaryItemViewEventListener mOnDiaryItemViewEventListener;
    /**
     * mLeft and mTop are subtracted from raw screen coordinates in onTouchEvent; only the
     * four-argument constructor sets them, so they are zero otherwise.
     */
    private int mLeft;
    private int mTop;
    /**
     * Set by setType; 1 shifts the drag points by -mSize/2, and any value other than 2 makes
     * initExtraViews add mSize/2 to every coordinate.
     */
    private int mType;
    private int mHeight;
    private int mWidth;
    private int mDelDrawableWidth;//删除按钮宽度
    private int mDelDrawableHeight;//删除按钮高度
    /**
     * Holds the width of the last scaled sticker loaded in setImagePaint, or the pen width times
     * scale from setLightPen; it is added to the layout width and height.
     */
    private int mSize;//画笔尺寸
    private String mFileName;//下载文件夹的名字
    private Drawable deleteDrawable;

    private FrameLayout.LayoutParams mParams;
    private FrameLayout.LayoutParams mDelParams;
    private ACache mACache;
    /**
     * One tenth of the screen width, e.g. a 1080 px screen gives 108; setLightPen multiplies it by
     * mScale.
     */
    private int mPenWidth = (int)(0.1 * CommonUtils.getScreenWidth(PPSModule.getInstance()));
    private int mStatus = 0;//初始状态
    /**
     * Previous and current raw touch positions; their difference is the drag delta applied on each
     * move event.
     */
    private PointF mPreMovePointF = new PointF();
    private PointF mCurMovePointF = new PointF();

    /**
     * JudgeStatus measures the touch distance to this point to detect a delete tap.
     */
    private android.graphics.Point mDelPoint = new android.graphics.Point();
    /**
     * Smallest x and y among the points from the last initExtraViews call; they are passed to
     * every sticker draw call.
     */
    private float mMinPointX;
    private float mMinPointY;
    //状态标记
    public static final int STATUS_NONE = -1;
    public static final int STATUS_INIT = 0;//初始状态
    public static final int STATUS_DRAG = 1;//拖动状态
    public static final int STATUS_DELETE = 3;//删除状态
    //是否支持加框，默认不支持
    public static final boolean DEFAULT_EDITABLE = false;

    private boolean isEditable = DEFAULT_EDITABLE;

    /**
     * The four corners of the box in view-local coordinates, computed in initExtraViews and tested
     * in containInner.
     */
    private android.graphics.Point mLTPoint1 = new android.graphics.Point();//左上角坐标
    private android.graphics.Point mRTPoint1 = new android.graphics.Point();
    private android.graphics.Point mRBPoint1 = new android.graphics.Point();
    private android.graphics.Point mLBPoint1 = new android.graphics.Point();

    /**
     * Centre of the view in parent coordinates; a drag adds the touch delta to it, and
     * adjustLayout places the view around it.
     */
    private PointF mCenterPoint = new PointF();
    private View mView;
    private boolean mInLaceMode = false;
    private Paint mPaint = new Paint();
    private List<LaceLine> mLines = new ArrayList<>();

    /**
     * Field initializers run after the FrameLayout constructor, so getContext() already returns
     * the context here.
     */
    public LaceLine mCurrentLine = new LaceLine(getContext());//当前的线

    /**
     * Keys join the sticker name and the scale text, e.g. "a" at 0.5 gives "a0.5", so each scale
     * of the same sticker is cached separately.
     */
    private Map<String,Bitmap> mSignBitmap = Collections.synchronizedMap(new HashMap<String, Bitmap>());//图片集合;
    private float mScale = 0.5f;//默认的比例尺
    private int mDelBtnSize;//删除按钮尺寸
    private Button mDeleteTip;//delete按钮
    private Paint mPenPaint = new Paint();//画笔
    private String mDownloadUrl;//佩戴资源下载地址

    /**
     * Sets up a round-capped, anti-aliased stroke paint at mPenWidth; view = this is what the
     * delete and inner-tap callbacks receive.
     */
    public LaceLayout(Context context, AttributeSet attrs, View view, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPenPaint.setStrokeWidth(mPenWidth);//画笔大小
        mPenPaint.setStyle(Paint.Style.STROKE);
        mPenPaint.setStrokeCap(Paint.Cap.ROUND);
        mPenPaint.setDither(true);
        mPenPaint.setAntiAlias(true);
        this.mView = view;
        this.view = this;
        mACache = ACache.get(context);
    }

    public LaceLayout(Context context, View view, AttributeSet attrs) {
        this(context, attrs, view, 0);
    }

    public LaceLayout(Context context, View view, int left, int top) {
        this(context, view, null);
        this.mLeft = left;
        this.mTop = top;
    }

    /**
     * Finished lines are drawn first, then the current one. A line with a pen is drawn as a path;
     * otherwise type 2 is drawn as tape, type 0 as a line, and other types not at all.
     */
    private void drawBitmap(Canvas canvas) {
        if (!mLines.isEmpty()) {
            for (int i = 0; i < mLines.size(); i++) {
                LaceLine items = mLines.get(i);
                if (items.lightPen == null) {
                    if (items.type == 2) {
                        items.drawTape(canvas, mPaint, mSignBitmap, mMinPointX, mMinPointY, mDelDrawableWidth, mSize);
                    } else if (items.type == 0) {
                        items.drawLine(canvas, mPaint, mSignBitmap, mMinPointX, mMinPointY, mDelDrawableWidth, mSize);
                    }
                } else {
                    items.drawPath(canvas, mPenPaint);
                }
            }
        }

        // setCurrentLine leaves the fresh line with null points, so it is skipped until points are
        // set.
        if (mCurrentLine != null && mCurrentLine.getPoints() != null) {
            if (mCurrentLine.lightPen != null){
                mCurrentLine.drawPath(canvas, mPenPaint);
            }else if (mCurrentLine.type == 2) {
                mCurrentLine.drawTape(canvas, mPaint, mSignBitmap, mMinPointX, mMinPointY, mDelDrawableWidth, mSize);
            } else if (mCurrentLine.type == 0) {
                mCurrentLine.drawLine(canvas, mPaint, mSignBitmap, mMinPointX, mMinPointY, mDelDrawableWidth, mSize);
            }
        }
    }

    /**
     * Round-trips the list through Java serialization, so every element and everything it
     * references must be Serializable, or writeObject throws NotSerializableException.
     */
    public List deepCopy(List src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        return (List) in.readObject();
    }

    /**
     * 获取线条数据的JSON
     */
    public String getData() {
        // Serializes the processed copy, so the live lines used for drawing keep their
        // coordinates.
        return GsonUtil.toJson( getLineData());
    }

    /**
     * 获取线条信息
     */
    public List<LaceLine> getLines() {
        return mLines;
    }

    /**
     * 获取线条信息
     */
    public List<LaceLine> getLineData() {
        // Returns null rather than an empty list when there is nothing to return, so callers must
        // check for null.
        if (mLines == null || mLines.isEmpty()) {
            return null;
        }

        List<LaceLine> data = null;
        try {
            // Works on a copy so that handleData can change the points without altering mLines.
            data = deepCopy(mLines);

            if (data == null || data.isEmpty()) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int screenWidth = CommonUtils.getScreenWidth(PPSModule.getInstance());
        // Every point of every non-empty line gets handleData with the screen width; null or empty
        // lines are skipped but stay in the list.
        for (int i = 0; i < data.size(); i++) {
            LaceLine item = data.get(i);
            if (item == null || item.points == null || item.points.isEmpty()) {
                continue;
            }

            int size = item.points.size();
            for (int j = 0; j < size; j++) {
                item.points.get(j).handleData(screenWidth);
            }
        }
        return data;
    }

    public boolean isInLaceMode() {
        return mInLaceMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBitmap(canvas);
    }

    public void setDiaryItemViewListener(OnDiaryItemViewEventListener listener) {
        this.mOnDiaryItemViewEventListener = listener;
    }

    /**
     * Always returns true while LACE_MODE is off, consuming the gesture; while it is on,
     * FrameLayout handles the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = true;
        if (!Constants.LACE_MODE) {
            if (isEditable) {
                // Stops the parent from intercepting, so a scrolling container cannot take over
                // the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isEditable) {
                        // getX/getY are view-local, which suits the delete hit test, but the view
                        // itself moves during a drag, so the deltas use raw screen coordinates.
                        mStatus = JudgeStatus(event.getX(), event.getY());
                        //存下真实的点
                        mPreMovePointF.set(event.getRawX() - mLeft, event.getRawY() - mTop);
                    }
                    view = this;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isEditable) {
                        mCurMovePointF.set(event.getRawX() - mLeft, event.getRawY() - mTop);
                        // E.g. previous (100,200) and current (110,195) move the centre and every
                        // stored point by (10,-5).
                        if (mStatus == STATUS_DRAG) {
                            //移动坐标加上该偏移量
                            mCenterPoint.x += mCurMovePointF.x
                                    - mPreMovePointF.x;
                            mCenterPoint.y += mCurMovePointF.y
                                    - mPreMovePointF.y;

                            // paintPoints holds the shifted points, offset by a further -mSize/2
                            // when mType is 1, and is used only to recompute the bounding box.
                            List<Point> paintPoints = new ArrayList<Point>();
                            for (int i = 0; i < getLines().size(); i++) {
				                for (int j = 0; j < getLines().get(i).getPoints().size(); j++) {
	                                if(mType == 1){
	                                	paintPoints.add(new Point(getLines().get(i).getPoints().get(j).getX() + mCurMovePointF.x -mPreMovePointF.x-mSize/2, getLines().get(i).getPoints().get(j).getY()+mCurMovePointF.y-mPreMovePointF.y-mSize/2));
	                                }else {
	                                	paintPoints.add(new Point(getLines().get(i).getPoints().get(j).getX() + mCurMovePointF.x -mPreMovePointF.x, getLines().get(i).getPoints().get(j).getY()+mCurMovePointF.y-mPreMovePointF.y));
	                                }

	                                // The stored points themselves are shifted so the lines redraw
	                                // at the new place.
	                                getLines().get(i).getPoints().get(j).setX(getLines().get(i).getPoints().get(j).getX()+mCurMovePointF.x-mPreMovePointF.x);
	                                getLines().get(i).getPoints().get(j).setY(getLines().get(i).getPoints().get(j).getY()+mCurMovePointF.y-mPreMovePointF.y);
				                }
                        		
                            }
                            // initExtraViews ends with setCenterPoint on the new box's centre, so
                            // the final position comes from the points, not from the incremented
                            // mCenterPoint.
                            if (!paintPoints.isEmpty()) {
			                		adjustLayout();
			                		initExtraViews(paintPoints);
                            }

                        }
                        //存下这次的真实的点
                        mPreMovePointF.set(mCurMovePointF);
                    }
                    break;

                // A first tap on a view that is not editable makes it editable and notifies the
                // listener, which must be set through setDiaryItemViewListener beforehand.
                case MotionEvent.ACTION_UP:
                    if (isEditable) {
                        mStatus = JudgeStatus(event.getX(), event.getY());
                    } else {
                        isEditable = true;
                        onDiaryViewListener(this);
                        mOnDiaryItemViewEventListener.onDiaryChangeListener();//通知添加新的条目
                    }
                    // A delete status passes this view to the listener; any other status goes back
                    // to STATUS_INIT.
                    if (mStatus == STATUS_DELETE) {
                        mOnDiaryItemViewEventListener.onDiaryDelViewListener(view);
                    } else {
                        mStatus = STATUS_INIT;
                    }
                    break;
            }
        } else {
            flag = super.onTouchEvent(event);
        }
        return flag;
    }

    public void onDiaryViewListener(View view) {
        if (mOnDiaryItemViewEventListener != null) {
            mOnDiaryItemViewEventListener.onDiaryViewListener(view);
        }
    }

    /**
     * Set to this in the constructor and on every down event; it is the view passed to the delete
     * and inner-tap callbacks.
     */
    private View view;

    /**
     * A touch counts as delete when it is closer to mDelPoint than the smaller delete-drawable
     * side. E.g. with a 48x48 drawable, (30,40) is 50 from (0,0), not under 48, so the result is
     * drag.
     */
    private int JudgeStatus(float touchX, float touchY) {
        //开始触碰的点，然后算距离
        PointF touchPoint = new PointF(touchX, touchY);
        //删除按钮的中心点
        PointF deletePointF = new PointF(mDelPoint);
        float distanceToDel = distance4PointF(touchPoint, deletePointF);
        //点击到删除图标内
        if (distanceToDel < Math.min(mDelDrawableWidth, mDelDrawableHeight)) {
            return LaceLayout.STATUS_DELETE;
        }
        //其他都是拖动状态
        return LaceLayout.STATUS_DRAG;
    }

    /*
     * 判断点是否在多边形内部
     * 主要用于判断点是否在一个特定的多边形内部
     */
    public boolean containInner(float x, float y) {
        boolean inner = false;
        ArrayList<PointF> mPoints = new ArrayList<PointF>();
        try {
            mPoints.add(new PointF(mLTPoint1.x, mLTPoint1.y));
            mPoints.add(new PointF(mRTPoint1.x, mRTPoint1.y));
            mPoints.add(new PointF(mRBPoint1.x, mRBPoint1.y));
            mPoints.add(new PointF(mLBPoint1.x, mLBPoint1.y));
            Lasso lasso = new Lasso(mPoints);
            inner = lasso.contains((float) x, (float) y);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inner) {//内部被点击
            mOnDiaryItemViewEventListener.onDiaryViewListener(view);
        }
        return inner;
    }

    private float distance4PointF(PointF pf1, PointF pf2) {
        float disX = pf2.x - pf1.x;
        float disY = pf2.y - pf1.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    @SuppressWarnings("deprecation")
	public void initExtraViews(List<Point> points) {
        List<Float> lstX = new ArrayList<Float>();
        for (Point p : points) {
            if (mType == 2) {
                lstX.add(p.getX());
            } else {
                // mSize / 2 is integer division, so an odd size loses half a pixel.
                lstX.add(p.getX() + mSize / 2);
            }
        }
        float maxPointX = getMaxValue(lstX);
        mMinPointX = getMinValue(lstX);

        List<Float> lstY = new ArrayList<Float>();
        for (Point p : points) {
            if (mType == 2) {
                lstY.add(p.getY());
            } else {
                lstY.add(p.getY() + mSize / 2);
            }
        }
        float maxPointY = getMaxValue(lstY);
        mMinPointY = getMinValue(lstY);

            // The delete drawable is loaded once and reused on later calls.
            if(deleteDrawable == null){
                deleteDrawable = getContext().getResources().getDrawable(R.mipmap.ic_f_delete_normal);
            }
            mDelDrawableWidth = deleteDrawable.getIntrinsicWidth();
            mDelDrawableHeight = deleteDrawable.getIntrinsicHeight();
            mWidth = (int) (maxPointX - mMinPointX);
            mHeight = (int) (maxPointY - mMinPointY);

            //计算四个点
            mLTPoint1.x = mDelDrawableWidth / 2;
            mLTPoint1.y = mDelDrawableWidth / 2;//加上framelayout左上偏移
            // E.g. width 100, drawable 48 and mSize 20 give a right edge of 100+24+20 = 144 inside
            // a view 168 wide.
            mRTPoint1.x = mWidth + mDelDrawableWidth / 2 + mSize;
            mRTPoint1.y = mDelDrawableWidth / 2;
            mLBPoint1.x = mDelDrawableWidth / 2;
            mLBPoint1.y = mHeight + mDelDrawableHeight / 2 + mSize;
            mRBPoint1.x = mWidth + mDelDrawableWidth / 2 + mSize;
            mRBPoint1.y = mHeight + mDelDrawableHeight / 2 + mSize;

            // Width is box + full drawable + mSize, e.g. 100+48+20 = 168; the same formula is
            // repeated in adjustLayout.
            mParams = new FrameLayout.LayoutParams(
                    mWidth + mDelDrawableWidth + mSize, mHeight
                    + mDelDrawableHeight + mSize);
            this.setLayoutParams(mParams);

            if (isEditable) {
                this.setBackgroundResource(R.drawable.text_bg_border);
            } else {
                this.setBackgroundResource(R.color.transparent);
            }
            //删除按钮宽高
            mDelBtnSize = mDelDrawableWidth;

            // The button is created and added once, top-left, non-focusable and non-clickable so
            // touches reach this layout; later calls only toggle its visibility.
            if(mDeleteTip == null){
                mDeleteTip = new Button(getContext());
                mDeleteTip.setBackgroundResource(R.mipmap.ic_f_delete_normal);
                mDeleteTip.setFocusable(false);
                mDeleteTip.setFocusableInTouchMode(false);
                mDeleteTip.setClickable(false);
                mDelParams = new FrameLayout.LayoutParams(mDelBtnSize, mDelBtnSize);
                mDelParams.gravity = Gravity.TOP | Gravity.LEFT;
                addView(mDeleteTip, mDelParams);
                if (!isEditable) {
                    mDeleteTip.setVisibility(View.GONE);
                } else {
                    mDeleteTip.setVisibility(View.VISIBLE);
                }
            }else{
                if (!isEditable) {
                    mDeleteTip.setVisibility(View.GONE);
                } else {
                    mDeleteTip.setVisibility(View.VISIBLE);
                }
            }

        // The centre of the bounding box becomes the view's centre.
        PointF pf = new PointF((mMinPointX + maxPointX) / 2,
                (mMinPointY + maxPointY) / 2);
        //当前画好的线画个圆心点
        setCenterPoint(pf);
    }

    public void setCenterPoint(PointF centerPoint) {
        this.mCenterPoint = centerPoint;
        adjustLayout();
    }

    /**
     * 调整布局
     */
    private void adjustLayout() {
        int w = mWidth + mDelDrawableWidth + mSize;
        int h = mHeight + mDelDrawableHeight + mSize;
        int l = (int) (mCenterPoint.x - (w / 2));
        int t = (int) (mCenterPoint.y - (h / 2));

        // mViewPaddingLeft and mViewPaddingTop end up holding the last applied left and top.
        if (mViewPaddingLeft != l || mViewPaddingTop != t) {
            mViewPaddingLeft = l;
            mViewPaddingTop = t;
        }
        this.layout(l, t, l + w, t + h);
        mParams.setMargins(l, t, 0, 0);
    }

    private int mViewPaddingLeft;
    private int mViewPaddingTop;

    /**
     * Sorts the caller's list in place and throws on an empty list; getMinValue does the same.
     */
    public float getMaxValue(List<Float> array) {
        float maxValue = 0;
        Collections.sort(array);
        maxValue = array.get(array.size() - 1);
        return maxValue;
    }

    public float getMinValue(List<Float> array) {
        float minValue = 0;
        Collections.sort(array);
        minValue = array.get(0);
        return minValue;
    }

    /**
     * Gives the current line its points, builds the pen path when a pen is set, then commits the
     * line through setCurrentLine.
     */
    public void setImagePoints(List<Point> points) {
        mCurrentLine.setPoints(points);
        if (mCurrentLine.lightPen != null) {
        	mCurrentLine.lightPen.linePath2(points, mDelDrawableWidth, mSize);//添笔路径
        }
        setCurrentLine();
    }

    @Override
    public boolean isEditable() {
        return isEditable;
    }

    /**
     * 设置是否显示编辑框
     * @param isEditable 是否显示编辑框
     */
    @Override
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
        if (!this.isEditable) {
            if (mDeleteTip != null) {
                mDeleteTip.setVisibility(View.GONE);
            }
            this.setBackgroundResource(R.color.transparent);
        } else {
            if (mDeleteTip != null) {
                mDeleteTip.setVisibility(View.VISIBLE);
            }
            this.setBackgroundResource(R.drawable.text_bg_border);
        }
    }

    /**
     * 设置当前的线
     */
    public void setCurrentLine() {
    	mLines.add(mCurrentLine);
        LaceLine line = new LaceLine(getContext());
        line.setPoints(null);
        line.setScale(mScale);
        line.type = mCurrentLine.type;
        if (mCurrentLine.lightPen != null) {
            line.lightPen = new PenLine();
            line.lightPen.lightAlpha = mCurrentLine.lightPen.getLightAlpha();
            line.lightPen.lightWidth = mCurrentLine.lightPen.getLightWidth();
            line.lightPen.lightShape = mCurrentLine.lightPen.getLightShape();
            line.lightPen.lightColor = mCurrentLine.lightPen.getLightColor();
        } else {
        	line.setSigns(mCurrentLine.getSigns());
        }

        mCurrentLine = line;
        postInvalidate();
    }

    
    public LaceLine getCurrentLine(){
    	return mCurrentLine;
    }
    
    /**
     * 设置新贴纸
     * @param signs
     */
    public void setImagePaint(List<String> signs) {
    	if(signs == null || signs.size() == 0){
    		throw new IllegalArgumentException("sign can't is null or sign size is 0");
    	}

        mCurrentLine.setSigns(signs);
        mCurrentLine.setScale(mScale);

        Set<String> uniquesigns = new HashSet<String>();
        // The contains check is redundant in effect, since HashSet.add already ignores duplicates.
        for (int i = 0; i < signs.size(); i++) {
            if(!uniquesigns.contains(signs.get(i))){
                uniquesigns.add(signs.get(i));
            }
        }
        mCurrentLine.lightPen = null;//避免新的麻花还保存上一个的笔
        Iterator iter = uniquesigns.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            //拿出缓存中的图片
            Bitmap bitmap = Utils.getLocalBitmap(mACache, mFileName + "/" + key);
            if (bitmap != null) {
                //将拿到的图片缩放
                Bitmap bm = BitmapUtils.scale(bitmap, mScale);

                mSignBitmap.put(key + String.valueOf(mScale), bm);

                mSize = mSignBitmap.get(key + String.valueOf(mScale)).getWidth();
            }
        }
    }

    /**
     * 获取图片资源
     * @param context
     * @param fileName
     * @param signValue
     */
    public static Bitmap getIcon(Context context, String fileName, String signValue) {
        ACache aCache = ACache.get(context);
        return Utils.getLocalBitmap(aCache, fileName + "/" + signValue);
    }

    /**
     * 设置缩放比例
     * @param scale
     */
    public void setScale(double scale) {
        this.mScale = (float) scale;
        mCurrentLine.setScale(mScale);
        if (mCurrentLine.lightPen != null) {
            setLightPen(mCurrentLine.lightPen);
        } else if (mCurrentLine.getSigns() != null && mCurrentLine.getSigns().size() > 0) {
        	setImagePaint(mCurrentLine.getSigns());
        }
    }

    public int getSize() {
        return mSize;
    }

    /**
     * 获取删除按钮大小
     * @return delDrawable大小
     */
    public int getDelDrawableWidth() {
        return mDelDrawableWidth;
    }

    /**
     * mType affects layout offsets, while the line type picks the drawing mode; lines created
     * later by setCurrentLine inherit it.
     */
    public void setType(int type) {
        this.mType = type;
        mCurrentLine.type = type;
    }

    /**
     * 设置文件名字
     * @param name 资源名
     */
    public void setFileName(String name) {
        this.mFileName = name;
    }

    /**
     * 设置下载路径
     * @param downloadUrl 下载路径
     */
    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    /**
     * 下载路径
     */
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    /**
     * Constants.LACE_MODE is static, so this switches touch handling for every LaceLayout, not
     * just this one.
     */
    public void setInLaceMode(boolean in) {
        this.mInLaceMode = in;
        Constants.LACE_MODE = in;
    }

	/**
	 * Only colour and shape are copied from the given pen; alpha is fixed at 0.57. The width is
	 * rounded to one decimal with US symbols so Float.parseFloat always sees a dot, e.g. 108*0.5
	 * gives "54.0". mSize and the stroke width take the truncated integer.
	 */
	public void setLightPen(PenLine mCurrentPen) {
		mCurrentLine.lightPen = new PenLine();
		mCurrentLine.lightPen.setLightColor(mCurrentPen.lightColor);
		mCurrentLine.lightPen.lightAlpha = 0.57f;
		mCurrentLine.lightPen.lightShape = mCurrentPen.lightShape;
        java.text.NumberFormat nf = new java.text.DecimalFormat("0.0", new java.text.DecimalFormatSymbols(java.util.Locale.US));
		mCurrentLine.lightPen.lightWidth = Float.parseFloat(nf.format(mPenWidth*mScale));
        mSize = (int) (mPenWidth*mScale);
        mPenPaint.setStrokeWidth(mSize);
		mCurrentLine.setScale(mScale);
	}

	/**
	 * Returns the live synchronized map; iterating over it requires synchronizing on the map.
	 */
	public Map<String, Bitmap> getSignBitmap() {
		return mSignBitmap;
	}
	
	
}
