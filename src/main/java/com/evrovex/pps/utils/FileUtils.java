/*
 * Moves a finished picture out of app storage into a public gallery folder chosen by app code,
 * then tells the media scanner about it so gallery apps list it. It is a single static helper that
 * keeps no state.
 */
package com.evrovex.pps.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.evrovex.library.common.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Moves a file into the gallery folder (WTK/玩图控 for app code "pps", else HMQ/人人韩剧, the
     * folders the template dialogs look in) under its own name and lets the media scanner see it.
     * Returns the new path, or null when the move fails.
     */
    public static String moveFileToDCIM(Context context, String srcPath) {
        try {
            File src = new File(srcPath);
            // The app code picks one of two fixed folders under external storage.
            String folder = "pps".equals(CommonUtils.getLekuAppCode()) ? "WTK/玩图控" : "HMQ/人人韩剧";
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            File dest = new File(dir, src.getName());
            // Returns null when the source is missing or the folder cannot be created.
            if (!src.exists() || (!dir.exists() && !dir.mkdirs())) {
                return null;
            }
            if (dest.exists()) {
                // An older file of the same name is removed first so that the moved file takes its
                // place.
                dest.delete();
            }
            // renameTo fails across file systems; copy and delete then
            if (!src.renameTo(dest)) {
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dest);
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                // After the copy the source is deleted, so the end state matches a rename.
                src.delete();
            }
            // scanFile runs asynchronously, and the path is returned without waiting for the scan.
            MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, null, null);
            return dest.getAbsolutePath();
        } catch (Exception e) {
            // Any I/O error is printed, and the method then falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
