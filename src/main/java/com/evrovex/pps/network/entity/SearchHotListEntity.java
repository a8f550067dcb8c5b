/*
 * Each hotList entry is one word, wd, with an isHot flag beside it.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Hot search words.
 */
@Keep
public class SearchHotListEntity {

    public String busCode;
    public String busMsg;
    public List<HotListBean> hotList;

    @Keep
    public static class HotListBean {
        public String wd;
        public boolean isHot;
    }
}
