/*
 * Error callback for the special list request; it forwards the Throwable to a static handler that
 * takes no activity.
 */
package com.evrovex.pps.activity;

import rx.functions.Action1;

final class RequestSpecialListErrorAction implements Action1 {
    /**
     * Stateless, so create always returns this same instance.
     */
    private static final RequestSpecialListErrorAction instance = new RequestSpecialListErrorAction();

    private RequestSpecialListErrorAction() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public void call(Object error) {
        PuzzleActivity.onRequestSpecialListError((Throwable)error);
    }
}
