/*
 * Only the status pair is mapped; no config values are read into this class.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * Reply of kv.do.
 */
@Keep
public class OnlineConfigEntity {

    public String busCode;
    public String busMsg;
}
