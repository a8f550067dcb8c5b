/*
 * Each themeList entry gives an album id thid, its img, and albumType as a string.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Hot albums for the banner and the theme row.
 */
@Keep
public class HomeThemeListEntity {

    public String busCode;
    public String busMsg;
    public List<ThemeListBean> themeList;

    @Keep
    public static class ThemeListBean {
        public String thid;
        public String img;
        public String albumType;
    }
}
