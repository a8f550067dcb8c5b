/*
 * A RelativeLayout that is always square: its measured height is forced to equal the width it is
 * given, whatever height the parent offers.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Rectangle1p1Layout extends RelativeLayout {
    public Rectangle1p1Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Rectangle1p1Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rectangle1p1Layout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is replaced with an EXACTLY spec while the width keeps its original
        // mode; a width of 0 gives a height of 0.
        int heightVal = width * 1 / 1;
        int widthMValue = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
        int heightMeasureValue = MeasureSpec.makeMeasureSpec(heightVal, MeasureSpec.EXACTLY);
        super.onMeasure(widthMValue, heightMeasureValue);
    }
}
