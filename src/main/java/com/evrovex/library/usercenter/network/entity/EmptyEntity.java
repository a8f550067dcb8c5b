/*
 * Response that carries only a status code and a message, with no payload.
 */
package com.evrovex.library.usercenter.network.entity;

import android.support.annotation.Keep;

@Keep
public class EmptyEntity {
    public String busCode;
    public String busMsg;
}
