/*
 * Each picList entry holds a work id mid, its img, and a rate kept as a string.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Pictures of a hot theme, one page.
 */
@Keep
public class HotThemeListEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> picList;

    @Keep
    public static class DataBean {
        public String mid;
        public String img;
        public String rate;
    }
}
