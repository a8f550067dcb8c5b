/*
 * Static holder for the application context that the library's utils use; it is null until init
 * runs.
 */
package com.evrovex.library.common.utils;

import android.content.Context;

/**
 * Holds the application context, set once by Global.init at start-up.
 */
public class ContextUtils {
    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so no activity is held.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
