/*
 * Drives an ImageCutView's crop box from a width:height rate. setRate parses the rate and size
 * changes trigger a relayout, and both lead to placeBox. placeBox sets the box ratio, passes the
 * view size to the CropView and makes the whole view the image area, but only once the view has a
 * size. getBitmap renders the box view to a bitmap when the cropped rect lies on screen.
 */
package com.evrovex.pps.widget.imagecut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.pps.widget.CropView;
import com.evrovex.pps.widget.ImageCutView;

/**
 * Crop box for a background: an ImageCutView whose box starts at the work's rate ("w:h") in the
 * middle of the view, over the whole view as the image area.
 */
public class BgImageCutView extends ImageCutView {
    /**
     * The box's width divided by its height. It starts square until setRate is called.
     */
    private float mRatio = 1f;

    public BgImageCutView(Context context) {
        super(context);
    }

    public BgImageCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRate(String rate) {
        try {
            String[] wh = rate.split(":");
            // A rate of "9:16" gives 0.5625. A null rate, a missing part or text that is not a
            // number throws, and the catch turns that into a square.
            mRatio = Float.parseFloat(wh[0]) / Float.parseFloat(wh[1]);
        } catch (Exception e) {
            // No or unreadable rate: a square box.
            mRatio = 1f;
        }
        placeBox();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeBox();
    }

    private void placeBox() {
        // The view has no size before its first layout. onSizeChanged calls placeBox again once it
        // does, so a rate set early still takes effect.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Runs on every rate change and every size change, so the box always follows the latest
        // rate and view size.
        setCutViewSize(mRatio);
        ((CropView) getview()).setView(getViewWidth(), getViewHeight());
        setImageArea(new Rect(0, 0, getWidth(), getHeight()));
        invalidate();
    }

    /**
     * The box's shape at its full size (opaque inside), or null when the box is outside the view.
     */
    public Bitmap getBitmap() {
        // A null cropped rect is returned to the caller as null rather than rendered.
        if (getCroppedRectOnScreen() == null) {
            return null;
        }
        return BitmapUtils.convertViewToBitmap(getview());
    }
}
