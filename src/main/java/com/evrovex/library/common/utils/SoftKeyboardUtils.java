/*
 * Registers a global-layout listener on a view tree and reports only changes in keyboard state to
 * the caller. On each layout pass the listener compares the root view's height with the bottom of
 * the visible window frame. release removes the listener saved by the latest registration.
 */
package com.evrovex.library.common.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a root view and reports when the soft keyboard shows or hides, with its height.
 */
public class SoftKeyboardUtils {
    private View mRootView;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    /**
     * Last reported state. It starts false, so nothing is reported until the keyboard first
     * appears.
     */
    private boolean mVisible;

    public void onSoftKeyboardListener(View rootView, final OnSoftKeyboardChangeListener listener) {
        mRootView = rootView;
        mLayoutListener = () -> {
            Rect r = new Rect();
            mRootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = mRootView.getRootView().getHeight();
            // Height of the window area covered below the visible frame. For example, a root of
            // 1920 with a frame bottom of 1100 gives 820.
            int keyHeight = screenHeight - r.bottom;
            // More than a quarter of the screen hidden counts as the keyboard being up.
            boolean visible = keyHeight > screenHeight / 4;
            // With 820 > 1920 / 4 = 480 the keyboard counts as shown. Repeated layout passes in
            // the same state produce no calls.
            if (visible != mVisible) {
                mVisible = visible;
                // The reported height is 0 on hide.
                listener.onSoftKeyBoardChange(visible, visible ? keyHeight : 0);
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void release() {
        if (mRootView != null) {
            // Removes the exact listener object registered above. Nulling the root makes a second
            // release do nothing.
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mRootView = null;
        }
    }

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(boolean isVisible, int keyHeight);
    }
}
