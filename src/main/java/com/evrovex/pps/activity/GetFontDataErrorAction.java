package com.evrovex.pps.activity;

import rx.functions.Action1;

final class GetFontDataErrorAction implements Action1 {
    /**
     * Stateless, so every call to create returns this same instance.
     */
    private static final GetFontDataErrorAction instance = new GetFontDataErrorAction();

    private GetFontDataErrorAction() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public void call(Object error) {
        PuzzleActivity.onGetFontDataError((Throwable)error);
    }
}
