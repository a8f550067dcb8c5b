/*
 * bgList holds one DataBean per background: its id bid, desc, and two picture fields, img and
 * imgCut.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Backgrounds of one category, one page.
 */
@Keep
public class BgListEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> bgList;

    @Keep
    public static class DataBean {
        public String bid;
        public String desc;
        public String img;
        public String imgCut;
    }
}
