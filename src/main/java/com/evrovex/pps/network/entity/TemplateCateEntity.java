/*
 * Template category list, parsed from a reply or built on the device with the DataBean
 * constructor.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Template categories.
 */
@Keep
public class TemplateCateEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> cateList;

    @Keep
    public static class DataBean {
        public String cid;
        public String desc;

        /**
         * Lets code build a category from a known id and label instead of parsing one from a
         * reply.
         */
        public DataBean(String cid, String desc) {
            this.cid = cid;
            this.desc = desc;
        }
    }
}
