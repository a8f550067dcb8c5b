/*
 * Rx callback that casts each emitted item to a sticker click event and passes it to clickSticker
 * on the activity captured at creation.
 */
package com.evrovex.pps.activity;

import com.evrovex.pps.utils.rx.StickerClickEvent;

import rx.functions.Action1;

final class ClickStickerAction implements Action1 {
    private final PuzzleActivity activity;

    private ClickStickerAction(PuzzleActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PuzzleActivity activity) {
        return new ClickStickerAction(activity);
    }

    @Override
    public void call(Object event) {
        // An item of any other type fails this cast with a ClassCastException.
        this.activity.clickSticker((StickerClickEvent)event);
    }
}
