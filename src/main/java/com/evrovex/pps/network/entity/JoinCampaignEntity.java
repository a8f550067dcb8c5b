/*
 * Only busCode and busMsg are read back after joining.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * Reply of camp_join.do.
 */
@Keep
public class JoinCampaignEntity {

    public String busCode;
    public String busMsg;
}
