/*
 * Adds half-gap spacing around RecyclerView grid items from a pixel amount and span count.
 */
package com.evrovex.pps.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int spanCount;

    public SpaceItemDecoration(int px, int spanCount) {
        this.space = px;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
            .State state) {
        // Example: space 20, span 2 gives position 0 left 10, bottom 10; position 1 also right 10.
        outRect.left = space/2;
        outRect.bottom = space/2;
        if (parent.getChildLayoutPosition(view) % spanCount == 0) {
            outRect.left = space/2;
        }
        if (parent.getChildLayoutPosition(view) % spanCount == 1) {
            outRect.right = space/2;
        }
    }
}
