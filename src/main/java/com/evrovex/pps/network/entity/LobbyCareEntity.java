/*
 * One reply carries two lists: followed posts in dynamicList and themes in themeList. recomindex
 * is an int position among the posts. Only DynamicListBean is Serializable, so a post can go into
 * an Intent or Bundle extra; a ThemeListBean cannot.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * Posts of followed themes, one page, with recommended themes shown at recomindex.
 */
@Keep
public class LobbyCareEntity {

    public String busCode;
    public String busMsg;
    public List<DynamicListBean> dynamicList;
    public List<ThemeListBean> themeList;
    public int recomindex;

    @Keep
    public static class DynamicListBean implements Serializable {
        public String dynamicid;
        public String themeid;
        public String themename;
        public String themeimg;
        public String userid;
        public String username;
        public String userimg;
        public String content;
        public String img;
        public long addtime;
        public int praisenum;
        public int comnum;
        /**
         * isdefault is an int here, as in CareListEntity.
         */
        public int isdefault;
        public boolean ispraise;
    }

    @Keep
    public static class ThemeListBean {
        public String themeid;
        public String title;
        public String img;
        public boolean iscare;
    }
}
