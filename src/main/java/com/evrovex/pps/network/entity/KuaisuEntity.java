/*
 * content is one string at the top level, while mouldList entries carry only mid and rate. The
 * other templates have no content in this reply.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Guest templates for a photo count: the first one's content and the list.
 */
@Keep
public class KuaisuEntity {

    public String busCode;
    public String busMsg;
    public String content;
    public List<MouldListBean> mouldList;

    @Keep
    public static class MouldListBean {
        public String mid;
        public String rate;
    }
}
