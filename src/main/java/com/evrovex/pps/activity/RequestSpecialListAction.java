/*
 * Success callback for the special list request: the emitted item is cast to a SpecialEntity and
 * forwarded, with the activity captured at creation, to a static PuzzleActivity handler.
 */
package com.evrovex.pps.activity;

import com.evrovex.pps.network.entity.SpecialEntity;

import rx.functions.Action1;

final class RequestSpecialListAction implements Action1 {
    private final PuzzleActivity activity;

    private RequestSpecialListAction(PuzzleActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PuzzleActivity activity) {
        return new RequestSpecialListAction(activity);
    }

    @Override
    public void call(Object entity) {
        PuzzleActivity.onRequestSpecialListResult(this.activity, (SpecialEntity)entity);
    }
}
