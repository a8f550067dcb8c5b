/*
 * Fixed string keys handed to the two ad SDKs: an app id, an open-screen slot id and an exit slot
 * id for each. ExitDialog reads the app and exit ids.
 */
package com.elneza.pps;

public class Constant {
    public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
    //appid
    public static final String TECENT_APPID = "YOUR_TENCENT_APP_ID";
    public static final String TT_APPID = "YOUR_TT_APP_ID";
    //开屏id
    public static final String TECENT_OPEN_SCREEN_ID = "YOUR_TENCENT_OPEN_SCREEN_ID";
    public static final String TT_OPEN_SCREEN_ID = "YOUR_TT_OPEN_SCREEN_ID";
    //退出广告id
    public static final String TECENT_EXIT_ID = "YOUR_TENCENT_EXIT_ID";
    public static final String TT_EXIT_ID = "YOUR_TT_EXIT_ID";
}
