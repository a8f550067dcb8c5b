/*
 * Sticker category list: cid identifies a category, desc is its label, and unlocktype is kept as
 * plain text.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Sticker categories.
 */
@Keep
public class StickerCateEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> cateList;

    @Keep
    public static class DataBean {
        public String cid;
        public String desc;
        public String unlocktype;
    }
}
