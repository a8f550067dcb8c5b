/*
 * Disables over-scroll on one ViewPager. The setting stays until that pager's mode is changed
 * again.
 */
package com.evrovex.library.common.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerUtils {

    /**
     * Turns off the glow drawn at the first and last page when the pager is dragged past them.
     */
    public static void removeShadows(ViewPager viewPager) {
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
