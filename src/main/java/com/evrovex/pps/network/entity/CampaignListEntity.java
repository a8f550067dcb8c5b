/*
 * img belongs to the whole page. Each campList entry has its own img, an endtime as a long, and
 * isfinish as a separate flag.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Campaigns, one page, with the list's header image.
 */
@Keep
public class CampaignListEntity {

    public String busCode;
    public String busMsg;
    public String img;
    public List<DataBean> campList;

    @Keep
    public static class DataBean {
        public String campid;
        public String title;
        public String img;
        public long endtime;
        public boolean isfinish;
    }
}
