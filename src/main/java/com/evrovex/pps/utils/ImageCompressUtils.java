/*
 * Shrinks a picture in two steps: a power-of-two sample size while decoding keeps memory low, then
 * an exact scale brings the longer side down to MAX_SIDE. from creates the builder with the
 * application context and load sets the path. execute runs compress on an io thread and gives the
 * new file, or the error, to the listener.
 */
package com.evrovex.pps.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Compresses a picture to a new file in the cache folder "compress": the longer side is brought
 * down to MAX_SIDE at most, PNG stays PNG, anything else becomes JPEG. Work runs off the main
 * thread; the listener is called on the main thread.
 * Usage: ImageCompressUtils.from(context).load(path).execute(listener)
 */
public class ImageCompressUtils {

    private static final int MAX_SIDE = 1280;

    private final Context mContext;
    private String mPath;

    private ImageCompressUtils(Context context) {
        // Keeps the application context so that a pending job does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static ImageCompressUtils from(Context context) {
        return new ImageCompressUtils(context);
    }

    public ImageCompressUtils load(String path) {
        mPath = path;
        return this;
    }

    public void execute(final OnCompressListener listener) {
        // The path is copied now, so a later load call cannot change a job that has already
        // started.
        final String path = mPath;
        Observable.fromCallable(() -> compress(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onSuccess, listener::onError);
    }

    private File compress(String path) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the dimensions; no pixels are loaded yet.
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        // A file that cannot be decoded reports sizes of 0 or -1 and fails here.
        if (side <= 0) {
            throw new IllegalArgumentException("not a picture: " + path);
        }
        options.inSampleSize = 1;
        // Doubles the sample while the halved result would still be at least MAX_SIDE. For a side
        // of 5000: 5000/2 = 2500 gives 2, then 5000/4 = 1250 stops, so the picture decodes at
        // about 2500.
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("not a picture: " + path);
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // This is the second step, e.g. a 2500 side is scaled by 1280/2500 = 0.512 to exactly
        // 1280; a 2000 side that needed no sampling is scaled by 0.64.
        if (longer > MAX_SIDE) {
            float scale = MAX_SIDE * 1f / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        boolean png = path.toLowerCase().endsWith(".png");
        File dir = new File(mContext.getCacheDir(), "compress");
        dir.mkdirs();
        // createTempFile gives each result a new unique name, so earlier results are never
        // overwritten; nothing here removes them.
        File file = File.createTempFile("img", png ? ".png" : ".jpg", dir);
        FileOutputStream out = new FileOutputStream(file);
        // Quality 80 applies only to JPEG; PNG ignores it.
        bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return file;
    }

    public interface OnCompressListener {
        void onSuccess(File file);

        void onError(Throwable e);
    }
}
