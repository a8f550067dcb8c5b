/*
 * A seek bar whose touch input can be switched off with setCanSeek; all other behaviour is the
 * default.
 */
package com.evrovex.pps.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LaceSeekbar extends AppCompatSeekBar {
    private boolean mCanSeek = true;

    public LaceSeekbar(Context context) {
        super(context);
    }

    public LaceSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public LaceSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanSeek(boolean canSeek) {
        this.mCanSeek = canSeek;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When seeking is disabled, the event never reaches super and false is returned, so a
        // touch cannot move the thumb.
        return mCanSeek && super.onTouchEvent(event);
    }
}
