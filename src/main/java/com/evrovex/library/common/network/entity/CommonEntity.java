/*
 * Gson-parsed reply with only the business status code and message; @Keep preserves the field
 * names Gson matches.
 */
package com.evrovex.library.common.network.entity;

import android.support.annotation.Keep;

/**
 * Response with only the business code ("0" is success) and message.
 */
@Keep
public class CommonEntity {
    public String busCode;
    public String busMsg;
}
