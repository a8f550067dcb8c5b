/*
 * Rx callback that casts each emitted item to a DiaryLaceItem and passes it to paintClick on the
 * activity captured at creation.
 */
package com.evrovex.pps.activity;

import com.evrovex.pps.bean.DiaryLaceItem;

import rx.functions.Action1;

final class PaintClickAction implements Action1 {
    private final PuzzleActivity activity;

    private PaintClickAction(PuzzleActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PuzzleActivity activity) {
        return new PaintClickAction(activity);
    }

    @Override
    public void call(Object item) {
        this.activity.paintClick((DiaryLaceItem)item);
    }
}
