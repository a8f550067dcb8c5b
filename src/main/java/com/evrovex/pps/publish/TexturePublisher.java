/*
 * Publisher variant that takes each frame with TextureView.getBitmap instead of the drawing cache.
 * It keeps its own lazily created instance, separate from the one returned by Publisher.get.
 */
package com.evrovex.pps.publish;

import android.graphics.Bitmap;
import android.view.TextureView;

import com.evrovex.library.common.utils.LogUtils;

public class TexturePublisher extends Publisher{
    protected static TexturePublisher sTexturePublisher = null;
    public static TexturePublisher get() {
        if (sTexturePublisher == null) {
            sTexturePublisher = new TexturePublisher();
        }
        return sTexturePublisher;
    }
    private TexturePublisher(){

    }
    /**
     * Returns null when the source is not a TextureView or the read throws; the scale factor is
     * not applied here.
     */
    @Override
    public Bitmap takeFrame() {
        try {
            if (srcView instanceof TextureView) {
                LogUtils.i(TAG, "TextureView  taking frame");
                Bitmap bitmap = ((TextureView)srcView).getBitmap();
                LogUtils.i(TAG, "TextureView  taking frame3");
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
