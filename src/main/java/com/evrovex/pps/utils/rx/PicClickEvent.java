/*
 * An event holding the tapped picture's path and its cell view; both are public fields, set once
 * by the constructor and read directly.
 */
package com.evrovex.pps.utils.rx;

import android.view.View;

/**
 * A picture was tapped in a chooser grid; pic is its path and view the tapped cell (the start of
 * the fly-in animation).
 */
public class PicClickEvent {
    public String pic;
    public View view;

    public PicClickEvent(String pic, View view) {
        this.pic = pic;
        this.view = view;
    }
}
