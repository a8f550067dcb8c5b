/*
 * Error callback that forwards the Throwable to a static PuzzleActivity handler; because it keeps
 * the activity, create builds a new instance on each call.
 */
package com.evrovex.pps.activity;

import rx.functions.Action1;

final class GetGuestTempleteErrorAction implements Action1 {
    private final PuzzleActivity activity;

    private GetGuestTempleteErrorAction(PuzzleActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PuzzleActivity activity) {
        return new GetGuestTempleteErrorAction(activity);
    }

    @Override
    public void call(Object error) {
        PuzzleActivity.onGetGuestTempleteError(this.activity, (Throwable)error);
    }
}
