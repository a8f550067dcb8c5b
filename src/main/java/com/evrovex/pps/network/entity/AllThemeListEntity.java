/*
 * Each page's themes arrive in themelist. isdefault is a string here, whereas CareListEntity reads
 * the same name as an int.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * All themes, one page (theme_list.do).
 */
@Keep
public class AllThemeListEntity {

    public String busCode;
    public String busMsg;
    public List<ThemeBean> themelist;

    @Keep
    public static class ThemeBean {
        public String themeid;
        public String title;
        public String sub;
        public String img;
        public String isdefault;
        public boolean iscare;
    }
}
