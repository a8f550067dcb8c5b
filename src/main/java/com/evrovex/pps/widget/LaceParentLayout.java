/*
 * A View that takes over every touch while lace mode is on: it stops its parent from intercepting
 * the gesture, passes each event to the registered listener and reports the event as handled.
 * Outside lace mode, touches get the default View handling. setInLaceMode also copies the flag
 * into Constants.LACE_MODE for other code to read.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrovex.pps.utils.Constants;

public class LaceParentLayout extends View {


    public interface OnLaceTouchListener {
        void laceTouch(MotionEvent event);
    }

    /** 是否是缟模式 */
    private boolean mInLaceMode;
    private OnLaceTouchListener mOnLaceTouchListener;

    public LaceParentLayout(Context context) {
        this(context, null);
    }

    public LaceParentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaceParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInLaceMode = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mInLaceMode) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
            // The listener is called without a null check, so it must be set before lace mode is
            // switched on.
            mOnLaceTouchListener.laceTouch(event);
        } else {
            return super.onTouchEvent(event);
        }
        return true;
    }

    public void setOnLaceTouchListener(OnLaceTouchListener onLaceTouchListener) {
        mOnLaceTouchListener = onLaceTouchListener;
    }

    public void setInLaceMode(boolean inLaceMode) {
        this.mInLaceMode = inLaceMode;
        Constants.LACE_MODE = inLaceMode;
    }
}
