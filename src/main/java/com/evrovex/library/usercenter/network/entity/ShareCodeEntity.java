/*
 * Status code and message, plus a single string value in nid.
 */
package com.evrovex.library.usercenter.network.entity;

import android.support.annotation.Keep;

@Keep
public class ShareCodeEntity {
    public String busCode;
    public String busMsg;
    public String nid;
}
