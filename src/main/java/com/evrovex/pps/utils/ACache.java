/*
 * Keeps bitmaps on disk between runs. get creates one shared instance whose folder is made at
 * once; put writes a bitmap as PNG and getAsBitmap reads it back, and both find the file through
 * the same key-to-file mapping.
 */
package com.evrovex.pps.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Small disk cache of bitmaps in the app's cache folder "ACache". A key maps to one PNG file named
 * by the key's hash, so a later put under the same key replaces it.
 */
public class ACache {

    private static ACache sInstance;

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    /**
     * Synchronized so that two threads calling it first at the same time still share one instance;
     * only the first caller's context is ever used.
     */
    public static synchronized ACache get(Context context) {
        if (sInstance == null) {
            sInstance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return sInstance;
    }

    private File fileOf(String key) {
        // The file name is the key's hashCode as text, e.g. a key hashing to -42 is stored in the
        // file "-42".
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, Bitmap value) {
        if (value == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(fileOf(key));
            // PNG is lossless, so the quality 100 has no effect. Errors are only printed and the
            // caller is not told.
            value.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is cached under the key.
     */
    public Bitmap getAsBitmap(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        // decodeFile also returns null when the file exists but cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
