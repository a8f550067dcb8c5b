/*
 * Carries only the busCode and busMsg status of that request.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * Reply of mould_recom.do.
 */
@Keep
public class MouldRecomEntity {

    public String busCode;
    public String busMsg;
}
