/*
 * Success callback for a template upload: it casts the emitted item to an upload entity and passes
 * it, after the captured activity and two strings, to a static PuzzleActivity handler.
 */
package com.evrovex.pps.activity;

import com.evrovex.pps.network.entity.UploadTemplateEntity;

import rx.functions.Action1;

final class UploadTemplateAction implements Action1 {
    private final PuzzleActivity activity;
    /**
     * Both strings are fixed when the callback is created and passed through unchanged in the same
     * order, first then second.
     */
    private final String first;
    private final String second;

    private UploadTemplateAction(PuzzleActivity activity, String first, String second) {
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    public static Action1 create(PuzzleActivity activity, String first, String second) {
        return new UploadTemplateAction(activity, first, second);
    }

    @Override
    public void call(Object entity) {
        PuzzleActivity.onUploadTemplateResult(this.activity, this.first, this.second, (UploadTemplateEntity)entity);
    }
}
