/*
 * Returns an activity's class name without its package, e.g. "MainActivity".
 */
package com.evrovex.library.common.utils;

import android.app.Activity;

public class ActivityUtils {

    public static String getActivityName(Activity activity) {
        return activity.getClass().getSimpleName();
    }
}
