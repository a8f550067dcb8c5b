package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Umeng share SDK's UMEmoji: an animated picture (GIF) shared as a sticker.
 */
public class UMEmoji extends UMImage {
    public UMEmoji(Context context, File file) {
        super(context, file);
    }
}
