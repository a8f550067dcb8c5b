/*
 * Event holding one background choice; url is set once when it is created.
 */
package com.evrovex.pps.utils.rx;

/**
 * A background was picked; url is its picture (remote URL or local path).
 */
public class BgClickEvent {
    public String url;

    public BgClickEvent(String url) {
        this.url = url;
    }
}
