/*
 * Keeps a screen's root content view sized to the area above the soft keyboard. assistActivity
 * attaches a global layout listener to the first child of android.R.id.content, so it must be
 * called after setContentView. The listener holds the only reference to the instance and is never
 * removed.
 */
package com.evrovex.library.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * For screens drawn under a translucent status bar, where adjustResize does not work: shrinks the
 * content view to the part of the window the soft keyboard leaves visible, and restores it when
 * the keyboard hides.
 */
public class InputMothedUtil {
    private final View mChild;
    private int mLastUsableHeight;

    public static void assistActivity(Activity activity) {
        new InputMothedUtil(activity);
    }

    private InputMothedUtil(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChild = content.getChildAt(0);
        mChild.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChild);
    }

    private void resizeChild() {
        Rect r = new Rect();
        mChild.getWindowVisibleDisplayFrame(r);
        // Uses bottom, not height, because the content draws under the status bar from the top of
        // the window.
        int usableHeight = r.bottom;
        // mLastUsableHeight starts at 0, so the first layout pass always resizes.
        if (usableHeight != mLastUsableHeight) {
            // For example, a full height of 1920 with 1100 usable hides 820, which is more than
            // 480, so the child shrinks to 1100. With 1850 usable only 70 is hidden, and the child
            // gets back 1920.
            int fullHeight = mChild.getRootView().getHeight();
            // More than a quarter of the screen hidden: the keyboard is up.
            mChild.getLayoutParams().height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : fullHeight;
            mChild.requestLayout();
            mLastUsableHeight = usableHeight;
        }
    }
}
