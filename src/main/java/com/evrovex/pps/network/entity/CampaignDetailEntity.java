/*
 * The campaign's fields sit in the nested campdetail object rather than at the top level, beside
 * the busCode and busMsg status pair.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * One campaign.
 */
@Keep
public class CampaignDetailEntity {

    public String busCode;
    public String busMsg;
    public CampdetailBean campdetail;

    @Keep
    public static class CampdetailBean {
        public String title;
        public String sub;
        public String intro;
        public String img;
        public int joinnum;
        public int clicknum;
    }
}
