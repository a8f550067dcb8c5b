/*
 * Collection of app and device queries plus keyboard helpers. The methods without a Context
 * argument read ContextUtils, so they need Global.init to have run; the others work from whatever
 * Context is passed. Several of them only forward to DateUtils, CollectionUtils or NetUtils.
 */
package com.evrovex.library.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Collection;

public class CommonUtils {

    /**
     * The UMENG_CHANNEL meta-data of the application, or null when the manifest has none.
     */
    public static String getAPPChannel() {
        try {
            Context context = ContextUtils.getContext();
            // GET_META_DATA is needed; without it metaData stays null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's code: the last part of its package name, e.g. "pps" for com.elneza.pps.
     */
    public static String getLekuAppCode() {
        String pkg = ContextUtils.getContext().getPackageName();
        // With no dot, lastIndexOf gives -1 and the whole package name is returned.
        return pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    public static String getAppName(Context context) {
        // loadLabel gives the manifest label, resolved from its resource when it names one.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string rather than null when the package cannot be found; getVersionCode
            // answers 0 in the same case.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getScreenWidth(Context context) {
        // Pixel sizes follow the current configuration, so width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The system status bar height in pixels, 0 when the system gives none.
     */
    public static int getStatusHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; an id of 0 means there is
        // no such dimension.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getTime(long time) {
        return DateUtils.formatDate(time);
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return CollectionUtils.isEmpty(collection);
    }

    public static boolean isNetworkAvailable() {
        return NetUtils.isNetworkAvailable();
    }

    /**
     * Focuses the field and opens the keyboard a moment later, once a newly shown window has
     * focus.
     */
    public static void showKeyboard(final EditText editText) {
        editText.requestFocus();
        // Posted to the field, so it runs on the UI thread about 200 ms after focus is requested.
        editText.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }, 200);
    }

    public static void hideKeybord(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view that is not attached has no window token, and then no keyboard is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
