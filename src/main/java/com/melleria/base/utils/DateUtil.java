/*
 * Formats dates as text with SimpleDateFormat in the default time zone and the US locale, so
 * digits stay ASCII whatever the user's language.
 */
package com.melleria.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * e.g. "20240131"
     */
    public static String getDateStrCompact(Date date) {
        return getTimeFormat(date, "yyyyMMdd");
    }

    /**
     * Time format of the report events, e.g. "2024-01-31 08:05:09.123".
     */
    public static String getShuShuTimeFormat(Date date) {
        return getTimeFormat(date, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    public static String getTimeFormat(Date date, String pattern) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
