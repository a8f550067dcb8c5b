/*
 * A frame layout that centres one image view and resizes it on request. setParams scales the
 * current size by a factor, setView sets the size outright, and setImage swaps the picture and
 * derives the height from its aspect ratio. After changing the size, each of them removes and
 * re-adds the image view with the updated params.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrovex.pps.R;

public class CropView extends FrameLayout {

    private ImageView imageView;
    private Context mContext;
    /**
     * Shared layout params: setParams and setView change them in place, while setImage replaces
     * them with a new object.
     */
    private LayoutParams mParams;

    public CropView(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        imageView = new ImageView(mContext);
        imageView.setBackgroundResource(R.mipmap.cut1);
        mParams = new LayoutParams(300, 300);
        mParams.gravity = Gravity.CENTER;
        addView(imageView, mParams);
    }

    /**
     * Scaling compounds and truncates to int on each call, e.g. 300 × 0.5 = 150, and a second call
     * with 0.5 gives 75.
     */
    public void setParams(float proportion) {
        mParams.width = (int) (mParams.width * proportion);
        mParams.height = (int) (mParams.height * proportion);
        removeAllViews();
        addView(imageView, mParams);
    }

    public void setView(int width, int height) {
        mParams.width = width;
        mParams.height = height;
        removeAllViews();
        addView(imageView, mParams);
    }

    public void setImage(int res, int width) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
        // The bitmap is decoded only to read its ratio, e.g. a 400×200 image gives scal 2.0, so a
        // width of 300 gives a height of 150.
        float scal = (float) bitmap.getWidth() / bitmap.getHeight();
        int height = (int) (width / scal);
        imageView.setBackgroundResource(res);
        mParams = new LayoutParams(width, height);
        mParams.gravity = Gravity.CENTER;
        removeAllViews();
        addView(imageView, mParams);
    }

}
