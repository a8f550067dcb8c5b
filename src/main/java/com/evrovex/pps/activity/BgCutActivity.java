/*
 * Crops a background image with a mask drawn by BgImageCutView. The image path comes in the "pic"
 * extra and is shown in an ImageView, and the cut view gets the "rate" extra as received. On
 * finish, the ImageView is captured as a bitmap and shifted so that the cut view's centre point
 * lands in the centre of the output. The capture is then masked with the cut view's bitmap, saved
 * as a timestamped PNG, and its path is returned in "pic" with result code 8. Cancel and the back
 * key both return result code 1 with the launching intent.
 */
package com.evrovex.pps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovex.library.common.utils.CustomToask;
import com.evrovex.library.common.utils.image.ImageUtils;
import com.evrovex.pps.R;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.widget.imagecut.BgImageCutView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 背景图裁剪
 */

public class BgCutActivity extends Activity implements View.OnClickListener {

    private Context mContext;
    private String mPic;
    private String mRate;
    BgImageCutView mBgImageCutView;
    TextView mFinish;
    TextView mCancel;
    ImageView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bg_cut_edit);
        mContext = this;

        initView();
    }

    private void initView() {
        mPic = getIntent().getStringExtra("pic");
        mRate = getIntent().getStringExtra("rate");

        mBgImageCutView = (BgImageCutView) findViewById(R.id.imageCutView);
        mImage = (ImageView) findViewById(R.id.image);
        mFinish = (TextView) findViewById(R.id.finish);
        mCancel = (TextView) findViewById(R.id.cancel);

        mBgImageCutView.setRate(mRate);
        ImageUtils.showFrame(mContext, mPic, mImage);

        mCancel.setOnClickListener(this);
        mFinish.setOnClickListener(this);

   }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.cancel) {
            // Cancel returns result code 1 along with the unchanged launching intent.
            setResult(1, getIntent());
            this.finish();
        } else if (id == R.id.finish) {
            try {
                mImage.setDrawingCacheEnabled(true);
                mImage.buildDrawingCache();

                // The capture is copied so it stays valid after the drawing cache is turned off on
                // the next line.
                Bitmap src = Bitmap.createBitmap(mImage.getDrawingCache());
                mImage.setDrawingCacheEnabled(false);
                // This bitmap is the mask shape; when it is null nothing is saved and a toast is
                // shown instead.
                final Bitmap dst = mBgImageCutView.getBitmap();

                if (dst != null) {
                    // The output takes the mask's size, so the saved file has the dimensions of
                    // the cut area.
                    Bitmap mBitmap = Bitmap.createBitmap(dst.getWidth(), dst.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas mCanvas = new Canvas(mBitmap);
                    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // DST_IN keeps the image pixels already drawn only where the mask drawn later
                    // is opaque, and scales them by the mask's alpha.
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                    // These offsets are half the size difference between the cut view and the
                    // image view, which is where a centred image sits; for example, a cut view
                    // 1000 tall over an image 600 tall gives off_y 200.
                    final int off_y = (mBgImageCutView.getHeight() - mImage.getHeight()) / 2;
                    final int off_x = (mBgImageCutView.getWidth() - mImage.getWidth()) / 2;

                    // The image starts off_y below the cut view's top, so that offset is added.
                    // Example: centre y 500, off_y 200, view height 400 gives a draw y of -100, so
                    // image row 300 (cut-view y 500) lands at output row 200, the middle.
                    if (mImage.getHeight() < mBgImageCutView.getHeight()) {
                        mCanvas.drawBitmap(src, -mBgImageCutView.getCenterPoint().x + mBgImageCutView.getViewWidth() / 2,
                                -mBgImageCutView.getCenterPoint().y + off_y + mBgImageCutView.getViewHeight() / 2, null);
                    } else if (mImage.getWidth() < mBgImageCutView.getWidth()) {
                        // This check only runs when the image is at least as tall as the cut view,
                        // so only the horizontal offset is applied here.
                        mCanvas.drawBitmap(src, -mBgImageCutView.getCenterPoint().x + off_x + mBgImageCutView.getViewWidth() / 2,
                                -mBgImageCutView.getCenterPoint().y + mBgImageCutView.getViewHeight() / 2, null);
                    } else {
                        // The image covers the cut view in both directions, so no centring offset
                        // is added.
                        mCanvas.drawBitmap(src, -mBgImageCutView.getCenterPoint().x + mBgImageCutView.getViewWidth() / 2,
                                -mBgImageCutView.getCenterPoint().y + mBgImageCutView.getViewHeight() / 2, null);
                    }

                    // The mask is drawn after the image because DST_IN needs the image to already
                    // be on the canvas.
                    mCanvas.drawBitmap(dst, 0, 0, mPaint);
                    mPaint.setXfermode(null);

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date date = new Date(System.currentTimeMillis());
                    // The name has one-second resolution, so two saves within the same second
                    // write to the same file.
                    String filename = Constants.PPS_PIC_SAVEPATH + formatter.format(date) + ".png";
                    File f = new File(filename);
                    try {
                        FileOutputStream outStream = null;
                        outStream = new FileOutputStream(f);
                        // PNG is lossless, so the quality value of 90 has no effect on the output.
                        mBitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                        outStream.flush();
                        outStream.close();

                        Intent resultIntent = getIntent();
                        resultIntent.putExtra("pic", filename);

                        // If writing the file fails, the exception is only printed, no result is
                        // set and the activity stays open.
                        setResult(8, resultIntent);
                        BgCutActivity.this.finish();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    CustomToask.showToast(getString(R.string.please_cut_normal_image));
                }
            } catch (Exception e) {
                // Any other failure during capture or drawing is also only printed and leaves the
                // activity open.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;
        // The back key acts like cancel and returns true, which consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1, getIntent());
            this.finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
