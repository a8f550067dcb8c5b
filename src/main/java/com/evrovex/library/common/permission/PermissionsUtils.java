/*
 * Requests runtime permissions and calls back once all are granted. checkPermissions asks only for
 * the ones not yet granted and files the listener in sListeners under a fresh request code.
 * onRequestPermissionsResult, fed from the activity, then takes that listener out and calls it
 * when every result is a grant. The state is static and shared by all activities.
 */
package com.evrovex.library.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: getSucceed runs once every permission asked for is granted, straight away
 * when they already are. The activity must hand its onRequestPermissionsResult to
 * onRequestPermissionsResult here (the base activities do).
 */
public class PermissionsUtils {
    /**
     * Request codes run from 0x5000 to 0x50FF, within the lower 16 bits that FragmentActivity
     * allows for request codes.
     */
    private static final int REQUEST_CODE_BASE = 0x5000;
    private static final SparseArray<PermissionsListener> sListeners = new SparseArray<>();
    private static int sNextRequest;

    public static void checkPermissions(Activity activity, PermissionsListener listener, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.getSucceed();
        } else {
            // The counter cycles through 256 codes, so the 257th request reuses 0x5000. For
            // example, sNextRequest 300 gives 0x5000 + 44.
            int requestCode = REQUEST_CODE_BASE + (sNextRequest++ % 0x100);
            sListeners.put(requestCode, listener);
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Requests that did not come from checkPermissions are ignored. A refused permission drops
     * the request without calling the listener.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionsListener listener = sListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        // Removed before the results are checked, so each listener is called at most once and a
        // refused request leaves no entry behind.
        sListeners.remove(requestCode);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        listener.getSucceed();
    }

    public interface PermissionsListener {
        void getSucceed();
    }
}
