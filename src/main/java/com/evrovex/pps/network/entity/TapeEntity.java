/*
 * One page of tapes: each TapeListBean has rid as its id and carries several pictures (img, rimg,
 * atomImg) and dload, all as strings.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Tapes, one page.
 */
@Keep
public class TapeEntity {

    public String busCode;
    public String busMsg;
    public List<TapeListBean> tapeList;

    @Keep
    public static class TapeListBean {
        public String rid;
        public String desc;
        public String img;
        public String rimg;
        public String atomImg;
        public String dload;
    }
}
