/*
 * Produces and caches one JPEG thumbnail per video in a thumb folder under the app data path,
 * named after the file name taken from the source URL. The static block creates that folder and a
 * .nomedia entry once when the class loads; get reuses an existing non-empty file, otherwise asks
 * PostProcessor to write one, then returns its path or null.
 */
package com.evrovex.pps.utils;

import com.evrovex.library.multimedia.ffmpeg.PostProcessor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoThumb {
    private static String videoThumbCache;

    static {
        videoThumbCache = com.evrovex.library.common.utils.FileUtils.getDataPath() + File.separator + "thumb";
        com.evrovex.library.common.utils.FileUtils.createIfNoExists(videoThumbCache);
        com.evrovex.library.common.utils.FileUtils.createIfNoExists(videoThumbCache + File.separator + ".nomedia");
    }

    public static String get(String source) {
        String thumb = null;
        File f = new File(videoThumbCache + File.separator + Utils.getNameByUrl(source) + ".jpg");
        if (!f.exists() || f.length() <= 0) {
            // Remote sources are requested with the app's Referer header; local paths pass none.
            if (source.startsWith("http")) {
                Map<String, String> referer = new HashMap<String, String>();
                referer.put("Referer", Constants.LEKU_REFERER);
                PostProcessor.get().genVideoThumb(source,
                        referer, f.getAbsolutePath(), 1);
            } else {
                PostProcessor.get().genVideoThumb(source, null, f.getAbsolutePath(), 1);
            }
        }

        if (f.exists() && f.length() > 0) {
            thumb = f.getAbsolutePath();
        }

        return thumb;
    }
}
