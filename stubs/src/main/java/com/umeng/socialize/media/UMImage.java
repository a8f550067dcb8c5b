package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Umeng share SDK's UMImage: a picture to share, given as a URL, a file or a
 * drawable resource.
 */
public class UMImage extends BaseMediaObject {
    /** The String URL, the File or the Integer resource id. */
    protected final Object source;

    public UMImage(Context context, String url) {
        source = url;
    }

    public UMImage(Context context, File file) {
        source = file;
    }

    public UMImage(Context context, int resId) {
        source = resId;
    }
}
