/*
 * Builds SDK event maps for start, start finished, login result and account switch, and sends each
 * through sdkReport. sdkReport adds a time and hands the JSON to the report plug-in without
 * waiting. setUser keeps the current user and the id of the one before it, and the switch report
 * compares the two. So setUser must be called with the new user before
 * doSwitchAccountChangeReport, and the login report reads whichever user is set at that moment.
 */
package com.melleria.sdk.utils;

import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.global.SdkConfigManager;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * SDK event reports. Each goes to the report plug-in and is not waited for.
 */
public class ShushuLogHelper {
    private static final ShushuLogHelper INSTANCE = new ShushuLogHelper();

    /**
     * Current user; only setUser writes this and mPreviousUserId.
     */
    private UserBean mUser;
    private String mPreviousUserId;

    private ShushuLogHelper() {
    }

    public static ShushuLogHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK has started.
     */
    public void initStartReport() {
        Map<String, Object> data = new HashMap<>();
        data.put("element_name", "sdk_init_start");
        data.put("eventDesc", "SDK start");
        data.put("initTime", SdkConfigManager.getInstance().getInitTime());
        sdkReport(OverseaBaseConstant.SHUSHU_SDK_REPORT_KEY_INIT, data);
    }

    /**
     * The start is done: its language and the device time zone.
     */
    public void initReport() {
        Map<String, Object> data = new HashMap<>();
        data.put("element_name", OverseaBaseConstant.ShushuReportEventName.SET_REPORT_TIME_ZONE);
        data.put("languageCode", SdkConfigManager.getInstance().getInitLanguageCode());
        data.put("timeZone", TimeZone.getDefault().getID());
        sdkReport(OverseaBaseConstant.SHUSHU_SDK_REPORT_KEY_INIT, data);
    }

    /**
     * The user the next reports are about.
     */
    public void setUser(UserBean user) {
        // Example: setUser(A) then setUser(B) leaves mPreviousUserId as A's id. Setting the same
        // user twice makes the previous id equal the current one, which suppresses the switch
        // report.
        mPreviousUserId = mUser == null ? null : mUser.getUserId();
        mUser = user;
    }

    public void doSdkLoginResultReport(String result) {
        Map<String, Object> data = new HashMap<>();
        data.put("element_name", "login_result");
        data.put("eventDesc", result);
        // With no user set, the id is sent as an empty string.
        data.put("userId", mUser == null ? "" : mUser.getUserId());
        data.put("loginChannelType", SdkConfigManager.getInstance().getLoginChannelType());
        data.put("loginIsAuto", SdkConfigManager.getInstance().getLoginIsAuto());
        sdkReport(OverseaBaseConstant.SHUSHU_SDK_REPORT_KEY_LOGIN, data);
    }

    /**
     * Reported only when the user now logged in differs from the one before.
     */
    public void doSwitchAccountChangeReport() {
        // Skips when no user is set, when there was no earlier user (a first login), or when the
        // same id logs in again.
        if (mUser == null || PreCheck.isAnyBlankOrNull(mPreviousUserId) || mPreviousUserId.equals(mUser.getUserId())) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("element_name", "switch_account");
        data.put("fromUserId", mPreviousUserId);
        data.put("toUserId", mUser.getUserId());
        data.put("switchFrom", SdkConfigManager.getInstance().getSwitchFromSolo());
        sdkReport(OverseaBaseConstant.SHUSHU_SDK_REPORT_SWITCH_ACCOUNT, data);
    }

    /**
     * Adds the timestamp and hands the event to the report plug-in.
     */
    public void sdkReport(String key, Map<String, Object> data) {
        try {
            // The timestamp is written into the caller's own map, so the caller sees it added.
            // Anything thrown here, including during serialisation, is logged and the report is
            // dropped.
            data.put("timestamp", DateUtil.getShuShuTimeFormat(new Date()));
            // The callback is null because no result is awaited.
            PlugRouter.getRouter().executeSDKFuncAsync(null, "ShushuReportPlugin", "sdkReport", key, GsonUtil.toJson(data));
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
