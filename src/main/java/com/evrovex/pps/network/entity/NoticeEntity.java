/*
 * The notice sits in a nested NoticeBean. isClose, clickType and popupNum are ints, and clickUrl
 * and showImg are strings.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * Home notice.
 */
@Keep
public class NoticeEntity {

    public String busCode;
    public String busMsg;
    public NoticeBean notice;

    @Keep
    public static class NoticeBean {
        public String showImg;
        public String clickUrl;
        public int isClose;
        public int clickType;
        public int popupNum;
    }
}
