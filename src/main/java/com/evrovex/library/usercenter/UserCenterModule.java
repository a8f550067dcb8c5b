/*
 * Static switches for Weixin and QQ login; each enable call sets its flag and registers that
 * platform's app credentials with Umeng's PlatformConfig before login is used.
 */
package com.evrovex.library.usercenter;

import com.umeng.socialize.PlatformConfig;

public class UserCenterModule {

    public static boolean wx_enable = true;
    public static boolean qq_enable = true;

    public static void enableWXLogin(String wxAppId, String wxSecret) {
        wx_enable = true;
        PlatformConfig.setWeixin(wxAppId, wxSecret);
    }

    public static void enableQQLogin(String qqAppID, String qqAppKey) {
        qq_enable = true;
        PlatformConfig.setQQZone(qqAppID, qqAppKey);
    }
}
