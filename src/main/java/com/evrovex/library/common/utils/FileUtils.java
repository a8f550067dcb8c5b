/*
 * File system helpers: a path in app storage, creating and clearing directories, and turning a
 * picked Uri into a file path through the media store. The directory helpers ignore the boolean
 * results of mkdirs and delete, so they report nothing back.
 */
package com.evrovex.library.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /**
     * The app's own files directory, e.g. /data/data/com.elneza.pps/files.
     */
    public static String getDataPath() {
        // Needs ContextUtils to be initialised.
        return ContextUtils.getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Creates the directory and its parents when missing.
     */
    public static void createIfNoExists(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates any missing parents; when something already exists at path,
            // nothing is done.
            file.mkdirs();
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static void deleteDirectory(String path) {
        File dir = new File(path);
        // listFiles gives null when path is not a readable directory, e.g. a plain file; then only
        // the final delete runs, which removes that file.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Recursion goes depth first, so each directory is already empty when its own
                    // delete runs; File.delete removes only empty directories.
                    deleteDirectory(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Makes path an empty directory, removing whatever it held.
     */
    public static void getNewEmptyDir(String path) {
        deleteDirectory(path);
        // The order matters: creating first and then deleting would leave no directory at all.
        createIfNoExists(path);
    }

    /**
     * The file path behind a picked Uri: a file Uri's own path, or the media store's DATA column
     * for a content Uri, a picture of the documents UI looked up by its media id (null when there
     * is none).
     */
    public static String getSmartFilePath(Context context, Uri uri) {
        // A file Uri already carries the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] args = null;
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // document id "image:123" is row 123 of the media store
            selection = MediaStore.Images.Media._ID + "=?";
            args = new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]};
            // The query then runs against the external images table with the id as its selection;
            // any other content Uri is queried as it is.
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed whenever a cursor came back, whether or not it had a row.
            cursor.close();
        }
        return path;
    }
}
