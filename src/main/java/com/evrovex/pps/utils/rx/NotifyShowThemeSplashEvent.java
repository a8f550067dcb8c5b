/*
 * An event that carries one ImageView; the constructor only stores it in the public field, which
 * receivers read directly.
 */
package com.evrovex.pps.utils.rx;

import android.widget.ImageView;

/**
 * The lobby feed shows its first theme picture; imageView is where the splash overlay points.
 */
public class NotifyShowThemeSplashEvent {
    public ImageView imageView;

    public NotifyShowThemeSplashEvent(ImageView imageView) {
        this.imageView = imageView;
    }
}
