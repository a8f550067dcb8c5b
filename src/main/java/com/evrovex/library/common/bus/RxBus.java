/*
 * Process-wide publish/subscribe bus over a single Rx subject.
 */
package com.evrovex.library.common.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus: post an event, and every subscriber of its class gets it. Subscribers only
 * see events posted after they subscribed.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    /**
     * The SerializedSubject lets post be called from several threads at once. Subscribers run on
     * the posting thread and get no earlier events.
     */
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObserverable(Class<T> eventType) {
        // ofType passes instances of eventType, subclasses included, already cast.
        return mBus.ofType(eventType);
    }
}
