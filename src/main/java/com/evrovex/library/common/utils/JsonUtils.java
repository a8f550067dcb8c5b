/*
 * Reads fields through the org.json opt methods without failing on a null object.
 */
package com.evrovex.library.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a field of a JSONObject, giving the default when the object is null or the field is
 * missing, null or of another type.
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key, String defaultValue) {
        // The isNull check matters, because optString turns a JSON null into the text "null".
        // Numbers and booleans come back as their text, e.g. 5 as "5".
        return json == null || json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        // optInt converts values: the string "12" gives 12 and 3.7 gives 3. Only values it cannot
        // convert give the default.
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }

    public static double getDouble(JSONObject json, String key, double defaultValue) {
        return json == null ? defaultValue : json.optDouble(key, defaultValue);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        return json == null ? defaultValue : json.optBoolean(key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        // A field of another kind, such as a string, counts as missing.
        JSONObject value = json == null ? null : json.optJSONObject(key);
        return value == null ? defaultValue : value;
    }

    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        JSONArray value = json == null ? null : json.optJSONArray(key);
        return value == null ? defaultValue : value;
    }
}
