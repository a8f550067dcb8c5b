/*
 * Carries only the busCode and busMsg status pair.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * Reply of statis_campclick.do.
 */
@Keep
public class CampaignStatisticsEntity {

    public String busCode;
    public String busMsg;
}
