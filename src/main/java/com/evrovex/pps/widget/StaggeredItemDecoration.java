/*
 * Computes each item's gaps from its column index in a staggered grid. The left and right shares
 * are chosen so that every column ends up the same width.
 */
package com.evrovex.pps.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even gaps in a staggered grid: space between columns and at both edges (shared out by column),
 * and below every item. Full-span rows (headers, footers) get no side gaps; with hasHeader the
 * full-span header row gets the gap below it too.
 */
public class StaggeredItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int spanCount;
    private boolean hasHeader;

    public StaggeredItemDecoration(int space, int spanCount) {
        this(space, spanCount, false);
    }

    public StaggeredItemDecoration(int space, int spanCount, boolean hasHeader) {
        this.space = space;
        this.spanCount = spanCount;
        this.hasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast works only when the RecyclerView uses StaggeredGridLayoutManager.
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (params.isFullSpan()) {
            // Full-span rows get no side gaps. They get a bottom gap only when hasHeader is set,
            // and that applies to every full-span row, footers included.
            outRect.set(0, 0, 0, hasHeader ? space : 0);
            return;
        }
        // With 2 columns and 12px: column 0 gets 12 left, 6 right; column 1 gets 6 left, 12 right.
        int column = params.getSpanIndex();
        // A column's right share plus the next column's left share always add up to space. With 3
        // columns and 30px: 30/10, 20/20 and 10/30. Integer division can lose a pixel when space
        // does not divide evenly.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        outRect.bottom = space;
    }
}
