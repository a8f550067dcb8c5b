/*
 * The token string is the only field beyond the status pair.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * Qiniu upload token.
 */
@Keep
public class QiniuTokenEntity {

    public String busCode;
    public String busMsg;
    public String token;
}
