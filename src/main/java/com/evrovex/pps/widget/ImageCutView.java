/*
 * Draws a movable, resizable crop frame over the screen and reports which part of an underlying
 * image it covers. On ACTION_DOWN, JudgeStatus picks a mode from the touch point: the corner
 * handle zooms, the bottom or right edge handle stretches one axis, and a touch inside the frame
 * drags it. Each ACTION_MOVE then updates mViewWidth, mViewHeight and mCenterPoint, moves the
 * corner points and redraws. computeRect rebuilds the corners from the centre and size, and
 * drawing, hit-testing and the crop getters all read them, so setCenterPoint, setImageArea or
 * setCropView must run before the first draw.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.Lasso;

import java.util.ArrayList;

public class ImageCutView extends View {

    private Context mContext;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mViewWidth;
    private int mViewHeight;

    /**
     * Stroke paint used only for the frame outline in onDraw; the bitmap passes use a separate
     * local Paint.
     */
    private Paint mPaint;
    private Bitmap mSrcRect;     // 背景阴影源
    private Bitmap mDstSharpe;   // 切割源
    private Drawable cbDrawable; // 边缘拉伸图片
    private int mCBDrawableWidth;
    private int mCBDrawableHeight;
    private Drawable controlDrawable; // 角落拉伸图片
    private int mDrawableWidth;
    private int mDrawableHeight;
    private Path mPath = new Path();

    /**
     * Screen-space bounds of the image under the frame, stored by setImageArea; the crop getters
     * dereference it, so it must be set before they are called.
     */
    private Rect mImageArea;
    private CropView mCropView;

    // 四个角+四边边界中
    private Point mLTPoint;
    private Point mRTPoint;
    private Point mRBPoint;
    private Point mLBPoint;
    /**
     * Midpoint of the bottom edge, where the bottom stretch handle is drawn and hit-tested.
     */
    private Point mCBPoint;
    /**
     * Midpoint of the right edge, where the right stretch handle is drawn and hit-tested.
     */
    private Point mCRPoint;

    // 控制点
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int RIGHT_BOTTOM = 2;
    public static final int LEFT_BOTTOM = 3;
    /**
     * After computeRect or a stretch this is the very Point instance of the chosen corner, not a
     * copy, because LocationToPoint returns the field itself.
     */
    private Point mControlPoint = new Point();
    public static final int DEFAULT_CONTROL_LOCATION = RIGHT_BOTTOM;
    private int controlLocation = DEFAULT_CONTROL_LOCATION;
    /**
     * Last touch position; each move applies the delta from it and then overwrites it, so deltas
     * never accumulate twice.
     */
    private PointF mPreMovePointF;
    private PointF mCurMovePointF;
    /**
     * Frame centre in screen pixels; computeRect places the corners at half the width and height
     * on either side of it.
     */
    private PointF mCenterPoint;

    public static final int STATUS_NONE = -1;
    public static final int STATUS_INIT = 0;
    public static final int STATUS_DRAG = 1;
    public static final int STATUS_ROTATE_ZOOM = 2;
    public static final int STATUS_BOTTOM_STRETCH = 3;
    public static final int STATUS_RIGHT_STRETCH = 4;
    /**
     * Mode chosen on ACTION_DOWN; ACTION_UP resets it to STATUS_INIT, which no move branch
     * handles, so stray moves after release change nothing.
     */
    private int mStatus = STATUS_INIT;

    /**
     * Bounds applied to each zoom step's scale factor in onTouchEvent.
     */
    public static float MAX_SCALE = 10f;
    public static float MIN_SCALE = 0.3f;

    public ImageCutView(Context context) {
        this(context, null);
        mContext = context;
    }

    public ImageCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreMovePointF = new PointF();
        mCurMovePointF = new PointF();
        mCenterPoint = new PointF();
        mContext = context;
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);

        if (controlDrawable == null) {
            controlDrawable = getContext().getResources().getDrawable(R.mipmap.ic_f_rotate_normal);
        }

        // 垂直图
        if (cbDrawable == null) {
            cbDrawable = getContext().getResources().getDrawable(R.drawable.stretch_cut_bg);
        }

        mDrawableWidth = controlDrawable.getIntrinsicWidth();
        mDrawableHeight = controlDrawable.getIntrinsicHeight();
        mCBDrawableWidth = cbDrawable.getIntrinsicWidth();
        mCBDrawableHeight = cbDrawable.getIntrinsicHeight();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);

        if (mScreenWidth == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
            // The frame starts at two thirds of the screen width with a 1:1 ratio; for a
            // 1080-pixel-wide screen that gives 720 by 720.
            setCutViewSize(1.0f);
        }

        mCropView = new CropView(mContext);
        // The size is passed on here because the crop bitmap drawn in onDraw is produced from
        // mCropView.
        mCropView.setView(mViewWidth, mViewHeight);
    }

    /**
     * 按照屏幕的宽度获取相应的宽高比例裁剪区域
     * 
     * @param ratio 宽高比
     */
    protected void setCutViewSize(float ratio) {
        // Integer arithmetic: 1080 * 2 / 3 gives 720, and a ratio of 0.75 then gives a height of
        // 960.
        mViewWidth = mScreenWidth * 2 / 3;
        mViewHeight = (int) (mViewWidth / ratio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fully opaque black bitmap the size of the screen, used below as the shade source.
        mSrcRect = makeSrcRect();
        mDstSharpe = BitmapUtils.convertViewToBitmap(mCropView);

        Paint paint = new Paint();
        paint.setFilterBitmap(false);

        // 需要处理的原图
        canvas.saveLayer(0, 0, mScreenWidth, mScreenHeight, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        if (mDstSharpe != null) {
            // The crop shape is drawn first so the SRC_OUT shade that follows is cut away wherever
            // this bitmap is opaque.
            canvas.drawBitmap(mDstSharpe, mLTPoint.x, mLTPoint.y, paint);
        }

        // 背景阴影
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setAlpha(160);
        canvas.drawBitmap(mSrcRect, 0, 0, paint);
        paint.setXfermode(null);

        // 画边框
        canvas.saveLayer(0, 0, mScreenWidth, mScreenHeight, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        paint.setAlpha(255);
        mPath.reset();
        mPath.moveTo(mLTPoint.x, mLTPoint.y);
        mPath.lineTo(mRTPoint.x, mRTPoint.y);
        mPath.lineTo(mRBPoint.x, mRBPoint.y);
        mPath.lineTo(mLBPoint.x, mLBPoint.y);
        mPath.lineTo(mLTPoint.x, mLTPoint.y);
        canvas.drawPath(mPath, mPaint);

        // The corner handle icon is centred on mControlPoint.
        controlDrawable.setBounds(mControlPoint.x - mDrawableWidth / 2, mControlPoint.y - mDrawableHeight / 2,
                mControlPoint.x + mDrawableWidth / 2, mControlPoint.y + mDrawableHeight / 2);
        controlDrawable.draw(canvas);

        // 垂直图
        cbDrawable.setBounds(mCBPoint.x - mCBDrawableWidth / 2, mCBPoint.y - mCBDrawableHeight / 2, mCBPoint.x
                + mCBDrawableWidth / 2, mCBPoint.y + mCBDrawableHeight / 2);
        cbDrawable.draw(canvas);

        // 水平图
        cbDrawable.setBounds(mCRPoint.x - mCBDrawableHeight / 2, mCRPoint.y - mCBDrawableWidth / 2, mCRPoint.x
                + mCBDrawableHeight / 2, mCRPoint.y + mCBDrawableWidth / 2);
        cbDrawable.draw(canvas);
    }

    /**
     * 获取切割框
     *
     * @return View
     */
    public View getview() {
        return mCropView;
    }

    /**
     * 设置裁剪框的内容
     *
     * @param resource 图片
     */
    public void setCropView(int resource) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resource);
        // The frame takes the image's aspect ratio; decodeResource must succeed, as the result is
        // dereferenced at once.
        setCutViewSize(bmp.getWidth() * 1f / bmp.getHeight());
        // Corners are rebuilt around the current centre because the size just changed.
        computeRect((int) mCenterPoint.x - mViewWidth / 2, (int) mCenterPoint.y - mViewHeight / 2,
                (int) mCenterPoint.x + mViewWidth / 2, (int) mCenterPoint.y + mViewHeight / 2);
        mCropView.setImage(resource, mViewWidth);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true below consumes every event, which keeps the move and up events coming
        // after a down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStatus = JudgeStatus(event.getX(), event.getY());
                mPreMovePointF.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                mCurMovePointF.set(event.getX(), event.getY());
                if (mStatus == STATUS_ROTATE_ZOOM) {
                    int halfBitmapWidth = mViewWidth / 2;
                    int halfBitmapHeight = mViewHeight / 2;
                    // Half the frame diagonal, the distance from centre to corner; for 720 by 540
                    // it is 450.
                    float bitmapToCenterDistance = (float) Math.sqrt(halfBitmapWidth * halfBitmapWidth + halfBitmapHeight
                            * halfBitmapHeight);
                    float moveToCenterDistance = distance4PointF(mCenterPoint, mCurMovePointF);
                    // The scale is the touch distance over the current half-diagonal: a touch 900
                    // away from a 450 half-diagonal gives 2, so 720 by 540 becomes 1440 by 1080.
                    // On the next move at the same spot the half-diagonal is 900 and the scale is
                    // 1.
                    float calculateScale = moveToCenterDistance / bitmapToCenterDistance;
                    if (calculateScale <= MIN_SCALE) {
                        calculateScale = MIN_SCALE;
                    } else if (calculateScale >= MAX_SCALE) {
                        calculateScale = MAX_SCALE;
                    }
                    int dstWidth = (int) (mViewWidth * calculateScale);
                    int dstHeight = (int) (mViewHeight * calculateScale);
                    // A size that truncates to zero or below is rejected and the frame keeps its
                    // previous size.
                    if (dstWidth > 0 && dstHeight > 0) {
                        mViewWidth = dstWidth;
                        mViewHeight = dstHeight;
                        mCropView.setParams(calculateScale);
                        transformDraw();
                    }
                } else if (mStatus == STATUS_DRAG) {
                    // Dragging only moves the centre; transformDraw rebuilds all corners from it.
                    mCenterPoint.x += mCurMovePointF.x - mPreMovePointF.x;
                    mCenterPoint.y += mCurMovePointF.y - mPreMovePointF.y;
                    transformDraw();
                } else if (mStatus == STATUS_BOTTOM_STRETCH) {
                    // Bottom stretch grows the height by the vertical finger delta; the top edge
                    // stays fixed because stretchBottom shifts only the bottom points and half the
                    // delta onto the centre.
                    int addHeight = (int) (mCurMovePointF.y - mPreMovePointF.y);
                    int dstHeight = mViewHeight + addHeight;
                    if (dstHeight > 0) {
                        mViewHeight = dstHeight;
                        mCropView.setView(mViewWidth, mViewHeight);
                        stretchBottom(addHeight);
                    }
                } else if (mStatus == STATUS_RIGHT_STRETCH) {
                    int addWidth = (int) (mCurMovePointF.x - mPreMovePointF.x);
                    int dstWidth = mViewWidth + addWidth;
                    if (dstWidth > 0) {
                        mViewWidth = dstWidth;
                        mCropView.setView(mViewWidth, mViewHeight);
                        stretchRight(addWidth);
                    }
                }
                mPreMovePointF.set(mCurMovePointF);
                break;
            case MotionEvent.ACTION_UP:
                mStatus = JudgeStatus(event.getX(), event.getY());
                mStatus = STATUS_INIT;
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Stores the image bounds and centres the frame on them.
     */
    public void setImageArea(Rect rect) {
        mImageArea = rect;
        setCenterPoint(new PointF(rect.centerX(), rect.centerY()));
    }

    public void setCenterPoint(PointF centerPoint) {
        // The passed PointF is kept as is, so later drags and stretches change the caller's object
        // too.
        mCenterPoint = centerPoint;
        computeRect((int) centerPoint.x - mViewWidth / 2, (int) centerPoint.y - mViewHeight / 2,
                (int) centerPoint.x + mViewWidth / 2, (int) centerPoint.y + mViewHeight / 2);
    }

    public PointF getCenterPoint() {
        return mCenterPoint;
    }

    /**
     * 获取宽度
     *
     * @return The width of view.
     */
    public int getViewWidth() {
        return mViewWidth;
    }

    /**
     * 获取高度
     *
     * @return The height of view.
     */
    public int getViewHeight() {
        return mViewHeight;
    }

    /**
     * Rebuilds the corners from the current centre and size, then schedules a redraw; used after
     * zoom and drag.
     */
    private void transformDraw() {
        computeRect((int) mCenterPoint.x - mViewWidth / 2, (int) mCenterPoint.y - mViewHeight / 2,
                (int) mCenterPoint.x + mViewWidth / 2, (int) mCenterPoint.y + mViewHeight / 2);
        invalidate();
    }

    /**
     * 横向拉伸
     * 
     * @param dis 拉伸距离
     */
    private void stretchRight(int dis) {
        // Only the right-side points move, and the bottom midpoint and centre move by half, so the
        // left edge stays put; with dis 7 the right edge moves 7 and the centre 3, after integer
        // division.
        mRTPoint.x += dis;
        mRBPoint.x += dis;
        mCBPoint.x += dis / 2;
        mCRPoint.x += dis;
        // Re-read after the move so the handle follows the moved corner.
        mControlPoint = LocationToPoint(controlLocation);
        mCenterPoint.x += dis / 2;
        invalidate();
    }

    /**
     * 纵向拉伸
     * 
     * @param dis 拉伸距离
     */
    private void stretchBottom(int dis) {
        // Mirror of stretchRight on the vertical axis: the bottom points move by dis, the right
        // midpoint and the centre by half of it.
        mRBPoint.y += dis;
        mLBPoint.y += dis;
        mCBPoint.y += dis;
        mCRPoint.y += dis / 2;
        mControlPoint = LocationToPoint(controlLocation);
        mCenterPoint.y += dis / 2;
        invalidate();
    }

    /**
     * 判断拉伸类型
     * 
     * @param touchX x点
     * @param touchY y点
     * @return STATUS_ROTATE_ZOOM STATUS_BOTTOM_STRETCH STATUS_RIGHT_STRETCH
     *         STATUS_DRAG STATUS_NONE
     */
    private int JudgeStatus(float touchX, float touchY) {
        PointF pointF = new PointF(touchX, touchY);
        PointF mControlPointF = new PointF(mControlPoint);
        PointF mCBPointF = new PointF(mCBPoint);
        PointF mCRPointF = new PointF(mCRPoint);
        // Checks run in order (corner handle, bottom handle, right handle, then inside the frame),
        // so where hit areas overlap the earlier one wins. Each handle's hit radius is the smaller
        // side of the corner icon, even for the edge handles.
        float dd = distance4PointF(pointF, mControlPointF);
        float d = distance4PointF(pointF, mCBPointF);
        float dh = distance4PointF(pointF, mCRPointF);
        if (dd < Math.min(mDrawableWidth, mDrawableHeight)) {
            return STATUS_ROTATE_ZOOM;
        } else if (d < Math.min(mDrawableWidth, mDrawableHeight)) {
            return STATUS_BOTTOM_STRETCH;
        } else if (dh < Math.min(mDrawableWidth, mDrawableHeight)) {
            return STATUS_RIGHT_STRETCH;
        } else if (containInner(touchX, touchY)) {
            return STATUS_DRAG;
        }
        return STATUS_NONE;
    }

    public boolean containInner(float x, float y) {
        ArrayList<PointF> mPoints = new ArrayList<PointF>();
        mPoints.add(new PointF(mLTPoint.x, mLTPoint.y));
        mPoints.add(new PointF(mRTPoint.x, mRTPoint.y));
        mPoints.add(new PointF(mRBPoint.x, mRBPoint.y));
        mPoints.add(new PointF(mLBPoint.x, mLBPoint.y));
        // The polygon is built from the four corners in outline order, the same order onDraw
        // strokes them.
        Lasso lasso = new Lasso(mPoints);
        return lasso.contains(x, y);
    }

    /**
     * 两点间距离
     * 
     * @param pf1 第一个点
     * @param pf2 第二个点
     * @return 距离
     */
    private float distance4PointF(PointF pf1, PointF pf2) {
        float disX = pf2.x - pf1.x;
        float disY = pf2.y - pf1.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * 获取裁剪出来的方形在屏幕中的位置
     *
     * @return 方形在屏幕中的位置
     */
    public Rect getCroppedRectOnScreen() {
        // Uses only the top-left and bottom-right corners, which is enough because computeRect
        // keeps the frame axis-aligned.
        Rect cropped = new Rect(mLTPoint.x, mLTPoint.y, mRBPoint.x, mRBPoint.y);
        // Returns null when the frame and the image do not overlap; callers must handle that.
        if (!Rect.intersects(mImageArea, cropped)) {
            return null;
        }
        Region area = new Region(mImageArea);
        Region sp = new Region(cropped);
        // The bounds of the intersected region are the overlap: image (0,200,1080,1640) and frame
        // (180,100,900,640) give (180,200,900,640).
        area.op(sp, Region.Op.INTERSECT);

        return area.getBounds();
    }

    /**
     * 获取裁剪出来的方形在图片里面的位置
     *
     * @return 方形在图片中的位置
     */
    public Rect getCroppedRectInImage() {
        Rect cropped = getCroppedRectOnScreen();
        if (cropped == null) {
            return null;
        }
        // Converts to image coordinates: with the example above and an image top of 200 this gives
        // (180,0,900,440).
        cropped.offset(-mImageArea.left, -mImageArea.top);
        return cropped;
    }

    /**
     * @return 裁剪出来的外形
     */
    public Bitmap getMaskBitmap() {
        Rect cropped = getCroppedRectOnScreen();
        if (cropped == null) {
            return null;
        }
        // Converts to frame-local coordinates so it indexes into the crop bitmap:
        // (180,200,900,640) with top-left (180,100) becomes (0,100,720,540).
        cropped.offset(-mLTPoint.x, -mLTPoint.y);
        if (mDstSharpe == null) {
            // Covers a call made before any draw has produced the crop bitmap.
            mDstSharpe = BitmapUtils.convertViewToBitmap(mCropView);
        }

        return Bitmap.createBitmap(mDstSharpe, cropped.left, cropped.top, cropped.width(), cropped.height());
    }

    private Bitmap makeSrcRect() {
        Bitmap bm = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        canvas.drawRect(new RectF(0, 0, mScreenWidth, mScreenHeight), paint);

        return bm;
    }

    /**
     * Parameters are screen pixels of the top-left and bottom-right corners; edge midpoints use
     * integer division, so LT (180,100) and RB (900,640) give a bottom midpoint of (540,640) and a
     * right midpoint of (900,370).
     */
    private void computeRect(int leftTopX, int leftTopY, int rightBottomX, int rightBottomY) {
        mLTPoint = new Point(leftTopX, leftTopY);
        mRTPoint = new Point(rightBottomX, leftTopY);
        mRBPoint = new Point(rightBottomX, rightBottomY);
        mLBPoint = new Point(leftTopX, rightBottomY);
        mCBPoint = new Point((leftTopX + rightBottomX) / 2, rightBottomY);
        mCRPoint = new Point(rightBottomX, (leftTopY + rightBottomY) / 2);
        mControlPoint = LocationToPoint(controlLocation);
    }

    /**
     * Cases 0 to 3 match LEFT_TOP through LEFT_BOTTOM; any other value falls back to the top-left
     * corner.
     */
    private Point LocationToPoint(int location) {
        Point controlPoint;
        switch (location) {
            case 0:
                controlPoint = mLTPoint;
                break;
            case 1:
                controlPoint = mRTPoint;
                break;
            case 2:
                controlPoint = mRBPoint;
                break;
            case 3:
                controlPoint = mLBPoint;
                break;
            default:
                controlPoint = mLTPoint;
                break;
        }
        return controlPoint;
    }
}
