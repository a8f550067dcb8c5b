/*
 * Entries arrive under recomList with CampaignMouldEntity's work fields minus votes and position:
 * ids, author, a string addtime, praisenum and ispraise.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Included works, one page.
 */
@Keep
public class PastIncludeEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> recomList;

    @Keep
    public static class DataBean {
        public String mid;
        public String img;
        public String rate;
        public String userid;
        public String username;
        public String userimg;
        public String addtime;
        public int praisenum;
        public boolean ispraise;
    }
}
