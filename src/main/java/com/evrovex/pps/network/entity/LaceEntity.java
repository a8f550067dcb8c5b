/*
 * Each laceList entry is one lace: id rid, desc, three picture fields (img, rimg and atomImg), and
 * dload.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Laces, one page.
 */
@Keep
public class LaceEntity {

    public String busCode;
    public String busMsg;
    public List<LaceListBean> laceList;

    @Keep
    public static class LaceListBean {
        public String rid;
        public String desc;
        public String img;
        public String rimg;
        public String atomImg;
        public String dload;
    }
}
