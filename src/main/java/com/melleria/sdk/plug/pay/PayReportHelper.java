package com.melleria.sdk.plug.pay;

import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.utils.ShushuLogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Recharge step reports; each goes to the report plug-in and is not waited for.
 */
public class PayReportHelper {
    private static final PayReportHelper INSTANCE = new PayReportHelper();

    private PayReportHelper() {
    }

    public static PayReportHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param element   the pay step (PayConstant.ELEMENT_*)
     * @param extra     any further object of the step, may be null
     * @param desc      event description, then an extended message
     */
    public void chargeReport(String element, String leitingNo, String productId, Object extra, Map<String, Object> data, String... desc) {
        Map<String, Object> report = new HashMap<>();
        report.put("element_name", element);
        report.put("leitingNo", leitingNo);
        report.put("productId", productId);
        report.put("extra", extra == null ? null : String.valueOf(extra));
        report.put("data", data);
        report.put("eventDesc", desc.length > 0 ? desc[0] : "");
        report.put("extendMsg", desc.length > 1 ? desc[1] : "");
        ShushuLogHelper.getInstance().sdkReport(OverseaBaseConstant.SHUSHU_SDK_REPORT_KEY_RECHARGE, report);
    }
}
