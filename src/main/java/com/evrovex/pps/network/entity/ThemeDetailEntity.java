/*
 * Reply for one album: theme holds its title, subtitle, picture and the two counters resNum and
 * clickNum.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * One album (theme).
 */
@Keep
public class ThemeDetailEntity {

    public String busCode;
    public String busMsg;
    public ThemeBean theme;

    @Keep
    public static class ThemeBean {
        public String title;
        public String sub;
        public String img;
        public int resNum;
        public int clickNum;
    }
}
