package com.melleria.sdk.utils;

import com.melleria.base.BaseManager;
import com.melleria.sdk.plug.utils.LocalLanguageUtil;

/**
 * Texts of the loaded language pack.
 */
public class SeaResUtil {

    /**
     * "" when the pack has no such key.
     */
    public static String getString(String key) {
        return LocalLanguageUtil.getInstance().getLanguageText(key, BaseManager.getInstance().getHostContext());
    }

    /**
     * Text of a server status, "" when the pack has none for it.
     */
    public static String getErrorCodeString(String status) {
        return getString("lt_error_code_" + status);
    }
}
