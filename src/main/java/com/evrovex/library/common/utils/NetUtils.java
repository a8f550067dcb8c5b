/*
 * Connectivity checks through ConnectivityManager; isNetworkAvailable uses the application context
 * from ContextUtils.
 */
package com.evrovex.library.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * The type of the connected network (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE ...), or -1
     * when there is none.
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Network types are 0 or above, so -1 never clashes with a real type. A network that is
        // present but not connected counts as none.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isNetworkAvailable() {
        return getNetWorkState(ContextUtils.getContext()) != -1;
    }
}
