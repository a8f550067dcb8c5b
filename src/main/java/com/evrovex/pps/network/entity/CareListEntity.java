/*
 * Same shape as AllThemeListEntity's themes, except that isdefault is parsed as an int here and as
 * a string there.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Followed themes, one page.
 */
@Keep
public class CareListEntity {

    public String busCode;
    public String busMsg;
    public List<ThemeListBean> themelist;

    @Keep
    public static class ThemeListBean {
        public String themeid;
        public String title;
        public String sub;
        public String img;
        public int isdefault;
        public boolean iscare;
    }
}
