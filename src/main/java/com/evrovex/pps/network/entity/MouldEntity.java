/*
 * module is a list of DataBean tiles, each with a title, an img and a separate bgimg.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The five Backyard tiles.
 */
@Keep
public class MouldEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> module;

    @Keep
    public static class DataBean {
        public String title;
        public String img;
        public String bgimg;
    }
}
