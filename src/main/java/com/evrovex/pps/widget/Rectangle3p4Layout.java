/*
 * A RelativeLayout whose measured height is forced to four thirds of its given width, whatever
 * height its parent offers.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Rectangle3p4Layout extends RelativeLayout {
    public Rectangle3p4Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Rectangle3p4Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rectangle3p4Layout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Width 1000 gives 4000 / 3 = 1333 after integer truncation. The height spec is EXACTLY,
        // while the width keeps its original measure mode.
        int heightVal = width * 4 / 3;
        int widthMValue = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
        int heightMeasureValue = MeasureSpec.makeMeasureSpec(heightVal, MeasureSpec.EXACTLY);
        super.onMeasure(widthMValue, heightMeasureValue);
    }
}
