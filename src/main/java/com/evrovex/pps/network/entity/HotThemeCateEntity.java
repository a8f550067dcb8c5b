/*
 * One DataBean per tab in the themelist field, each a themeid with its title.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Hot-theme tabs.
 */
@Keep
public class HotThemeCateEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> themelist;

    @Keep
    public static class DataBean {
        public String themeid;
        public String title;
    }
}
