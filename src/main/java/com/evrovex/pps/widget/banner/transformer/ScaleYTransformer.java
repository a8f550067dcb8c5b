/*
 * Page transformer that scales each page equally in X and Y by its distance from the centre. A
 * page is full size at position 0 and shrinks linearly to MIN_SCALE at one page away.
 */
package com.evrovex.pps.widget.banner.transformer;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleYTransformer implements ViewPager.PageTransformer {
    public static final float MIN_SCALE = 0.83f;
    public static final float MAX_SCALE = 1.00f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            position = -1;
        } else if (position > 1) {
            position = 1;
        }

        // Example: position -0.5 gives tempScale 0.5 and scale 0.83 + 0.5 * 0.17 = 0.915. Because
        // position was clamped to ±1, the scale never drops below 0.83.
        float tempScale = position < 0 ? 1 + position : 1 - position;

        float slope = (MAX_SCALE - MIN_SCALE) / 1;
        float scaleValue = MIN_SCALE + tempScale * slope;
        view.setScaleX(scaleValue);
        view.setScaleY(scaleValue);

        // Below API 19 the parent is also asked to lay out again after scaling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.getParent().requestLayout();
        }
    }
}
