/*
 * Reply to an upload, giving back mid, the id under which the new work is stored.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * Reply of mould/up.do: the new work's id.
 */
@Keep
public class UploadTemplateEntity {

    public String busCode;
    public String busMsg;
    public String mid;
}
