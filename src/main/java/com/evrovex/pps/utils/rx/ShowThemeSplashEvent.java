/*
 * An event wrapping the ImageView the overlay is placed under; the constructor stores it and
 * receivers read the field.
 */
package com.evrovex.pps.utils.rx;

import android.widget.ImageView;

/**
 * Asks the home screen to show the theme splash overlay below imageView.
 */
public class ShowThemeSplashEvent {
    public ImageView imageView;

    public ShowThemeSplashEvent(ImageView imageView) {
        this.imageView = imageView;
    }
}
