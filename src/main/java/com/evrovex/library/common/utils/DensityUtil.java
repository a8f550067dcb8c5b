/*
 * Converts dp and sp to whole pixels, rounding to nearest by adding 0.5 before truncating.
 */
package com.evrovex.library.common.utils;

import android.content.Context;

import com.evrovex.library.common.Global;

public class DensityUtil {

    /**
     * dp to px with the screen density Global recorded, rounded to the nearest pixel.
     */
    public static int dip2px(float dpValue) {
        // For example, 3dp at density 2.625 is 7.875, plus 0.5 is 8.375, so 8. Before Global.init,
        // DENSITY is 0 and every result is 0.
        return (int) (dpValue * Global.DENSITY + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
