/*
 * Adapts an Rx callback to the puzzle screen: each emitted item is cast to a background click
 * event and handed to the bgSticker method of the activity captured at creation.
 */
package com.evrovex.pps.activity;

import com.evrovex.pps.utils.rx.BgClickEvent;

import rx.functions.Action1;

final class BgStickerAction implements Action1 {
    private final PuzzleActivity activity;

    private BgStickerAction(PuzzleActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PuzzleActivity activity) {
        return new BgStickerAction(activity);
    }

    @Override
    public void call(Object event) {
        this.activity.bgSticker((BgClickEvent)event);
    }
}
