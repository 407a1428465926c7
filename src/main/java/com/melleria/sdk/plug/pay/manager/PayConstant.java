/*
 * Shared constants for the Google Play payment flow: a wait time, a retry count, the server notify
 * path, local order file names, string flags and action codes, and ELEMENT_* event labels. Callers
 * compare strings by value, and several constants share the same value; "1" appears as
 * GOOGLE_PAY_PROCESS_LAUNCH, PAY_GOOGLE_IS_OUT_APP and ACTION_DO_CHANNEL_PAY, so the value alone
 * does not tell which meaning applies. Every field except G_1 is a compile-time constant and is
 * inlined into callers.
 */
package com.melleria.sdk.plug.pay.manager;

import com.melleria.base.utils.AesUtil;

public class PayConstant {

    /**
     * The value 90 * 1000 is folded to 90000 when compiled.
     */
    public static final int GOOGLE_PAY_WAIT_TIME = 90 * 1000;

    public static final String GOOGLE_PAY_PROCESS_LAUNCH = "1";

    public static final String GOOGLE_PAY_NOTIFY_API = "/pay/googleplayNotifyBack.do";

    public static final int GOOGLE_PAY_NOTIFY_REPUSH_TIMES = 3;

    public static final String ORDER_PARENT_PATH_NAME = "ltSeaOrder";
    public static final String GOOGLE_INAPP_LT_ORDER_FILE_NAME = "google_inapp_orders.txt";

    public static final String OVERSEA_GOOGLE_OUTAPP_ORDER = "google_outapp_order_";
    public static final String OVERSEA_GOOGLE_OUTAPP_ORDER_FLAG = "isOutAppPay";

    /**
     * G_1 is not a compile-time constant, so AesUtil.G1() runs once, when PayConstant is first
     * initialized; reading G_1 triggers that initialization, and an exception there surfaces as
     * ExceptionInInitializerError.
     */
    public static final String G_1 = AesUtil.G1();

    public static final String ELEMENT_RECOVERING_ORDERINFO_FROM_PURCHASE = "RecoveringOrderInfoFromPurchase";
    public static final String ELEMENT_PURCHASES_CONSUME_COMPLEMENT_RESULT = "GoogleComplementConsumeResult";

    public static final String ELEMENT_PURCHASES_UPDATED = "PurchasesUpdated";
    public static final String ELEMENT_PURCHASES_UPDATED_EXCEPTION = "PurchasesUpdatedException";
    public static final String ELEMENT_PURCHASES_CONSUME_ALREADY_OWNED = "ConsumeResultItemAlreadyOwned";
    public static final String ELEMENT_RECHARGE_CONSUME_RESULT = "GoogleConsumeResult";
    public static final String ELEMENT_RECHARGE_GAME_LAUNCH_PAY = "GameLaunchSdkPay";
    public static final String ELEMENT_RECHARGE_LAUNCH_GOOGLE_PAY = "LaunchGooglePay";
    public static final String ELEMENT_RECHARGE_LAUNCH_GOOGLE_PAY_EXCEPTION = "LaunchGooglePayException";
    public static final String ELEMENT_RECHARGE_PAY_FAIL = "PayFail";

    /**
     * "0" and "1" tell an in-app Google purchase from an out-of-app purchase.
     */
    public static final String PAY_GOOGLE_IS_IN_APP = "0";
    public static final String PAY_GOOGLE_IS_OUT_APP = "1";
    /**
     * Pair of markers recording whether the server was notified of the payment.
     */
    public static final String PAY_ACTION_NOTIFY_SERVER_DONE = "done";
    public static final String PAY_ACTION_NOTIFY_SERVER_NOT_DONE = "not_done";

    /**
     * Action codes are compared as strings: "1" for channel pay, "2" for out-of-app pay and "4"
     * for pay notify.
     */
    public static final String ACTION_DO_CHANNEL_PAY = "1";
    public static final String ACTION_DO_OUT_APP_PAY = "2";
    public static final String ACTION_PAY_NOTIFY = "4";

    public static final  String ELEMENT_GET_PRODUCT_DETAILS = "GetProductDetails";
    public static final  String ELEMENT_QUERY_PRODUCT_DETAILS_ASYNC = "QueryProductDetailsAsync";
    public static final  String ELEMENT_GET_PRODUCT_DETAILS_RESULT = "GetProductDetailsResult";
    public static final  String ELEMENT_CREATE_ORDER_RESULT = "CreateOrderResult";
    public static final  String ELEMENT_PAY_NOTIFY_SERVER = "PayNotifyServer";
    public static final String ELEMENT_PAY_NOTIFY_SERVER_RESULT = "PayNotifyServerResult";
}
