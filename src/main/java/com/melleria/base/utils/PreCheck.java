package com.melleria.base.utils;

public class PreCheck {

    /**
     * True when any text is null, empty or only whitespace.
     */
    public static boolean isAnyBlank(String... texts) {
        if (texts == null) {
            return true;
        }
        for (String text : texts) {
            if (text == null || text.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like isAnyBlank, and the text "null" (what String.valueOf gives for a missing value) counts
     * as blank too.
     */
    public static boolean isAnyBlankOrNull(String... texts) {
        if (isAnyBlank(texts)) {
            return true;
        }
        for (String text : texts) {
            if ("null".equalsIgnoreCase(text.trim())) {
                return true;
            }
        }
        return false;
    }
}
