/*
 * Tracks visibility in isVisible from two sources: the hint read when the view is created, and
 * every later setUserVisibleHint call. Subclasses check isPrepared and isLoadFinished themselves
 * before loading.
 */
package com.evrovex.pps.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that loads its data only once it is shown: subclasses set isPrepared when their views
 * are bound, and lazyLoad() runs again whenever the page becomes visible.
 */
public abstract class LazyFragment extends BaseFragment {
    protected boolean isVisible;
    protected boolean isPrepared;
    protected boolean isLoadFinished;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A fragment outside a pager never gets a hint, and its default hint is true.
        isVisible = getUserVisibleHint();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            // Called on every true hint, repeated ones included, and possibly before the view
            // exists, so lazyLoad must guard on isPrepared.
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
