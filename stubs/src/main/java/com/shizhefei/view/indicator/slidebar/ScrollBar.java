// Replacement for com.shizhefei.view.indicator.slidebar.ScrollBar (a library no registry serves),
// written from the app's calls: the bar an indicator draws over its selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {

    enum Gravity { TOP, CENTER, BOTTOM }

    /** The view drawn as the bar, sized by getWidth/getHeight. */
    View getSlideView();

    int getWidth(int tabWidth);

    int getHeight(int tabHeight);

    Gravity getGravity();
}
