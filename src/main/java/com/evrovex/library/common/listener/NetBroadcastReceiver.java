/*
 * Turns connectivity broadcasts into a callback carrying the state from NetUtils.getNetWorkState.
 * Whoever registers the receiver also sets the listener; while none is set, broadcasts are
 * dropped.
 */
package com.evrovex.library.common.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evrovex.library.common.utils.NetUtils;

/**
 * Register for ConnectivityManager.CONNECTIVITY_ACTION. The listener gets the connected network's
 * type, or -1 when there is no connection.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    private NetWorkStateListener mListener;

    public void setNetWorkStateListener(NetWorkStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions and a missing listener both end the call without any work.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && mListener != null) {
            mListener.onNetWorkStateChange(NetUtils.getNetWorkState(context));
        }
    }

    public interface NetWorkStateListener {
        void onNetWorkStateChange(int netWorkState);
    }
}
