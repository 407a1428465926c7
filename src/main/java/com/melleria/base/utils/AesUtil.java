package com.melleria.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melleria.base.BaseManager;
import com.pellarix.framework.log.MLog;

/**
 * Signing keys of the host app, read from its application meta-data.
 */
public class AesUtil {

    /**
     * Key for login and order signs (MELLERIA_SIGN_KEY).
     */
    public static String G1() {
        return getMetaData("MELLERIA_SIGN_KEY");
    }

    /**
     * Key for pay cookies (MELLERIA_COOKIE_KEY).
     */
    public static String G3() {
        return getMetaData("MELLERIA_COOKIE_KEY");
    }

    /**
     * Returns "" when the key is missing or the meta-data cannot be read.
     */
    private static String getMetaData(String key) {
        try {
            Context context = BaseManager.getInstance().getHostContext();
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? "" : metaData.getString(key, "");
        } catch (Exception e) {
            MLog.e(e);
            return "";
        }
    }
}
