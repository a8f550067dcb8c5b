/*
 * Thin typed access to the default SharedPreferences file. put picks the editor method from the
 * runtime type of the value, and get picks the getter from the type of the default. A key must
 * therefore be read with a default of the same type it was written with; mixing types makes
 * SharedPreferences throw ClassCastException.
 */
package com.evrovex.library.common.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One SharedPreferences file (the app's default one) for simple values. The type stored or read is
 * taken from the value or the default: String, Integer, Boolean, Float or Long.
 */
public class SPUtils {

    private static SharedPreferences sp() {
        // Needs ContextUtils to be initialised.
        return PreferenceManager.getDefaultSharedPreferences(ContextUtils.getContext());
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its text, e.g. a Double 1.5 as "1.5". A null value
            // removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null default also ends here, and the key is read as a String.
        return sp.getString(key, (String) defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    public static boolean contains(String key) {
        return sp().contains(key);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    /**
     * The logged-in user's id as saved by AccountUtils.saveUser, or "" when nobody is logged in.
     */
    public static String getUserId() {
        return getString("user_id", "");
    }
}
