/*
 * Gives every item the same gap on all four sides, so neighbours end up twice as far apart as an
 * item is from the edge.
 */
package com.evrovex.pps.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps around each item of a strip: horizontal on the left and right, vertical above and below.
 */
public class SpacesItemsDecoration extends RecyclerView.ItemDecoration {
    private int horizontal;
    private int vertical;

    public SpacesItemsDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For horizontal 8, two neighbouring items are 16 apart, and the first item is 8 from the
        // edge.
        outRect.set(horizontal, vertical, horizontal, vertical);
    }
}
