/*
 * A RelativeLayout whose measured height is forced to sixteen ninths of its given width, whatever
 * height its parent offers.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Rectangle9p16Layout extends RelativeLayout {
    public Rectangle9p16Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Rectangle9p16Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rectangle9p16Layout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width 1080 gives 17280 / 9 = 1920, and other widths truncate, so 100 gives 177. The
        // height is passed as EXACTLY, and the width keeps its measure mode.
        int heightVal = width * 16 / 9;
        int widthMValue = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
        int heightMeasureValue = MeasureSpec.makeMeasureSpec(heightVal, MeasureSpec.EXACTLY);
        super.onMeasure(widthMValue, heightMeasureValue);
    }
}
