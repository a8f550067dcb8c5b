/*
 * Form-encodes a string as UTF-8 and passes the checked UnsupportedEncodingException on to
 * callers.
 */
package com.evrovex.library.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    /**
     * URL-encodes the whole string as UTF-8, so ':' and '/' are escaped too.
     */
    public static String encode(String str) throws UnsupportedEncodingException {
        return URLEncoder.encode(str, "UTF-8");
    }
}
