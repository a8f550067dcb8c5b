/*
 * Holds the Application in a static field. getInstance returns null until init has run, and a
 * later init replaces the stored value.
 */
package com.evrovex.pps;

import android.app.Application;
import android.content.Context;

/**
 * Entry of the PPS module. App.onCreate calls init once; afterwards getInstance gives the
 * application context for resources, the package name and inflating.
 */
public class PPSModule {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getInstance() {
        return sApplication;
    }
}
