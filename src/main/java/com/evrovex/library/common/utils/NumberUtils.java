/*
 * Shortens large counts for display.
 */
package com.evrovex.library.common.utils;

import java.text.DecimalFormat;

public class NumberUtils {

    /**
     * Below 10000 the plain number; from 10000 on, tens of thousands with one decimal at most and
     * the unit, e.g. 12345 with "万" gives "1.2万" and 20000 gives "2万".
     */
    public static String formatWan(int num, String unit) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        // For example, 99999 gives 9.9999, which "#.#" rounds to "10", so the result is "10万".
        return new DecimalFormat("#.#").format(num / 10000f) + unit;
    }
}
