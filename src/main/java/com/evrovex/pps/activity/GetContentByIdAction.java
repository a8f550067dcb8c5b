/*
 * Success callback for fetching template content by id: it casts the emitted item to a content
 * entity and passes it, together with the captured activity and dialog, to a static handler on
 * PuzzleActivity.
 */
package com.evrovex.pps.activity;

import android.app.AlertDialog;

import com.evrovex.pps.network.entity.TemplateContentEntity;

import rx.functions.Action1;

final class GetContentByIdAction implements Action1 {
    private final PuzzleActivity activity;
    /**
     * Dialog given at creation and passed on unchanged alongside the result.
     */
    private final AlertDialog dialog;

    private GetContentByIdAction(PuzzleActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public static Action1 create(PuzzleActivity activity, AlertDialog dialog) {
        return new GetContentByIdAction(activity, dialog);
    }

    @Override
    public void call(Object entity) {
        PuzzleActivity.onGetContentByIdResult(this.activity, this.dialog, (TemplateContentEntity)entity);
    }
}
