/*
 * Each mouldList entry is one work with its author's id, name and picture. praisenum and voteNum
 * are counts beside the ispraise and isvote flags, and addtime is read as a string.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Works entered in a campaign, one page.
 */
@Keep
public class CampaignMouldEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> mouldList;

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
        public int voteNum;
        public boolean ispraise;
        public boolean isvote;
        public int position;
    }
}
