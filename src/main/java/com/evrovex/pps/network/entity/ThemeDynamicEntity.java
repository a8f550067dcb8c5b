/*
 * One page of posts in a theme: each DataBean is one post with its author, text, picture, like and
 * comment counts, and whether the user liked it.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Posts of a theme, one page.
 */
@Keep
public class ThemeDynamicEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> dynamicList;

    @Keep
    public static class DataBean {
        public String did;
        public String themeid;
        public String userid;
        public String username;
        public String userimg;
        public String content;
        public String img;
        /**
         * addtime is text here, unlike the numeric addtime in SpecialDetailEntity, so it has to be
         * parsed before times are compared.
         */
        public String addtime;
        public int praisenum;
        public int commentnum;
        public boolean ispraise;
    }
}
