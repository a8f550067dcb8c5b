/*
 * Header data of a community theme: its title, picture and background picture, plus the boolean
 * iscare.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * Header of a community theme.
 */
@Keep
public class ThemeDetailNewEntity {

    public String busCode;
    public String busMsg;
    public DetailBean detail;

    @Keep
    public static class DetailBean {
        public String title;
        public String img;
        public String bgimg;
        public boolean iscare;
    }
}
