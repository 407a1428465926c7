/*
 * Null-tolerant string conversion: null becomes "" where String.valueOf would give "null".
 */
package com.melleria.base.utils;

public class StringUtil {

    /**
     * "" for null, otherwise String.valueOf.
     */
    public static String getString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
