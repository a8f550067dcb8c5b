/*
 * Removes a picture both from the media store and from disk.
 */
package com.evrovex.library.common.utils;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

public class MediaUtils {

    /**
     * Deletes the picture file and its entry in the media store, so the gallery no longer shows it.
     */
    public static void removeMediaFromLib(Context context, String path) {
        // Matches the media row by its exact DATA path. With no match, nothing is deleted from the
        // store, but the file is still deleted.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
        new File(path).delete();
    }
}
