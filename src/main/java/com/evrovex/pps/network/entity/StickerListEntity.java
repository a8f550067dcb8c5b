/*
 * One page of stickers in a category: each DataBean has pid as its id and carries two picture
 * addresses, img and imgCut.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Stickers of one category, one page.
 */
@Keep
public class StickerListEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> pastList;

    @Keep
    public static class DataBean {
        public String pid;
        public String desc;
        public String img;
        public String imgCut;
    }
}
