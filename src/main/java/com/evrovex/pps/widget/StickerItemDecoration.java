/*
 * Sizes the gap on each side of a sticker from its column index. The outer edges get no gap, and
 * every column keeps the same width.
 */
package com.evrovex.pps.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Sticker grid gaps: space between the columns only (none at the edges), and below every item.
 */
public class StickerItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int spanCount;

    public StickerItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast works only when the RecyclerView uses a GridLayoutManager.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // With 3 columns and 30px: column 0 gets 0/20, column 1 gets 10/10, column 2 gets 20/0.
        int column = params.getSpanIndex();
        // Each column's right plus the next column's left equals space: with 3 columns and 30px,
        // 20 + 10 = 30 and 10 + 20 = 30. Integer division can lose a pixel when space does not
        // divide evenly.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        // The last row also gets the gap below it.
        outRect.bottom = space;
    }
}
