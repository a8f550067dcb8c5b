/*
 * Error callback for the content-by-id request: it forwards the Throwable and the dialog captured
 * at creation to a static handler, without any activity reference.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;

import rx.functions.Action1;

final class GetContentByIdErrorAction implements Action1 {
    private final AlertDialog dialog;

    private GetContentByIdErrorAction(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static Action1 create(AlertDialog dialog) {
        return new GetContentByIdErrorAction(dialog);
    }

    @Override
    public void call(Object error) {
        PuzzleActivity.onGetContentByIdError(this.dialog, (Throwable)error);
    }
}
