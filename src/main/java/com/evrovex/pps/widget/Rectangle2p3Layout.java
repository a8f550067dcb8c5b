/*
 * A RelativeLayout whose measured height is forced to one and a half times its given width,
 * whatever height its parent offers.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Rectangle2p3Layout extends RelativeLayout {
    public Rectangle2p3Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Rectangle2p3Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rectangle2p3Layout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplying before dividing keeps precision, with truncation at the end: width 401 gives
        // 1203 / 2 = 601. The height is passed as EXACTLY, and the width keeps its mode.
        int heightVal = width * 3 / 2;
        int widthMValue = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
        int heightMeasureValue = MeasureSpec.makeMeasureSpec(heightVal, MeasureSpec.EXACTLY);
        super.onMeasure(widthMValue, heightMeasureValue);
    }
}
