/*
 * Adds a fixed gap to the right of and below every item, with none to the left or above.
 */
package com.evrovex.pps.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item the same gap on its right and below it.
 */
public class SpacesItemRightBottom extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemRightBottom(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last column and last row also get the gap, so the list's right and bottom edges are
        // padded too.
        outRect.right = space;
        outRect.bottom = space;
    }
}
