/*
 * The address arrives in the load field, next to the busCode and busMsg status.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * Download address of one font.
 */
@Keep
public class FontUrlEntity {

    public String busCode;
    public String busMsg;
    public String load;
}
