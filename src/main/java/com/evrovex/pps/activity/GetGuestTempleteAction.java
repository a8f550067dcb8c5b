/*
 * Success callback that casts the emitted item to a KuaisuEntity and forwards it, with the
 * activity captured at creation, to onGetGuestTempleteResult on PuzzleActivity.
 */
package com.evrovex.pps.activity;

import com.evrovex.pps.network.entity.KuaisuEntity;

import rx.functions.Action1;

final class GetGuestTempleteAction implements Action1 {
    private final PuzzleActivity activity;

    private GetGuestTempleteAction(PuzzleActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PuzzleActivity activity) {
        return new GetGuestTempleteAction(activity);
    }

    @Override
    public void call(Object entity) {
        PuzzleActivity.onGetGuestTempleteResult(this.activity, (KuaisuEntity)entity);
    }
}
