/*
 * Reports soft-keyboard opening and closing by watching its own size. When the window resizes,
 * onSizeChanged compares the new height with the old one and passes the difference to the listener
 * that was set. Nothing is reported until a listener is set.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that reports the soft keyboard: with adjustResize the window shrinks when the
 * keyboard opens and grows back when it closes, and the height change is passed on.
 */
public class AdjustSizeLinearRelativeLayout extends RelativeLayout {
    private SoftkeyBoardListener mListener;

    public AdjustSizeLinearRelativeLayout(Context context) {
        super(context);
    }

    public AdjustSizeLinearRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoftKeyBoardListener(SoftkeyBoardListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only height changes at an unchanged width, after the first layout, come from the keyboard.
        if (mListener == null || oldh == 0 || w != oldw) {
            return;
        }
        // A height going from 1920 to 1100 reports 820 as the keyboard's height. Going back from
        // 1100 to 1920 reports 820 to keyBoardInvisable. Equal heights report nothing.
        if (h < oldh) {
            mListener.keyBoardVisable(oldh - h);
        } else if (h > oldh) {
            mListener.keyBoardInvisable(h - oldh);
        }
    }

    public interface SoftkeyBoardListener {
        void keyBoardVisable(int height);

        void keyBoardInvisable(int height);
    }
}
