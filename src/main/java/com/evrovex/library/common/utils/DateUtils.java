/*
 * Formats millisecond time stamps as dates, relative ages and remaining durations, using Chinese
 * unit words.
 */
package com.evrovex.library.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps are milliseconds since 1970.
 */
public class DateUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String stamp2Date(long stamp, String format) {
        // A new SimpleDateFormat is made per call, in the device's default locale and time zone;
        // no instance is shared between calls.
        return new SimpleDateFormat(format).format(new Date(stamp));
    }

    /**
     * e.g. "2024-03-05".
     */
    public static String formatDate(long stamp) {
        return stamp2Date(stamp, "yyyy-MM-dd");
    }

    /**
     * How long ago: "刚刚", "5分钟前", "3小时前", "2天前", and the date from 30 days on.
     */
    public static String getAddTime(long stamp) {
        long diff = System.currentTimeMillis() - stamp;
        // A stamp in the future gives a negative diff, so it also yields "刚刚".
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            // Integer division rounds down. For example, 125 minutes ago is 7,500,000 ms, which
            // gives "2小时前".
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return formatDate(stamp);
    }

    /**
     * Time left from startTime (0 means now) to endTime ("yyyy-MM-dd HH:mm:ss"), e.g. "2天3小时",
     * "5小时20分钟" or "8分钟"; "0分钟" once it has passed.
     */
    public static String dateDiff(String endTime, long startTime) {
        long end;
        try {
            end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime).getTime();
        } catch (ParseException e) {
            // An endTime that cannot be parsed gives an empty string.
            return "";
        }
        long diff = Math.max(0, end - (startTime == 0 ? System.currentTimeMillis() : startTime));
        if (diff >= DAY) {
            // Lower units are dropped: 2 days, 3 hours and 40 minutes gives "2天3小时".
            return diff / DAY + "天" + diff % DAY / HOUR + "小时";
        } else if (diff >= HOUR) {
            return diff / HOUR + "小时" + diff % HOUR / MINUTE + "分钟";
        }
        return diff / MINUTE + "分钟";
    }

    /**
     * A name from the current time down to the millisecond, e.g. "20240305143012123".
     */
    public static String createFileName() {
        // Two calls within the same millisecond give the same name.
        return stamp2Date(System.currentTimeMillis(), "yyyyMMddHHmmssSSS");
    }
}
