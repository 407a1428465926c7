package com.melleria.sdk.base.filter;

import com.pellarix.framework.log.MLog;

import org.json.JSONObject;

/**
 * Filters what the SDK hands to the game.
 */
public class CommonFilter {
    private static final CommonFilter INSTANCE = new CommonFilter();

    private CommonFilter() {
    }

    public static CommonFilter getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the account password from the login answer; the game gets the user id and token
     * to check the login with its server. Text that is not a JSON object is passed on as it is.
     */
    public String loginCallBackFilter(String json) {
        try {
            JSONObject user = new JSONObject(json);
            user.remove("userpwd");
            return user.toString();
        } catch (Exception e) {
            MLog.e(e);
            return json;
        }
    }
}
