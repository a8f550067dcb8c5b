/*
 * Success callback for sticker categories: each emitted item is cast to a category entity and
 * handed, with the activity captured at creation, to a static PuzzleActivity handler.
 */
package com.evrovex.pps.activity;

import com.evrovex.pps.network.entity.StickerCateEntity;

import rx.functions.Action1;

final class GetStickerCateAction implements Action1 {
    private final PuzzleActivity activity;

    private GetStickerCateAction(PuzzleActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PuzzleActivity activity) {
        return new GetStickerCateAction(activity);
    }

    @Override
    public void call(Object entity) {
        PuzzleActivity.onGetStickerCateResult(this.activity, (StickerCateEntity)entity);
    }
}
