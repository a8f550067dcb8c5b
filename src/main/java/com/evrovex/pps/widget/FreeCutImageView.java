/*
 * Lets the user mark part of a pinch-zoomable image and export only that part as a PNG with a
 * transparent surround. A view-sized mask bitmap starts fully red and is shown faintly over the
 * image. Touch points are mapped back through the inverted outer matrix, so enclosing loops and
 * pen strokes clear holes in the mask while erase strokes paint red back. Each finished stroke is
 * kept in a capped history as a path with its mode, and undo and redo replay that history onto the
 * mask. On save, the union of the kept paths' bounds, clamped to the visible image, selects the
 * mask region, and the image is composited through it with SRC_OUT.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.pps.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class FreeCutImageView extends PinchImageView implements ViewTreeObserver.OnGlobalLayoutListener, PinchImageView.OuterMatrixChangedListener {

    /**
     * Opaque red fills every still-covered pixel of the mask; transparent pixels mark what will be
     * cut out.
     */
    private final int MASK_COLOR = Color.parseColor("#FF0000");
    private Paint mMaskPaint;
    private Bitmap mBitmap;
    private Paint mClearPaint;
    private Canvas mCanvas;
    private Rect maskRect;
    private CutListener mCutListener;
    private Path mPath;
    /**
     * init replaces this with the squared touch slop, so it can be compared with the squared
     * distances from pointsDistance without a square root.
     */
    private int MAX_SLOP = 100;
    private static final int MAX_HISTORY_NUM = 100;
    /**
     * Finished strokes, oldest first. mCurNodeIdx points at the newest applied node, so entries
     * after it are redo steps, and -1 means nothing is applied.
     */
    private List<HistoryNode> mHistoryList = new ArrayList<>();
    private int mCurNodeIdx = 0;
    private int mPathWidth = 40;
    private Paint mEncloseBoundPaint;
    private Paint mMaskAlphaPaint;
    public static final int MODE_ENCLOSE = 0;
    public static final int MODE_PEN = 1;
    public static final int MODE_ERASE = 2;
    private Paint mPathPaint;
    /**
     * The image's on-screen rectangle, captured while the outer matrix is identity. It is the
     * source rect of the mask in onDraw and the clamp for the crop region.
     */
    private Rect imageVisibleRect;
    private RectF mImageBound;
    private PointF mFirstPoint;
    private boolean mHadStarted = false;
    private boolean hasMultiFinger = false;
    private int mMoveSlop = 100;
    private RectF unRemovableRect = null;
    /**
     * Inverse of the outer matrix, refreshed in onOuterMatrixChanged. onTouchEvent maps every
     * touch through it, so paths are stored in untransformed coordinates that match the mask
     * bitmap.
     */
    private Matrix invertMatrix = new Matrix();
    private Matrix mOuterMatrix;
    private int mMode;
    /**
     * Last reported zoom, as the ratio of the image's current width to its untransformed width.
     */
    private float mScale = 1;
    private Path mEncloseBoundPath = new Path();
    private Context mContext;
    public FreeCutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public FreeCutImageView(Context context) {
        this(context, null);
        mContext = context;
        init();
    }

    /**
     * Also paints the mask back: the initial fill, clear, undo and erase strokes. setMode and
     * setRevertMode change its style and width.
     */
    private void initMaskPaint() { //填充圈出区域的paint
        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setPathEffect(new CornerPathEffect(mPathWidth));
        mMaskPaint.setStrokeCap(Paint.Cap.ROUND);
        mMaskPaint.setStrokeJoin(Paint.Join.ROUND);
        mMaskPaint.setColor(MASK_COLOR);
    }

    private void initClearPaint() { //清除手指画线的paint
        mClearPaint = new Paint();
        mClearPaint.setAlpha(0);
        // DST_IN with a zero-alpha paint multiplies the mask's alpha by zero wherever the path is
        // drawn, which turns those pixels transparent.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mClearPaint.setPathEffect(new CornerPathEffect(mPathWidth));
        mClearPaint.setAntiAlias(true);
        mClearPaint.setDither(true);
        mClearPaint.setStrokeCap(Paint.Cap.ROUND);
        mClearPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    private void initClearBoundPaint() { //圈出线（虚线）的paint
        mEncloseBoundPaint = new Paint();
        mEncloseBoundPaint.setColor(Color.WHITE);
        mEncloseBoundPaint.setAntiAlias(true);
        mEncloseBoundPaint.setDither(true);
        // A dash of 16 and a gap of 8, repeated, give the dashed preview outline of an enclosing
        // loop.
        float dashIntervals[] = {16, 8, 16, 8};
        mEncloseBoundPaint.setPathEffect(new DashPathEffect(dashIntervals, 1));
        mEncloseBoundPaint.setStyle(Paint.Style.STROKE);
        mEncloseBoundPaint.setStrokeWidth(4);
    }

    private void initMaskAlphaPaint(int alphaValue) {
        mMaskAlphaPaint = new Paint();
        mMaskAlphaPaint.setAlpha(alphaValue);
        mMaskAlphaPaint.setStyle(Paint.Style.FILL);
    }

    private void init() {
        initMaskPaint();
        // Alpha 75 of 255 lets the red mask show at about 29 percent opacity over the image.
        initMaskAlphaPaint(75);
        initClearPaint();
        initClearBoundPaint();
        ViewConfiguration viewConfiguration = ViewConfiguration.get(mContext);
        // For example, a slop of 8 pixels becomes 64. An enclosing stroke starts only once its
        // squared distance from the down point reaches that value.
        MAX_SLOP = viewConfiguration.getScaledTouchSlop();
        MAX_SLOP = MAX_SLOP * MAX_SLOP;
        mMoveSlop = MAX_SLOP;
        // Must run after initClearPaint and initMaskPaint, because setMode points mPathPaint at
        // one of them.
        setMode(MODE_ENCLOSE);
    }

    /**
     * Undoes the node at mCurNodeIdx. A cleared area cannot be restored pixel by pixel, so the
     * node's path is painted red again. Then every earlier node is replayed in order to re-clear
     * whatever it had opened in the overlap. Returns whether another undo is still possible; after
     * the first node is undone the index is -1.
     */
    public boolean revert() {
        boolean isBack = false;
        if (mCurNodeIdx >= 0 && !mHistoryList.isEmpty()) {
            int privMode = mMode;
            //回退到当前步先到第一步，然后恢复每一步
            //先画选中的历史纪录
            HistoryNode curNode = mHistoryList.get(mCurNodeIdx);
            // Erase nodes are not painted over here. Only enclose and pen nodes are re-covered
            // with the mask paint, in setRevertMode's style.
            if (curNode.mMode != MODE_ERASE) {
                setRevertMode(curNode.mMode);
                mCanvas.drawPath(curNode.mPath, mPathPaint);
            }

            //对之前的每一步进行求交操作
            for (int i = 0; i < mCurNodeIdx; ++i) {
                HistoryNode node = mHistoryList.get(i);
                Path path = new Path(node.mPath);
                // On KitKat and later, a copy of the path is intersected with the path itself, and
                // the node is skipped when that leaves an empty path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    path.op(node.mPath, Path.Op.INTERSECT);
                    if (path.isEmpty()) continue;
                }
                setMode(node.mMode);
                mCanvas.drawPath(node.mPath, mPathPaint);
            }
            // Restores the paint for the mode the user was in before the replay.
            setMode(privMode);
            invalidate();
            mCurNodeIdx--;
            // mCutListener must already be set, since it is called here directly.
            mCutListener.onHistoryChange();
            isBack = mCurNodeIdx >= 0;
        }
        return isBack;
    }

    /**
     * Redoes the next node by replaying its path with its own mode onto the mask. From the cleared
     * state (-1) it starts at node 0. Returns true whenever a step was replayed.
     */
    public boolean restore() {
        boolean isNext = false;
        int len = mHistoryList.size();
        if (mCurNodeIdx < len-1) {
            ++mCurNodeIdx;
            if(mCurNodeIdx < 0) mCurNodeIdx = 0;
            HistoryNode node = mHistoryList.get(mCurNodeIdx);
            setMode(node.mMode);
            mCanvas.drawPath(node.mPath, mPathPaint);
            invalidate();
            mCutListener.onHistoryChange();
            isNext = mCurNodeIdx < len;
        }
        return isNext;
    }

    /**
     * Reports whether a redo step exists, using the same test as restore.
     */
    public boolean isRestore()
    {
        boolean isNext = false;
        try {
            int len = mHistoryList.size();
            if (mCurNodeIdx < len-1) {
                isNext = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNext;
    }

    /**
     * Reports whether an undo step exists, using the same test as revert.
     */
    public boolean isRevert()
    {
        boolean isBack = false;
        try {
            if (mCurNodeIdx >= 0 && !mHistoryList.isEmpty()) {
                isBack = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBack;
    }
    //模式切换
    public void setMode(int mode) {
        // ENCLOSE and PEN both draw with the clearing paint, filled or stroked, so they open the
        // mask. ERASE strokes the red mask paint at twice the width to cover it again. The chosen
        // paint object is shared, so the style set here also applies to every later draw with that
        // paint.
        this.mMode = mode;
        switch (mode) {
            case MODE_ENCLOSE:
                mPathPaint = mClearPaint;
                mPathPaint.setStyle(Paint.Style.FILL);
                mPathPaint.setStrokeWidth(mPathWidth);
                break;
            case MODE_PEN:
                mPathPaint = mClearPaint;
                mPathPaint.setStyle(Paint.Style.STROKE);
                mPathPaint.setStrokeWidth(mPathWidth);
                break;
            case MODE_ERASE:
                mPathPaint = mMaskPaint;
                mPathPaint.setStyle(Paint.Style.STROKE);
                mPathPaint.setStrokeWidth(mPathWidth * 2);
                break;
            default:
                break;
        }
    }

    /**
     * Used when undoing a node: the same shapes are drawn with the red mask paint. Enclosed areas
     * are filled and stroked, and pen strokes are 2 pixels wider than when drawn. Any other mode
     * leaves mPathPaint unchanged.
     */
    public void setRevertMode(int mode) {
        this.mMode = mode;
        switch (mode) {
            case MODE_ENCLOSE:
                mPathPaint = mMaskPaint;
                mPathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mPathPaint.setStrokeWidth(mPathWidth);
                break;
            case MODE_PEN:
                mPathPaint = mMaskPaint;
                mPathPaint.setStyle(Paint.Style.STROKE);
                mPathPaint.setStrokeWidth(mPathWidth + 2);
                break;
        }
    }

    /**
     * Covers the whole mask in red again, empties the history and sets the index to -1, so the
     * next stroke starts a fresh list. mCanvas must already exist, so this needs a completed
     * layout.
     */
    public void clear() {
        mHadStarted = false;
        mFirstPoint = null;
        mHistoryList.clear();
        mCurNodeIdx = -1;
        setRevertMode(MODE_ENCLOSE);
        mCanvas.drawRect(maskRect, mPathPaint);
        setMode(MODE_ENCLOSE);
        unRemovableRect = null;
        invalidate();
        mCutListener.onHistoryChange();
    }

    public void setCutListener(CutListener cutListener) {
        mCutListener = cutListener;
    }

    /**
     * Keeps the mask and the touch mapping in step with zoom and pan. mImageBound positions the
     * mask in onDraw, and invertMatrix maps later touches.
     */
    @Override
    public void onOuterMatrixChanged(PinchImageView pinchImageView) {
        //当处于圈出模式下，如果图片发生移动或者放大缩小，圈出线也要做相应的变换
        mImageBound = getImageBound(null);
        mOuterMatrix = getOuterMatrix(null);
        mOuterMatrix.invert(invertMatrix);//外部Matrix的逆操作，当手指点击屏幕时，我们要将屏幕坐标映射为原始未变换的位图坐标

        // For example, a current width of 1500 over a visible width of 1000 gives 1.5, reported as
        // 150. Changes under 0.005 are ignored, and values within 1 percent of 1 snap to exactly
        // 1, reported as 100.
        float scale = mImageBound.width() / imageVisibleRect.width();
        if (Math.abs(scale - mScale) < 0.005) return;
        if (scale >= 0.99 && scale <= 1.01) scale = 1;
        mScale = scale;
        if (mCutListener != null) {
            mCutListener.onScaleChanged((int) (mScale * 100));
        }

    }

    @Override
    public void onGlobalLayout() {
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0) {
            // The mask bitmap and its canvas are rebuilt only when the view size changes. Any
            // drawn cuts are lost then, and the new mask starts fully red.
            if (maskRect == null || maskRect.width() != width || maskRect.height() != height) {
                maskRect = new Rect(0, 0, width, height);
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
                mCanvas.drawRect(maskRect, mMaskPaint);
            }
            // 用于获取控件显示图片的区域大小,同size有可能不同
            // 放大：超出图片区域
            // 缩小：出现白边
            mOuterMatrix = getOuterMatrix(null);
            // The visible image rect is taken only at the identity matrix, so it describes the
            // untransformed layout that stored paths and the mask use.
            if (mOuterMatrix.isIdentity()) {
                mImageBound = getImageBound(null);
                if (imageVisibleRect == null || imageVisibleRect.width() != (int) mImageBound.width() || imageVisibleRect.height() != (int) mImageBound.height()) {
                    imageVisibleRect = new Rect(
                            (int) mImageBound.left,
                            (int) mImageBound.top,
                            (int) mImageBound.right,
                            (int) mImageBound.bottom);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and removing in onDetachedFromWindow keeps the layout and matrix
        // callbacks active only while the view is attached.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        addOuterMatrixChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        removeOuterMatrixChangedListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the imageVisibleRect part of the view-sized mask is drawn, scaled onto the image's
        // current bounds, so the mask follows zoom and pan.
        canvas.drawBitmap(mBitmap, imageVisibleRect, mImageBound, mMaskAlphaPaint);

        //画原始图圈出线
        if (mPath != null && mMode == MODE_ENCLOSE) {

            // Stored points are untransformed, so the preview loop is mapped by the outer matrix
            // into a reused path before it is drawn.
            mPath.transform(mOuterMatrix, mEncloseBoundPath); //如果图片有移动或者缩放变换，圈出线也要做相应的处理
            canvas.drawPath(mEncloseBoundPath, mEncloseBoundPaint);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Once two fingers touch, the gesture goes to the parent for pinching. hasMultiFinger
        // stays set until up or cancel, so the remaining finger's moves do not draw.
        if (ev.getPointerCount() > 1) { //处理多指操作，多指触屏与单指触屏同时只能进行一种
            hasMultiFinger = true;
            return super.onTouchEvent(ev);
        } else if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            // Single-finger down, up and cancel still reach the parent, but moves are kept from
            // it, so drawing does not also pan the image.
            super.onTouchEvent(ev);
        }

        float imageX, imageY;
        float screenX = ev.getX();
        float screenY = ev.getY();

        float[] screenPoint = new float[]{screenX, screenY};
        float[] imagePoint = new float[2];
        // Maps the screen point to untransformed coordinates. At identity it is unchanged; if the
        // outer matrix were a pure 2x scale, a touch at (400, 600) would become (200, 300).
        invertMatrix.mapPoints(imagePoint, screenPoint);
        imageX = imagePoint[0];
        imageY = imagePoint[1];
        switch (ev.getActionMasked()) {

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!hasMultiFinger) { //抬起时多指状态变为单指
                    touchUp(imageX, imageY);
                } else {
                    // A gesture that used more than one finger is discarded instead of being
                    // recorded.
                    mFirstPoint = null;
                }
                hasMultiFinger = false;
                break;
            case MotionEvent.ACTION_DOWN:
                touchDown(imageX, imageY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!hasMultiFinger) {
                    touchMove(imageX, imageY);
                }
                break;
            default:
                break;
        }
        return true;

    }

    private void drawStartPoint() {
        // Each stroke needs a new Path, because the history node keeps the previous Path object
        // itself.
        mPath = new Path();
        mPath.moveTo(mFirstPoint.x, mFirstPoint.y);
    }

    /**
     * Records mPath with the current mode as the newest node, dropping any redo steps beyond
     * mCurNodeIdx first. When the list already holds 100 nodes, the oldest is removed. Unless that
     * node was an erase, its bounds are merged into unRemovableRect so the crop region still
     * includes it.
     */
    private void addNewHistoryNode() {
        int len = mHistoryList.size();
        if (mCurNodeIdx < 0) { //现在的情况为执行了清空和多次undo之后，在进行新的操作
            mHistoryList.clear();
        }
        else if (mCurNodeIdx >= 0 && mCurNodeIdx < len - 1) { //正常情况下，如果执行了undo，在执行新的操作，将mCurNodeIdx之后的操作清除
            mHistoryList = mHistoryList.subList(0, mCurNodeIdx + 1);
        }
        //对于擦除操作，在清除历史时如果不处理，会出现清空之后，擦除莫名出现
        if (mHistoryList.size() >= MAX_HISTORY_NUM) {
            HistoryNode topNode = mHistoryList.get(0);
            if (topNode.mMode != MODE_ERASE) {
                if (unRemovableRect == null) {
                    unRemovableRect = topNode.getBound();
                } else {
                    updatePathRect(unRemovableRect, topNode.mPath);
                }
            }
            mHistoryList.remove(0);
        }

        // The node holds this same Path object, so the closing lines that touchUp adds after this
        // call become part of the stored path.
        mHistoryList.add(new HistoryNode(mPath, mMode));
        mCurNodeIdx = mHistoryList.size() - 1;
        mCutListener.onHistoryChange();
    }

    private void touchDown(float x, float y) {
        //注意此时的x,y不是屏幕坐标，而是原始图像的坐标
        mFirstPoint = new PointF(x, y);
        mHadStarted = false;

    }

    private void touchMove(float x, float y) {
        if (mFirstPoint == null) return;
        //如果是首次画笔（第一笔），还没调用到drawStartPoint，则不能使用mPath，要先弹起mPath，否则会出现一条停在手指滑下位置与第一笔之间的直线
        if (!mHadStarted) {
            if (mMode == MODE_ENCLOSE) {
                // Only enclose mode waits for the slop; pen and erase start on the first move.
                if (pointsDistance(mFirstPoint, (int) x, (int) y) < mMoveSlop)
                    return;
            }
            drawStartPoint();
            mHadStarted = true;
        }
        mPath.lineTo(x, y);
        // Pen and erase strokes change the mask live, redrawing the whole growing path on every
        // move. An enclosing loop is only previewed in onDraw until it closes.
        if (mMode != MODE_ENCLOSE) {
            mCanvas.drawPath(mPath, mPathPaint);
        }
        invalidate();
    }

    private void touchUp(float x, float y) {
        // A tap, or an enclosing drag that never passed the slop, records nothing.
        if (!mHadStarted) return;
        addNewHistoryNode();
        if (mMode != MODE_ENCLOSE) { //不是圈出模式，线条连续，不封闭
            mPath = null;
        } else {
            mPath.lineTo(x, y);
            mPath.lineTo(mFirstPoint.x, mFirstPoint.y); //自动闭合
            // Filled with the clearing paint, the closed loop removes the mask inside it.
            mCanvas.drawPath(mPath, mPathPaint);
            mPath = null;
            invalidate();
        }
    }

    /**
     * Grows cur in place to also cover the path's bounds. For example, cur (10,10,50,50) with a
     * path bound of (40,0,80,30) becomes (10,0,80,50).
     */
    private void updatePathRect(RectF cur, Path path) {
        RectF tmpRect = new RectF();
        path.computeBounds(tmpRect, true);
        cur.left = cur.left < tmpRect.left ? cur.left : tmpRect.left;
        cur.top = cur.top < tmpRect.top ? cur.top : tmpRect.top;
        cur.right = cur.right > tmpRect.right ? cur.right : tmpRect.right;
        cur.bottom = cur.bottom > tmpRect.bottom ? cur.bottom : tmpRect.bottom;
    }

    /**
     * Squared distance on truncated coordinates. For example, (10.7, 3.2) to (13, 7) gives 3*3 +
     * 4*4 = 25.
     */
    private int pointsDistance(PointF p1, int x2, int y2) {
        int xx = (int) p1.x - x2;
        int yy = (int) p1.y - y2;
        return xx * xx + yy * yy;
    }

    /**
     * Returns the union of the bounds of every applied non-erase node plus unRemovableRect, in the
     * same untransformed coordinates as the mask. When nothing has been merged into
     * unRemovableRect, the first node's bounds seed the union.
     */
    private RectF computeCropRegion() {
        RectF cropRegion = new RectF(unRemovableRect);
        if (mHistoryList == null || mHistoryList.size() == 0) return cropRegion;
        int index = 0;
        if (unRemovableRect == null && mCurNodeIdx >= 0) {
            cropRegion = mHistoryList.get(index++).getBound();
        }
        for (int i = index; i <= mCurNodeIdx; ++i) {
            HistoryNode node = mHistoryList.get(i);
            if (node.mMode == MODE_ERASE) continue;
            updatePathRect(cropRegion, node.mPath);
        }
        return cropRegion;
    }

    private Handler mHandler = new Handler();
    /**
     * Posted by saveBitmap. Clamps the region to the visible image and copies that part of the
     * mask. Then it draws the image over the copy with SRC_OUT, so pixels stay only where the mask
     * was cleared and the red parts become transparent.
     */
    private Runnable saveResult = new Runnable() {
        @Override
        public void run() {
            RectF cropRegion = computeCropRegion();
            if (cropRegion == null || cropRegion.width() < 5 || cropRegion.height() < 5) {
                if (mCutListener != null) {
                    mCutListener.onResultSave(null);
                }
                CustomToask.showToast("没有要保存的区域");
                return;
            }
            // For example, a region (-20, 30, 500, 900) with a visible rect (0, 100, 1080, 800)
            // becomes (0, 100, 500, 800).
            cropRegion.left = Math.max(cropRegion.left, imageVisibleRect.left);
            cropRegion.top = Math.max(cropRegion.top, imageVisibleRect.top);
            cropRegion.right = Math.min(cropRegion.right, imageVisibleRect.right);
            cropRegion.bottom = Math.min(cropRegion.bottom, imageVisibleRect.bottom);
            Rect screenCut = new Rect((int) cropRegion.left, (int) cropRegion.top, (int) cropRegion.right, (int) cropRegion.bottom);
            if (screenCut.width() <= 0 || screenCut.height() <= 0) {
                if (mCutListener != null) {
                    mCutListener.onResultSave(null);
                }
                CustomToask.showToast("没有要保存的区域");
                return;
            }

            Rect bitmapRect = new Rect(0, 0, screenCut.width(), screenCut.height());
            Bitmap destBitmap = Bitmap.createBitmap(bitmapRect.width(), bitmapRect.height(), Bitmap.Config.ARGB_8888);
            Canvas destCanvas = new Canvas(destBitmap);
            Paint transferPaint = new Paint();
            transferPaint.setAntiAlias(true);
            transferPaint.setStyle(Paint.Style.STROKE);
            destCanvas.drawBitmap(mBitmap, screenCut, bitmapRect, transferPaint);  //第三个参数表示将截图转到目标位图的大小
            // SRC_OUT keeps the source only where the destination is transparent. Image pixels
            // survive inside the cut, and wherever the copied mask is red the result is cleared.
            transferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

            Drawable curDrawable = getDrawable();
            Bitmap curBitmap = null;
            if (curDrawable instanceof GlideBitmapDrawable || curDrawable instanceof BitmapDrawable) {
                if (curDrawable instanceof GlideBitmapDrawable) {
                    curBitmap = ((GlideBitmapDrawable) curDrawable).getBitmap();
                } else {
                    curBitmap = ((BitmapDrawable) curDrawable).getBitmap();
                }
                // Scales the drawable's bitmap by the inner matrix to its on-screen size. The cut
                // is then shifted by the visible rect's top-left corner into that bitmap's
                // coordinates.
                curBitmap = Bitmap.createBitmap(curBitmap, 0, 0, curBitmap.getWidth(), curBitmap.getHeight(), getInnerMatrix(null), false);
                screenCut.offset(-imageVisibleRect.left, -imageVisibleRect.top); //但是回退到初始状态后，要查找缩放后的图层
            } else {
                // The drawing cache is view-sized, so the cut is used without an offset.
                setDrawingCacheEnabled(true);
                curBitmap = Bitmap.createBitmap(getDrawingCache());
                setDrawingCacheEnabled(false);
            }

            if (curBitmap == null) {
                if (mCutListener != null) {
                    mCutListener.onResultSave(null);
                }
                CustomToask.showToast("获取原始图片失败");
                return;
            }

            destCanvas.drawBitmap(curBitmap, screenCut, bitmapRect, transferPaint);

            destCanvas.save(Canvas.ALL_SAVE_FLAG);
            String name = String.valueOf(System.currentTimeMillis());
            // Saves a PNG named after the current time in milliseconds, passing quality 90 on.
            BitmapUtils.saveBitmap("/sdcard/" + name + ".png", destBitmap, 90);
            CustomToask.showToast("保存完成");
            if (mCutListener != null) {
                mCutListener.onResultSave(destBitmap);
            }
            invalidate();

        }
    };

    /**
     * Calls reset first, then runs the export 100 ms later on this view's handler.
     */
    public void saveBitmap() {
        reset();
        mHandler.postDelayed(saveResult, 100);
    }

    /**
     * Runs the same export as saveResult, but at once after reset, and saves under
     * Constants.PPS_PIC_SAVEPATH. Returns that path, or null when there is no region or no image
     * bitmap.
     */
    public String getBitmapPath() {
        reset();
        RectF cropRegion = computeCropRegion();
        if (cropRegion == null || cropRegion.width() < 5 || cropRegion.height() < 5) {
            if (mCutListener != null) {
                mCutListener.onResultSave(null);
            }
            CustomToask.showToast("没有要保存的区域");
            return null;
        }
        cropRegion.left = Math.max(cropRegion.left, imageVisibleRect.left);
        cropRegion.top = Math.max(cropRegion.top, imageVisibleRect.top);
        cropRegion.right = Math.min(cropRegion.right, imageVisibleRect.right);
        cropRegion.bottom = Math.min(cropRegion.bottom, imageVisibleRect.bottom);
        Rect screenCut = new Rect((int) cropRegion.left, (int) cropRegion.top, (int) cropRegion.right, (int) cropRegion.bottom);
        if (screenCut.width() <= 0 || screenCut.height() <= 0) {
            if (mCutListener != null) {
                mCutListener.onResultSave(null);
            }
            CustomToask.showToast("没有要保存的区域");
            return null;
        }

        Rect bitmapRect = new Rect(0, 0, screenCut.width(), screenCut.height());
        Bitmap destBitmap = Bitmap.createBitmap(bitmapRect.width(), bitmapRect.height(), Bitmap.Config.ARGB_8888);
        Canvas destCanvas = new Canvas(destBitmap);
        Paint transferPaint = new Paint();
        transferPaint.setAntiAlias(true);
        transferPaint.setStyle(Paint.Style.STROKE);
        destCanvas.drawBitmap(mBitmap, screenCut, bitmapRect, transferPaint);  //第三个参数表示将截图转到目标位图的大小
        transferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        Drawable curDrawable = getDrawable();
        Bitmap curBitmap = null;
        if (curDrawable instanceof GlideBitmapDrawable || curDrawable instanceof BitmapDrawable) {
            if (curDrawable instanceof GlideBitmapDrawable) {
                curBitmap = ((GlideBitmapDrawable) curDrawable).getBitmap();
            } else {
                curBitmap = ((BitmapDrawable) curDrawable).getBitmap();
            }
            curBitmap = Bitmap.createBitmap(curBitmap, 0, 0, curBitmap.getWidth(), curBitmap.getHeight(), getInnerMatrix(null), false);
            screenCut.offset(-imageVisibleRect.left, -imageVisibleRect.top); //但是回退到初始状态后，要查找缩放后的图层
        } else {
            setDrawingCacheEnabled(true);
            curBitmap = Bitmap.createBitmap(getDrawingCache());
            setDrawingCacheEnabled(false);
        }

        if (curBitmap == null) {
            if (mCutListener != null) {
                mCutListener.onResultSave(null);
            }
            CustomToask.showToast("获取原始图片失败");
            return null;
        }

        destCanvas.drawBitmap(curBitmap, screenCut, bitmapRect, transferPaint);

        destCanvas.save(Canvas.ALL_SAVE_FLAG);
        String name = String.valueOf(System.currentTimeMillis());
        BitmapUtils.saveBitmap(Constants.PPS_PIC_SAVEPATH + name + ".png", destBitmap, 90);
        if (mCutListener != null) {
            mCutListener.onResultSave(destBitmap);
        }
        invalidate();
        return Constants.PPS_PIC_SAVEPATH + name + ".png";
    }

    /**
     * One finished stroke: the path in untransformed coordinates and the mode it was drawn in.
     */
    public static class HistoryNode {

        private Path mPath;
        private int mMode;

        public HistoryNode(Path path, int mode) {
            mPath = path;
            mMode = mode;
        }

        public RectF getBound() {
            RectF pathBound = new RectF();
            mPath.computeBounds(pathBound, true);
            return pathBound;
        }
    }

    /**
     * Callbacks for the exported bitmap (null on failure), any change to the history, and zoom as
     * a percentage.
     */
    public interface CutListener {
        public void onResultSave(Bitmap bitmap);

        public void onHistoryChange();

        public void onScaleChanged(int scale);
    }
}
