/*
 * Callbacks that a diary item view sends to its host, covering attach, delete, view, change,
 * double-click, copy and bring-background-to-front events.
 */
package com.evrovex.pps.listener;

import android.view.View;

public interface OnDiaryItemViewEventListener {
    void onAttachToView(View view);

    void onDiaryDelViewListener(View view);

    void onDiaryViewListener(View view);

    void onDiaryChangeListener();

    void onDiaryItemViewDoubleClicked(View view);

    void bringBgToFrontListener();

    void copy(View view);
}
