/*
 * Success callback for the background category request: the emitted item is cast to a category
 * entity and forwarded, with the activity captured at creation, to a static handler on
 * PuzzleActivity.
 */
package com.evrovex.pps.activity;

import com.evrovex.pps.network.entity.BgCateEntity;

import rx.functions.Action1;

final class GetBgCateAction implements Action1 {
    private final PuzzleActivity activity;

    private GetBgCateAction(PuzzleActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PuzzleActivity activity) {
        return new GetBgCateAction(activity);
    }

    @Override
    public void call(Object entity) {
        PuzzleActivity.onGetBgCateResult(this.activity, (BgCateEntity)entity);
    }
}
