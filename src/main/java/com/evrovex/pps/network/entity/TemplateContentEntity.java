/*
 * Reply that carries one template's content as a single JSON string, left unparsed here.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

/**
 * Content JSON of one template.
 */
@Keep
public class TemplateContentEntity {

    public String busCode;
    public String busMsg;
    public String content;
}
