/*
 * A staggered grid layout manager that passes span count and orientation straight to
 * StaggeredGridLayoutManager and adds nothing of its own.
 */
package com.evrovex.pps.widget;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * The app's staggered grid manager.
 */
public class MyStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public MyStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
