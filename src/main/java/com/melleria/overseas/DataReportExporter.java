package com.melleria.overseas;

import android.util.Log;

import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.pellarix.framework.log.Exporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the SDK's error records to the report plug-in.
 */
public class DataReportExporter implements Exporter {
    /**
     * Set while a record is being reported, so the logs written by the report itself are not
     * reported again.
     */
    private static final ThreadLocal<Boolean> sReporting = new ThreadLocal<>();

    @Override
    public void export(String level, String tag, String msg, Throwable tr) {
        if (!"E".equals(level) || Boolean.TRUE.equals(sReporting.get())) {
            return;
        }
        sReporting.set(true);
        try {
            Map<String, Object> data = new HashMap<>();
            data.put("element_name", "sdk_error_log");
            data.put("tag", tag);
            data.put("message", msg);
            data.put("stackTrace", tr == null ? "" : Log.getStackTraceString(tr));
            data.put("initTime", SdkConfigManager.getInstance().getInitTime());
            ShushuLogHelper.getInstance().sdkReport(OverseaBaseConstant.SHUSHU_SDK_REPORT_KEY_LOG, data);
        } finally {
            sReporting.remove();
        }
    }
}
