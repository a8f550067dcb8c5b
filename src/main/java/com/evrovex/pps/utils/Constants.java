/*
 * Shared settings of the module: file paths built once from Utils.getCacheDir, the resource host,
 * size suffixes for picture URLs, and two mutable flags that screens set and read while the app
 * runs.
 */
package com.evrovex.pps.utils;

import com.evrovex.library.common.Global;

import java.io.File;

/**
 * Paths, hosts and picture suffixes of the PPS module. The paths end with a separator, so a file
 * name is appended directly. They are read when the class first loads, so the context must be
 * set (Global.init) before then.
 */
public class Constants {

    /** Downloaded fonts, pictures and unzipped lace/tape folders. */
    public static final String PPS_SD_DOWNLOAD = Utils.getCacheDir();

    /** Cut-outs and other pictures the editor makes, beside the download folder. */
    public static final String PPS_PIC_SAVEPATH = new File(PPS_SD_DOWNLOAD).getParent() + "/pic/";

    /** Host of uploaded and downloaded resources, with a trailing slash for relative keys. */
    public static final String LEKU_REFERER = Global.LEKU_REFERER + "/";

    /** Qiniu processing suffixes appended to picture URLs. */
    public static final String IMAGE_SUFFIX_BIG = "?imageMogr2/thumbnail/1080x";
    public static final String IMAGE_SUFFIX_DEFAULT = "?imageMogr2/thumbnail/540x";
    public static final String HEADIMAGE_SUFFIX_SMALL = "?imageMogr2/thumbnail/120x";

    /** Width of published pictures: 600, or 1080 in operations mode (SettingActivity). */
    public static int IMAGE_WIDTH = 600;

    /** True while the editor draws lace, so the drag views ignore touches. */
    public static boolean LACE_MODE = false;
}
