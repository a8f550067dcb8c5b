/*
 * Public fields are set from the reply by name, and @Keep stops shrinking tools from renaming or
 * dropping them.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * Reply of add_comm.do: the new comment's id and time.
 */
@Keep
public class AddCommentEntity {

    public String busCode;
    public String busMsg;
    public String cid;
    public long addTime;
}
