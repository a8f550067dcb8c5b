/*
 * One page of templates in mouldList. DataBean is also the common item type that screens fill from
 * other replies, and LocalDataBean adds the rendered file and table row of a work saved on the
 * device.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Templates of a category or of the user, one page. Screens also build DataBeans from other
 * responses, and LocalDataBeans from works saved on the device.
 */
@Keep
public class TemplateListEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> mouldList;

    @Keep
    public static class DataBean {
        public String mid;
        public String desc;
        public String img;
        public String data;
        public String rate;
        public String tips;
        public String content;
        public String resImg;

        /**
         * Leaves resImg null, so callers that have no result picture use this form.
         */
        public DataBean(String mid, String desc, String img, String data, String rate, String tips, String content) {
            this.mid = mid;
            this.desc = desc;
            this.img = img;
            this.data = data;
            this.rate = rate;
            this.tips = tips;
            this.content = content;
        }

        /**
         * Chains to the seven-argument form for every shared field, then sets only resImg.
         */
        public DataBean(String mid, String desc, String img, String data, String rate, String tips, String content,
                        String resImg) {
            this(mid, desc, img, data, rate, tips, content);
            this.resImg = resImg;
        }
    }

    /**
     * A work saved on the device: row_id is its TemplateTable row, local_img the rendered file.
     */
    @Keep
    public static class LocalDataBean extends DataBean {
        public String local_img;
        public long row_id;

        /**
         * Mind the order: local_img comes fourth, between img and data, unlike DataBean's own
         * constructors. resImg stays null because the seven-argument super form is used.
         */
        public LocalDataBean(String mid, String desc, String img, String local_img, String data, String rate,
                             String tips, String content, long row_id) {
            super(mid, desc, img, data, rate, tips, content);
            this.local_img = local_img;
            this.row_id = row_id;
        }
    }
}
