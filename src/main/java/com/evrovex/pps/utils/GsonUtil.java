/*
 * Gson instances can be shared across threads, so one static instance serves every call.
 */
package com.evrovex.pps.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for turning editor data (lace lines) into JSON.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
