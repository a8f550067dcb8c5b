/*
 * Error callback for the template upload that forwards the Throwable, with the activity captured
 * at creation, to a static PuzzleActivity handler; create returns a new instance on each call.
 */
package com.evrovex.pps.activity;

import rx.functions.Action1;

final class UploadTemplateErrorAction implements Action1 {
    private final PuzzleActivity activity;

    private UploadTemplateErrorAction(PuzzleActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PuzzleActivity activity) {
        return new UploadTemplateErrorAction(activity);
    }

    @Override
    public void call(Object error) {
        PuzzleActivity.onUploadTemplateError(this.activity, (Throwable)error);
    }
}
