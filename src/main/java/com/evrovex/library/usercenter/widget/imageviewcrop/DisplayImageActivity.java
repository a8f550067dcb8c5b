/*
 * Builds its screen in code: a PhotoView showing the decoded picture, a FrameView overlay on top,
 * and a bottom bar with cancel and confirm. FrameView computes the frame rectangle when it is
 * sized. crop reads that rectangle together with PhotoView's current display rectangle to find
 * which bitmap pixels lie under the frame. The same bitmap is shown and cut, so the
 * screen-to-pixel scale comes from its width.
 */
package com.evrovex.library.usercenter.widget.imageviewcrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovex.library.common.utils.BitmapUtils;
import com.evrovex.library.common.utils.DensityUtil;
import com.evrovex.library.usercenter.R;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * Crops a picture to a square: the picture (extra "img_path") can be moved and zoomed under a
 * fixed square frame. Confirm saves the framed part as a JPEG and returns RESULT_OK with its path
 * under "img_path"; cancel returns nothing.
 */
public class DisplayImageActivity extends Activity {
    /**
     * Upper bound in pixels for the decoded longer side.
     */
    private static final int MAX_SIDE = 1600;

    private Bitmap mBitmap;
    private PhotoView mPhotoView;
    private FrameView mFrameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An unreadable file makes decode return null, and the screen closes without setting a
        // result.
        mBitmap = decode(getIntent().getStringExtra("img_path"));
        if (mBitmap == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mPhotoView = new PhotoView(this);
        mPhotoView.setImageBitmap(mBitmap);
        root.addView(mPhotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after the PhotoView, so it draws on top. A plain View with no listeners does not
        // consume touches, so drags and pinches still reach the PhotoView underneath.
        mFrameView = new FrameView(this);
        root.addView(mFrameView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout bar = new LinearLayout(this);
        // Zero width with equal weights splits the bar into two halves, each 50 dp tall.
        bar.addView(button(R.string.cancel, v -> finish()), new LinearLayout.LayoutParams(0, DensityUtil.dip2px(this, 50), 1));
        bar.addView(button(R.string.confirm, v -> crop()), new LinearLayout.LayoutParams(0, DensityUtil.dip2px(this, 50), 1));
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    /**
     * Plain centred white text that serves as a whole-cell tap target.
     */
    private TextView button(int textId, View.OnClickListener listener) {
        TextView tv = new TextView(this);
        tv.setText(textId);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(listener);
        return tv;
    }

    /**
     * Decodes the file, halving the size until its longer side is at most MAX_SIDE.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For example, 4000x3000 tries 4000/1, then 4000/2 = 2000, then 4000/4 = 1000 ≤ 1600,
        // giving inSampleSize 4 and a 1000x750 bitmap. If the bounds pass fails, both outputs are
        // -1, the loop does not run and the full decode returns null too.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Maps the frame from screen to bitmap pixels through the rectangle the picture is drawn in,
     * keeping to the bitmap's bounds.
     */
    private void crop() {
        RectF shown = mPhotoView.getDisplayRect();
        Rect frame = mFrameView.mFrame;
        // One factor serves both axes because the picture is scaled uniformly. For example, a 1000
        // px wide bitmap shown 2000 px wide gives 0.5.
        float scale = mBitmap.getWidth() / shown.width();
        // Frame edges relative to the drawn picture, in bitmap pixels. They are clamped to the
        // bitmap wherever the frame reaches past the picture's edge.
        int left = Math.max(0, (int) ((frame.left - shown.left) * scale));
        int top = Math.max(0, (int) ((frame.top - shown.top) * scale));
        int right = Math.min(mBitmap.getWidth(), (int) ((frame.right - shown.left) * scale));
        int bottom = Math.min(mBitmap.getHeight(), (int) ((frame.bottom - shown.top) * scale));
        // After clamping, the area can be wider than tall. Trimming the longer side evenly keeps
        // the result square and centred. For example, left 0, right 400, top 100, bottom 400 gives
        // side 300 and left 50.
        int side = Math.min(right - left, bottom - top);
        left += (right - left - side) / 2;
        top += (bottom - top - side) / 2;
        Bitmap cropped = Bitmap.createBitmap(mBitmap, left, top, side, side);
        // A timestamped name in the app's cache directory, so each crop gets a new file.
        String path = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        // If saving fails the screen still closes with no result set, the same as cancel.
        if (BitmapUtils.saveBitmap(path, cropped, 90)) {
            setResult(RESULT_OK, new Intent().putExtra("img_path", path));
        }
        finish();
    }

    /**
     * The square frame, four fifths of the shorter side, centred, with the outside dimmed.
     */
    static class FrameView extends View {
        /**
         * Package-visible so crop can read it. It stays empty until the view is first sized.
         */
        final Rect mFrame = new Rect();
        private final Paint mDimPaint = new Paint();
        private final Paint mLinePaint = new Paint();

        FrameView(Context context) {
            super(context);
            mDimPaint.setColor(0x99000000);
            mLinePaint.setColor(Color.WHITE);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setStrokeWidth(2);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // For example, 1080x1920 gives side 864 and frame (108, 528, 972, 1392).
            int side = Math.min(w, h) * 4 / 5;
            mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // Four dim strips: full width above and below the frame, then left and right of it
            // between its top and bottom, so no area is dimmed twice.
            canvas.drawRect(0, 0, w, mFrame.top, mDimPaint);
            canvas.drawRect(0, mFrame.bottom, w, h, mDimPaint);
            canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mDimPaint);
            canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mDimPaint);
            canvas.drawRect(mFrame, mLinePaint);
        }
    }
}
