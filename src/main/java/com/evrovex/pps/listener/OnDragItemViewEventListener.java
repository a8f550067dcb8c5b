/*
 * Callbacks that a draggable item view sends to its host, covering attach, delete, edit, view,
 * change, click and double-click events.
 */
package com.evrovex.pps.listener;

import android.view.View;

public interface OnDragItemViewEventListener {
    void onAttachToView(View view);

    void onDragDelViewListener(View view);

    void onDragEditViewListener(View view);

    void onDragViewListener(View view);

    void onDragChangeListener();

    void onDragItemViewClickListener(View view);

    void onDragItemViewDoubleClicked(View view);
}
