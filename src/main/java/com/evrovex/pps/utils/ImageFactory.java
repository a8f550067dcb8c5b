/*
 * Scales a bitmap by one factor on both axes using a Matrix. When the factor is not 1 it returns a
 * new filtered bitmap and leaves the source as it is.
 */
package com.evrovex.pps.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageFactory {

    /**
     * Returns the bitmap scaled by the factor on both sides; a factor of 1 returns it unchanged.
     */
    public static Bitmap scale(Bitmap bitmap, float scale) {
        if (scale == 1f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // For example, 0.5 on a 1080×1920 bitmap gives 540×960.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
