/*
 * Passes px and spanCount unchanged to SpaceItemDecoration's constructor and adds nothing.
 */
package com.evrovex.pps.widget;

/**
 * Same spacing as SpaceItemDecoration, under the name the sticker and background grids use.
 */
public class SpacesItemDecoration extends SpaceItemDecoration {
    public SpacesItemDecoration(int px, int spanCount) {
        super(px, spanCount);
    }
}
