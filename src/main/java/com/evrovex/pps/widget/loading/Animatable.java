package com.evrovex.pps.widget.loading;

/**
 * Animatables can be viewed by user. So they have duration to execute the stuff which they need
 */
public interface Animatable {

    /**
     * Duration of animation, like fade in or fade out
     */
    int ANIMATION_DURATION = 250;
    /**
     * Frame duration allows us to update UI in our case it redraw views in 60 frames per second
     */
    int FRAME_DURATION = 16;
}
