/*
 * Tells a single tap, a double tap and a long press apart from raw touch events, using two
 * timestamps and a check posted 500 ms after the first press. A second press within 500 ms fires
 * onDoubleClick at once. Otherwise the delayed check decides: if the finger has already lifted it
 * is a single tap, and if it is still down it is a long press. Either way the state is then reset.
 */
package com.evrovex.pps.widget;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Description：处理单击、双击事件
 */
public class OnClickListener implements View.OnTouchListener {
    private static final String TAG = "OnClickListener";
    private long firstClickTime;
    private long secondClickTime;
    private long stillTime;
    /**
     * Set on ACTION_UP and read by the delayed check to tell a tap from a press that is still
     * held.
     */
    private boolean isUp = false;
    private boolean isDoubleClick = false;
    private ClickCallback mCallback;

    public OnClickListener(ClickCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isUp = false;
                // Both times are zero only when no press sequence is pending.
                if (firstClickTime == 0 & secondClickTime == 0) {
                    firstClickTime = System.currentTimeMillis();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isUp) {
                                Log.d(TAG, "长安");
                                firstClickTime = 0;
                                secondClickTime = 0;
                                isDoubleClick = false;
                            } else {
                                if (!isDoubleClick && mCallback != null) {
                                    mCallback.onSingleClick();
                                    Log.d(TAG, "点击");
                                }
                                isDoubleClick = false;
                                firstClickTime = 0;
                                secondClickTime = 0;

                            }
                        }
                    }, 500);
                } else {
                    secondClickTime = System.currentTimeMillis();
                    // For example, presses at 1000 and 1300 ms give 300, which is under 500, so
                    // this is a double tap; isDoubleClick then stops the pending check from also
                    // firing a single tap.
                    stillTime = secondClickTime - firstClickTime;
                    if (stillTime < 500 && mCallback != null) {
                        mCallback.onDoubleClick();
                        Log.d(TAG, "双击");
                        isDoubleClick = true;
                        firstClickTime = 0;
                        secondClickTime = 0;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isUp = true;
                break;

        }
        // Every event is consumed, so the view's own click handling never runs.
        return true;
    }

    public interface ClickCallback {
        public void onDoubleClick();

        public void onSingleClick();
    }
}
