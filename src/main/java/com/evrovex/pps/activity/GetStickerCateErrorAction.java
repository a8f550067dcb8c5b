/*
 * Error callback for the sticker category request that forwards the Throwable to a static handler
 * needing no activity.
 */
package com.evrovex.pps.activity;

import rx.functions.Action1;

final class GetStickerCateErrorAction implements Action1 {
    /**
     * No state is held, so one shared instance serves every create call.
     */
    private static final GetStickerCateErrorAction instance = new GetStickerCateErrorAction();

    private GetStickerCateErrorAction() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public void call(Object error) {
        PuzzleActivity.onGetStickerCateError((Throwable)error);
    }
}
