/*
 * An ImageView driven entirely by an image matrix. The inner matrix is recomputed from the picture
 * and view sizes whenever it is needed. The outer matrix is the only stored transform: touch
 * handling edits it, and onOuterMatrixChanged then applies inner followed by outer and notifies
 * the listeners. Size changes and new drawables reapply the combined matrix without touching the
 * outer one, so a zoom survives a relayout.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageView that pans with one finger and pinch-zooms with two. The picture is drawn with the
 * inner matrix (fit the picture centred into the view) followed by the outer matrix (the user's
 * pan and zoom); listeners hear of every outer matrix change.
 */
public class PinchImageView extends ImageView {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int PINCH = 2;

    /**
     * The only persistent transform, in view coordinates. It starts as identity (no pan or zoom)
     * and is changed only by touches and reset().
     */
    private Matrix mOuterMatrix = new Matrix();
    private List<OuterMatrixChangedListener> mListeners = new ArrayList<>();
    private int mTouchMode = NONE;
    /**
     * These are the previous gesture point and finger spacing. Each move applies only the change
     * since the last event, then stores the new values.
     */
    private float mLastX, mLastY, mLastDistance;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes ImageView draw with setImageMatrix, which every other method
        // here relies on.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Maps the picture's own size centred into the view (fit centre); identity without a picture
     * or a size.
     */
    public Matrix getInnerMatrix(Matrix matrix) {
        // A passed matrix is reused and overwritten, which saves an allocation per call.
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            // For a 200x100 picture in a 400x400 view, this scales by 2 to 400x200 and moves it
            // down 100 to centre it vertically.
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    /**
     * A copy of the user's pan and zoom, written into matrix when one is given.
     */
    public Matrix getOuterMatrix(Matrix matrix) {
        if (matrix == null) {
            // A new Matrix built from the field is returned, so callers cannot change the zoom
            // through it.
            return new Matrix(mOuterMatrix);
        }
        matrix.set(mOuterMatrix);
        return matrix;
    }

    /**
     * Where the picture is drawn now, in view coordinates; empty without a picture.
     */
    public RectF getImageBound(RectF rectF) {
        if (rectF == null) {
            rectF = new RectF();
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            rectF.setEmpty();
            return rectF;
        }
        // The picture's own rectangle is mapped through inner and then outer matrices, giving the
        // on-screen bounds that include the user's pan and zoom.
        rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getCurrentMatrix().mapRect(rectF);
        return rectF;
    }

    /**
     * Drops the user's pan and zoom.
     */
    public void reset() {
        mOuterMatrix.reset();
        mTouchMode = NONE;
        // This goes through onOuterMatrixChanged so the view redraws and listeners hear of the
        // reset as well.
        onOuterMatrixChanged();
    }

    public void addOuterMatrixChangedListener(OuterMatrixChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeOuterMatrixChangedListener(OuterMatrixChangedListener listener) {
        mListeners.remove(listener);
    }

    private Matrix getCurrentMatrix() {
        Matrix matrix = getInnerMatrix(null);
        // postConcat applies the outer matrix after the inner one, so pans and zooms act in view
        // pixels rather than picture pixels.
        matrix.postConcat(mOuterMatrix);
        return matrix;
    }

    private void onOuterMatrixChanged() {
        setImageMatrix(getCurrentMatrix());
        invalidate();
        // The loop iterates over a copy, so a listener can add or remove listeners from inside its
        // callback.
        for (OuterMatrixChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onOuterMatrixChanged(this);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a src before this class's fields exist.
        if (mOuterMatrix != null) {
            setImageMatrix(getCurrentMatrix());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inner fit depends on the view size, so the combined matrix is rebuilt here.
        // Listeners are not called because the outer matrix is unchanged.
        setImageMatrix(getCurrentMatrix());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only pointer indices 0 and 1 are used in a pinch, so a third finger is ignored.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = DRAG;
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mTouchMode = PINCH;
                mLastX = (event.getX(0) + event.getX(1)) / 2;
                mLastY = (event.getY(0) + event.getY(1)) / 2;
                // This is the starting spacing, so the first move compares against it and an
                // immediate jump in zoom is avoided.
                mLastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == PINCH && event.getPointerCount() > 1) {
                    // Zoom about the fingers' midpoint, then follow the midpoint's move.
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    float distance = distance(event);
                    // Two fingers at the same spot give a spacing of 0. Skipping the scale then
                    // avoids dividing by zero. A spacing going from 100 to 150 zooms by 1.5 about
                    // the midpoint.
                    if (mLastDistance > 0) {
                        float scale = distance / mLastDistance;
                        mOuterMatrix.postScale(scale, scale, midX, midY);
                    }
                    // The midpoint's own movement pans the picture, so a two-finger drag moves and
                    // zooms it at once.
                    mOuterMatrix.postTranslate(midX - mLastX, midY - mLastY);
                    mLastX = midX;
                    mLastY = midY;
                    mLastDistance = distance;
                    onOuterMatrixChanged();
                } else if (mTouchMode == DRAG) {
                    mOuterMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    onOuterMatrixChanged();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A lifted finger ends the gesture; it starts again with the next touch.
                mTouchMode = NONE;
                break;
            default:
                break;
        }
        // Returning true keeps every event of the gesture coming to this view.
        return true;
    }

    /**
     * This is the straight-line distance between the first two pointers: fingers 30 apart across
     * and 40 apart down are 50 apart.
     */
    private float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public interface OuterMatrixChangedListener {
        void onOuterMatrixChanged(PinchImageView pinchImageView);
    }
}
