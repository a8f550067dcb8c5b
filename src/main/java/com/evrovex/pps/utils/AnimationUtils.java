/*
 * Builds a new slide-in or slide-out animation of 300 ms on each call. Both move only vertically,
 * by a fraction of the view's own height, so one pair suits panels of any size.
 */
package com.evrovex.pps.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for bottom panels and dialogs, measured in the view's own height.
 */
public class AnimationUtils {

    private static final long DURATION = 300;

    /** Slides the view up from below its place into it. */
    public static TranslateAnimation moveToViewLocation() {
        // Y runs from 1 (one full own height below) to 0 (its layout place); X stays at 0
        // throughout.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        return animation;
    }

    /** Slides the view down out of its place. */
    public static TranslateAnimation moveToViewBottom() {
        // Y runs from 0 to 1, ending one own height lower. The animation does not change the
        // view's visibility or layout.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(DURATION);
        return animation;
    }
}
