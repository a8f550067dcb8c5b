/*
 * Only the status pair, busCode and busMsg, is read from this reply.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * Reply of themlist.do.
 */
@Keep
public class AlbumListEntity {

    public String busCode;
    public String busMsg;
}
