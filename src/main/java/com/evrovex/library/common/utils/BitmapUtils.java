/*
 * Bitmap helpers that scale a bitmap, write one to a file and render a view off-screen. Each
 * returns a new bitmap or a result flag, and none recycles its input.
 */
package com.evrovex.library.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.io.FileOutputStream;

public class BitmapUtils {

    /**
     * A new bitmap scaled by ratio (at least 1x1); src itself is left as it is.
     */
    public static Bitmap scale(Bitmap src, float ratio) {
        // Sizes are rounded and kept at least 1, because createBitmap refuses 0. For example,
        // 100x50 at ratio 0.3 gives 30x15, and at 0.001 gives 1x1.
        Bitmap dst = Bitmap.createBitmap(Math.max(1, Math.round(src.getWidth() * ratio)),
                Math.max(1, Math.round(src.getHeight() * ratio)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        canvas.scale(ratio, ratio);
        // The filter flag smooths the image when the canvas scale shrinks or enlarges it.
        canvas.drawBitmap(src, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dst;
    }

    /**
     * Saves as PNG when the path ends with ".png", else as JPEG with the given quality. Returns
     * whether the file was written.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap, int quality) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            // For PNG the quality argument is ignored, because the format is lossless.
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            // A path that cannot be opened, such as one in a missing directory, ends up here.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Draws a view, attached or not, at its wrapped size. Null when that size is empty.
     */
    public static Bitmap convertViewToBitmap(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        // Measuring sets no bounds; layout gives the view its 0,0 to w,h frame so that draw
        // renders it.
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
