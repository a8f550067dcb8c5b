/*
 * Clips the ImageView's normal drawing to a rounded-rectangle path. The path is rebuilt whenever
 * the view size changes and applied in onDraw.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrovex.library.common.utils.DensityUtil;

/**
 * ImageView drawn inside a rounded rectangle (6dp corners).
 */
public class RoundImageView extends ImageView {
    private Path mPath = new Path();
    private RectF mRect = new RectF();
    /**
     * The radius is converted from dp once, when the view is created.
     */
    private float mRadius = DensityUtil.dip2px(6);

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path depends on the view's size, so it is rebuilt on every size change.
        mRect.set(0, 0, w, h);
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore limit the clip to the picture, so drawing done after onDraw is not cut
        // to the rounded shape.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
