/*
 * Builds and sends a birth-year report for a logged-in user, and keeps the last payload that
 * failed. A caller first builds the form with getAddBirthReportParams, posts it with report, and
 * on failure may store its JSON with saveFailData. The three steps share no state, so the caller
 * decides the order.
 */
package com.melleria.sdk.utils;

import android.app.Activity;

import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the birth year the user chose to the login server.
 */
public class AddBirthReportUtils {
    private static final AddBirthReportUtils INSTANCE = new AddBirthReportUtils();

    private AddBirthReportUtils() {
    }

    public static AddBirthReportUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Null when there is no user id to report for.
     */
    public static Map<String, String> getAddBirthReportParams(Activity activity, String birthYear, UserBean user) {
        // A null result means no form was built; the other user fields below are copied as they
        // are, even when null.
        if (user == null || PreCheck.isAnyBlankOrNull(user.getUserId())) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("game", user.getGame());
        params.put("channelNo", user.getChannelNo());
        params.put("userId", user.getUserId());
        params.put("token", user.getToken());
        params.put("birthYear", birthYear);
        // The serial is the install id from PhoneUtil, which is the same whatever activity is
        // passed.
        params.put("serial", PhoneUtil.getUniqueSerial(activity));
        return params;
    }

    /**
     * The callback gets the response text, "" when the request failed.
     */
    public void report(String url, Map<String, String> params, SingleCall<String> callBack) {
        // Posts the params as form fields with a 15-second timeout. An error reaches the callback
        // as "", so an empty successful body looks the same as a failure.
        HttpManager.getInstanse().httpRequest().post().url(url).setTimeout(15).addParams(params)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Throwable throwable, long code) {
                        callBack.call("");
                    }

                    @Override
                    public void onResponse(String result, long code, double speed, double timeCost) {
                        callBack.call(result);
                    }
                });
    }

    /**
     * Keeps the last report that did not go through.
     */
    public void saveFailData(String paramsJson) {
        // putString overwrites the same key, so only the newest failed payload is kept.
        KVUtil.getKVService().getCustomizeKV(OverseaBaseConstant.OVERSEA_BIRTH_YEAR_CHOOSE_FILE).putString("add_birth_fail_data", paramsJson);
    }
}
