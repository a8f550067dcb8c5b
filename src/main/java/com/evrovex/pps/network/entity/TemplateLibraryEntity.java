/*
 * One page of the shared template library: each MouldListBean is a template with its author's id,
 * name and avatar, its like count, and whether the user liked it.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Template library, one page.
 */
@Keep
public class TemplateLibraryEntity {

    public String busCode;
    public String busMsg;
    public List<MouldListBean> mouldList;

    @Keep
    public static class MouldListBean {
        public String mid;
        public String desc;
        public String img;
        public String rate;
        public String userid;
        public String username;
        public String userimg;
        public int praisenum;
        public boolean ispraise;
    }
}
