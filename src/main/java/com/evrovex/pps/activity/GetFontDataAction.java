/*
 * Success callback for font data: the emitted item is cast to a font list entity and forwarded,
 * with the activity captured at creation, to a static handler on PuzzleActivity.
 */
package com.evrovex.pps.activity;

import com.evrovex.pps.network.entity.FontListEntity;

import rx.functions.Action1;

final class GetFontDataAction implements Action1 {
    private final PuzzleActivity activity;

    private GetFontDataAction(PuzzleActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PuzzleActivity activity) {
        return new GetFontDataAction(activity);
    }

    @Override
    public void call(Object entity) {
        PuzzleActivity.onGetFontDataResult(this.activity, (FontListEntity)entity);
    }
}
