/*
 * Shows toasts through one static Toast that each call replaces.
 */
package com.evrovex.library.common.utils;

import android.widget.Toast;

/**
 * Toasts on the application context, short unless asked otherwise. A new toast replaces the one
 * still showing.
 */
public class CustomToask {
    private static Toast sToast;

    public static void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void showToast(String msg, int duration) {
        if (sToast != null) {
            // Cancelling first stops quick successive messages from queuing one after another.
            sToast.cancel();
        }
        // Needs ContextUtils to be initialised and a thread with a Looper, such as the main
        // thread.
        sToast = Toast.makeText(ContextUtils.getContext(), msg, duration);
        sToast.show();
    }

    public static void showToast(int resId) {
        showToast(ContextUtils.getContext().getString(resId));
    }

    public static void showNoNetworkToast() {
        showToast("网络不给力，请检查网络设置");
    }
}
