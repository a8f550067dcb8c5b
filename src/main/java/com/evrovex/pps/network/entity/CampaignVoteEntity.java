/*
 * No vote count comes back here, only busCode and busMsg.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * Reply of vote.do.
 */
@Keep
public class CampaignVoteEntity {

    public String busCode;
    public String busMsg;
}
