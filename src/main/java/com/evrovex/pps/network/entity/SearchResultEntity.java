/*
 * Search reply for a word: each DataBean is one matching template, with mid as its id and img its
 * picture. @Keep keeps the field names unchanged.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Templates found for a word.
 */
@Keep
public class SearchResultEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> mouldList;

    @Keep
    public static class DataBean {
        public String mid;
        public String desc;
        public String img;
        public String rate;
        public String tips;
    }
}
