/*
 * Of these reply beans, only DataBean has a constructor taking every field, so entries can also be
 * built in code. ttf and img are separate fields of one font. isDownload and isUsed are flags held
 * beside them.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Fonts, one page.
 */
@Keep
public class FontListEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> fontList;

    @Keep
    public static class DataBean {
        public String fid;
        public String desc;
        public String ttf;
        public String img;
        public String tips;
        public boolean isDownload;
        public boolean isUsed;

        public DataBean(String fid, String desc, String ttf, String img, String tips, boolean isDownload,
                        boolean isUsed) {
            this.fid = fid;
            this.desc = desc;
            this.ttf = ttf;
            this.img = img;
            this.tips = tips;
            this.isDownload = isDownload;
            this.isUsed = isUsed;
        }
    }
}
