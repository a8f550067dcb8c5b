/*
 * Error callback for the background category request, forwarding the Throwable to a static handler
 * that takes no activity.
 */
package com.evrovex.pps.activity;

import rx.functions.Action1;

final class GetBgCateErrorAction implements Action1 {
    /**
     * Holds no state, so create hands out this one shared instance.
     */
    private static final GetBgCateErrorAction instance = new GetBgCateErrorAction();

    private GetBgCateErrorAction() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public void call(Object error) {
        PuzzleActivity.onGetBgCateError((Throwable)error);
    }
}
