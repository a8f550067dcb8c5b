/*
 * One page of an album's items: each ResListBean pairs a template id with its picture, an extra
 * resImg picture, rate and tips.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Items of an album, one page.
 */
@Keep
public class ThemeListEntity {

    public String busCode;
    public String busMsg;
    public List<ResListBean> resList;

    @Keep
    public static class ResListBean {
        public String mid;
        public String img;
        public String rate;
        public String tips;
        public String resImg;
    }
}
