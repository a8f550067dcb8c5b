/*
 * An event for a picked sticker; the constructor sets only url, and eid and icon stay null unless
 * assigned afterwards.
 */
package com.evrovex.pps.utils.rx;

/**
 * A sticker was picked; url is its picture. eid and icon describe a sticker given by id with its
 * icon (a String path) instead.
 */
public class StickerClickEvent {
    public String url;
    public String eid;
    public Object icon;

    public StickerClickEvent(String url) {
        this.url = url;
    }
}
