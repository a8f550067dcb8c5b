/*
 * One page of an album's works: each MouldListBean is a work with its picture, theme text, time
 * added, like count and whether the user liked it.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * Works of an album, one page.
 */
@Keep
public class SpecialDetailEntity {

    public String busCode;
    public String busMsg;
    public List<MouldListBean> mouldList;

    /**
     * Serializable, so a single work can be passed whole in an Intent extra or a Bundle.
     */
    @Keep
    public static class MouldListBean implements Serializable {
        public String mid;
        public String img;
        public String rate;
        public String desc;
        public String themedesc;
        public long addtime;
        public int praisenum;
        public boolean ispraise;
    }
}
