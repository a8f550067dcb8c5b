/*
 * Plain public-field holder with no logic; the constructor only copies both values in.
 */
package com.evrovex.pps.adapter;

/**
 * One picture waiting for upload: its local path and the id of the view showing it (0 for the
 * rendered work itself).
 */
public class UploadImageItem {
    public String imagepath;
    public int id;

    public UploadImageItem(String imagepath, int id) {
        this.imagepath = imagepath;
        this.id = id;
    }
}
