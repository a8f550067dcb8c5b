/*
 * The album's own img and desc sit at the top level of the reply. Each theme in themeList is a
 * ThemeListBean, a nested class also marked @Keep.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * One album type with its themes (his_list.do).
 */
@Keep
public class AlbumDetailEntity {

    public String busCode;
    public String busMsg;
    public String img;
    public String desc;
    public List<ThemeListBean> themeList;

    @Keep
    public static class ThemeListBean {
        public String thid;
        public String title;
        public String img;
        public long addTime;
    }
}
