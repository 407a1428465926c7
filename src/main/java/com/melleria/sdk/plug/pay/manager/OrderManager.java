/*
 * Takes a game's pay request from JSON to a server order, and later has the server verify the
 * finished purchase. getPayForeignParams turns the game's JSON into signed order params.
 * generateGoogleOrder runs SeaGooglePayThread, which posts those params to create_order.do and
 * hands the reply to dealOrderResponseData. That method either posts a pay action for the channel
 * or ends in a failure bean. seaGooglePayNotifyToServer posts the purchase to
 * googleplayNotifyBack.do on its own thread, retrying up to the given count, and
 * dealNotifyResponseData turns the reply into the result bean. Results go out on MBus as
 * PayCommunicateDataBean, and mOrderParams links an order's params from creation to verification.
 */
package com.melleria.sdk.plug.pay.manager;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.melleria.base.constant.BaseConstant;
import com.melleria.base.http.HttpNetHelper;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SignUtil;
import com.melleria.config.ConfigService;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.BaseBean;
import com.melleria.sdk.plug.pay.PayReportHelper;
import com.melleria.sdk.plug.pay.data.PayCommunicateDataBean;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.eventbus.MBus;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.kv.MKV;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Singleton that places a pay order on the server, routes the server's answer to the pay channel
 * through MBus, and then has the server verify the Google Play purchase. The success bundle of a
 * verification reports the order params kept under its leitingNo.
 */
public class OrderManager {

    /**
     * The constructor is private and is called only from create here, so getInstance hands out the
     * one instance that the Singleton helper builds.
     */
    private static final Singleton<OrderManager> SeaOrderManagerSingleton = new Singleton<OrderManager>() {
        @Override
        public OrderManager create() {
            return new OrderManager();
        }
    };

    public static OrderManager getInstance() {
        return SeaOrderManagerSingleton.get();
    }

    protected String mGameOrderNo; // 游戏cp自己生成的订单号
    /**
     * mAmount, mProductId and mGameOrderNo are written only by getPayForeignParams, so they always
     * describe the most recent order that method built.
     */
    protected String mAmount;
    protected String mProductId;
    /**
     * Base URL for both create_order.do and googleplayNotifyBack.do. It is set once in the
     * constructor and never changed afterwards.
     */
    protected String mPayOrderUrl;

    /**
     * Game and channel are read once at construction and go into the params and signature of every
     * order.
     */
    private String mGame;
    private String mChannelNo;
    private String mCurrency; // 默认 HKD

    /**
     * Replaced on each generateGoogleOrder call. It hosts the compliance dialogs opened in
     * dealOrderResponseData, and the birth-date retry passes it back in.
     */
    private Activity mActivity;

    /**
     * Overwritten by every order the server accepts. Per-order lookups during verification use
     * mOrderParams instead.
     */
    protected String mLeitingNo; //服务器创建的订单号

    /**
     * The params of each order the server created, by its leitingNo.
     */
    private final Map<String, Map> mOrderParams = new ConcurrentHashMap<>();

    /**
     * Reads game and channel from config, then the pay URL. A config lookup that throws is only
     * logged, which leaves the URL null and sends it to the fallback below.
     */
    private OrderManager() {
        this.mGame = ConfigService.getService().getGameInfo().getGame();
        this.mChannelNo = ConfigService.getService().getGameInfo().getChannel();
        try {
            this.mPayOrderUrl = ConfigService.getService().getConfigInfo().getSdkDomainConfig().getPayUrl();
        } catch (Exception e) {
            MLog.e(e);
        }
        // A null or blank URL from config is replaced synchronously by the plugin router's default
        // pay URL.
        if(PreCheck.isAnyBlankOrNull(this.mPayOrderUrl)) {
            Object payDefaultUrlObj = PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getPayDefaultUrl");
            this.mPayOrderUrl = (String)payDefaultUrlObj;
        }
    }
    /**
     * @param callbackParams 需要解析的数据
     * @Function 游戏支付参数封装
     */
    public Map<String, Object> getPayForeignParams(String callbackParams) {
        // resultParams only supplies its runtime class, so Gson parses the game's JSON into a
        // HashMap. The map returned is paramsData, not this one.
        Map<String, Object> resultParams = new HashMap<>();
        Map callbackData;
        try {
            // Malformed JSON is logged and ends the call with null. Gson returns null for null or
            // empty input, which the check below catches.
            callbackData = GsonUtil.gson().fromJson(callbackParams, resultParams.getClass());
        } catch (Exception e) {
            MLog.e("OrderManager_getPayForeignParams_error:", e);
            return null;
        }
        if (callbackData == null) {
            MLog.e("封装游戏支付参数：原始数据解析失败");
            return null;
        }
        try {
            Map<String, Object> paramsData = new HashMap<>();
            String channel = this.mChannelNo;
            String game = this.mGame;// 游戏编号

            // A blank productId or userId also ends the call with null, so callers must treat a
            // null result as rejected input.
            String productId = String.valueOf(callbackData.get("productId")); //必填
            if (PreCheck.isAnyBlankOrNull(productId)) {
                MLog.d("游戏传入productId为空：" + productId);
                return null;
            }
            String userId = String.valueOf(callbackData.get("userId"));
            if (PreCheck.isAnyBlankOrNull(userId)) {
                MLog.d("游戏传入userId为空：" + userId);
                return null;
            }
            // 金额取整
            int money = Double.valueOf(String.valueOf(callbackData.get("money"))).intValue();

            // Reset to HKD on every call so a currency from an earlier order never carries over.
            mCurrency = "HKD";
            if (callbackData.get("currency") != null){
                mCurrency = String.valueOf(callbackData.get("currency"));
            }
            // orderId and roleId default to empty when absent, so both the signature and the
            // params carry "" for them.
            String orderId = "";
            if (callbackData.get("orderId") != null) {
                orderId = String.valueOf(callbackData.get("orderId"));
            }
            String roleId = "";
            if (callbackData.get("roleId") != null) {
                roleId = String.valueOf(callbackData.get("roleId"));
            }
            String productName = String.valueOf(callbackData.get("productName"));
            // A blank notifyUri is normalised to "" before it is signed and sent.
            String notifyUri = String.valueOf(callbackData.get("notifyUri"));
            if (PreCheck.isAnyBlankOrNull(notifyUri)) {
                notifyUri = "";
            }

            // The game's zoneId is signed and sent under the name gameArea.
            String gameArea = String.valueOf(callbackData.get("zoneId"));
            //签名
            String sign = SignUtil.getOrderSign(PayConstant.G_1, money + "", channel, mCurrency, game, gameArea, orderId, notifyUri, productId, roleId, userId, UserManager.getInstance().getLoginToken());

            paramsData.put("gameOrderNo", orderId);
            paramsData.put("channelNo", channel);
            paramsData.put("game", game);
            // The amount is stored as an Integer. The success bundle later reads it back as text,
            // for example "30".
            paramsData.put("amount", money);
            paramsData.put("currency", mCurrency);
            paramsData.put("sid", userId);
            paramsData.put("roleId", roleId);
            paramsData.put("gameArea", gameArea);
            paramsData.put("notifyUrl", notifyUri);
            paramsData.put("productName", productName);
            paramsData.put("productId", productId);
            // extInfo is passed on as Gson parsed it (map, list, number or string), not re-encoded
            // as a string.
            paramsData.put("extInfo", callbackData.get("extInfo"));
            paramsData.put("sign", sign);
            paramsData.put("serial", PhoneUtil.getSerialno());

            // The latest order's values. The success bundle reports the verified order's own, kept
            // with its params.
            this.mProductId = productId;
            this.mAmount = "" + money;
            // The same orderId string already put into paramsData, kept here as the latest game
            // order number.
            this.mGameOrderNo = String.valueOf(paramsData.get("gameOrderNo"));

            return paramsData;
        } catch (Exception e) {
            // Runtime failures while building the params, such as a bad money value, are logged
            // and answered with null.
            MLog.e("SeaOrderManager_getPayForeignParams_exception:", e);
        }
        return null;
    }

    /**
     * 下单
     */
    public void generateGoogleOrder(Activity activity, Map params, Bundle data) {
        try {
            // The activity is stored before the thread starts, so the compliance dialogs opened
            // from the server reply can find it.
            this.mActivity = activity;
            // Order creation runs on its own thread. Its reply comes back through
            // dealOrderResponseData rather than to this caller.
            SeaGooglePayThread payThread = new SeaGooglePayThread(params, data);
            payThread.start();
        } catch (Exception e) {
            MLog.e("SeaOrderManager_generateGoogleOrder_error", e);
            // A failure to start the thread is reported as a pay failure (-204) carrying the
            // params as JSON and the caller's bundle.
            PayCommunicateDataBean communicateDataBean = new PayCommunicateDataBean();
            communicateDataBean.setActionType("4");
            communicateDataBean.setStatus("-4");
            communicateDataBean.setParams(GsonUtil.gson().toJson(params));
            communicateDataBean.setDataBundle(data);
            communicateDataBean.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "（-204)");
            payNotifyChannel(communicateDataBean);
        }
    }

    /**
     * Used only for the CreateOrderResult report. It returns null when the reply is not JSON or
     * has no data object, and "" when data has no leitingNo.
     */
    private String getLeitingNoFromResponse(String res) {
        try {
            JSONObject responseData = new JSONObject(res);
            JSONObject dataObj = responseData.getJSONObject("data");

            return dataObj.optString("leitingNo");
        } catch (Exception e) {
            MLog.e("getLeitingNoFromResponse:", e);
            return null;
        }
    }
    /**
     * 处理订单返回的数据：
     * @param res
     * @param gameOrderParams
     * @param channelPayData
     */
    private void dealOrderResponseData(String res, Map gameOrderParams, Bundle channelPayData) {
        try {
            // Gson returns null for an empty body, which is reported as a -215 failure with status
            // -3.
            BaseBean baseBean = GsonUtil.gson().fromJson(res, new TypeToken<BaseBean>() {
            }.getType());
            if (baseBean == null) {
                orderFailNotify("-3", SeaResUtil.getString("lt_android_order_fail_msg") + "(order: data null)[-215]", GsonUtil.gson().toJson(gameOrderParams), channelPayData);
                return;
            }

            final String status = baseBean.getStatus();
            // A reply with no status is passed on with that blank status itself as the bean status
            // (-205).
            if (PreCheck.isAnyBlankOrNull(status)) {
                String message = SeaResUtil.getString("lt_android_order_fail_msg") + "(" + baseBean.getStatus() + ")[-205]";
                orderFailNotify(baseBean.getStatus(), message, GsonUtil.gson().toJson(gameOrderParams), channelPayData);
                return;
            }

            // data ends up as JSON text or stays "". A String payload must itself be a JSON
            // object, or the parse error is only logged and data stays "". Any other payload is
            // re-serialised with Gson.
            String data = "";
            try {
                if (baseBean.getData() != null) {
                    if (baseBean.getData() instanceof String) {
                        MLog.d("baseBean.getData() instanceof String");
                        String jsonStr = (String)baseBean.getData();
                        //判断是否是JsonString
                        JSONObject dataJsonObject = new JSONObject(jsonStr);
                        data = dataJsonObject.toString();
                    } else {
                        data = GsonUtil.toJson(baseBean.getData());
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }
            // "1" means the order was created. "20038" and "20037" open compliance dialogs through
            // the plugin router. Every other status becomes a failure carrying that status.
            switch (status) {
                case "1":
                    if (PreCheck.isAnyBlankOrNull(data)) {
                        orderFailNotify("-3", SeaResUtil.getString("lt_android_order_fail_msg") + "[-206]" + baseBean.getStatus() + ":" +baseBean.getData(), GsonUtil.gson().toJson(gameOrderParams), channelPayData);
                        return;
                    }

                    Map orderResultData = null;
                    try{
                        // The normalised data is parsed back into a map to read leitingNo. A
                        // non-string leitingNo fails the cast and ends in the outer catch with
                        // -214.
                        orderResultData = GsonUtil.gson().fromJson(data, Map.class);

                    }catch (Exception e){
                        MLog.e("SeaGooglePayThread_下单返回data数据解析_error：", e);
                    }
                    if (orderResultData == null) {
                        orderFailNotify("-4", SeaResUtil.getString("lt_android_order_fail_msg") + "[-207]", GsonUtil.gson().toJson(gameOrderParams), channelPayData);
                        return;
                    }
                    String leitingNo = (String)orderResultData.get("leitingNo");
                    if (PreCheck.isAnyBlank(leitingNo)) {
                        orderFailNotify("-4", SeaResUtil.getString("lt_android_order_fail_msg") + "[-208]", GsonUtil.gson().toJson(gameOrderParams), channelPayData);
                        return;
                    }

                    // Stored with the order's params for the later verification result, and put
                    // into the bundle so the channel can pass it to the purchase.
                    this.mLeitingNo = leitingNo;
                    // The params are kept under the server's order number so
                    // dealNotifyResponseData can later report this order's currency, game order
                    // number and amount.
                    mOrderParams.put(leitingNo, gameOrderParams);
                    channelPayData.putString("leitingNo", leitingNo);

                    // The isOutAppPay flag defaults to "0". "0" gives action type "1", and any
                    // other stored value gives "2", the external pay flow.
                    String outPay = MKV.defaultMKV().getString("isOutAppPay", "0");

                    PayCommunicateDataBean communicateDataBean = new PayCommunicateDataBean();
                    communicateDataBean.setDataBundle(channelPayData);
                    communicateDataBean.setParams(GsonUtil.gson().toJson(gameOrderParams));

                    if ("0".equals(outPay)) {
                        communicateDataBean.setActionType("1");
                    } else {
                        //拉起外部支付
                        communicateDataBean.setActionType("2");
                    }
                    // payNotifyChannelPay keeps the action type set above, whereas
                    // payNotifyChannel would overwrite it with "4".
                    payNotifyChannelPay(communicateDataBean);
                    break;
                case "20038":
                    // 防沉迷限制
                    if (PreCheck.isAnyBlankOrNull(data)) {
                        orderFailNotify("-3", SeaResUtil.getString("lt_android_order_fail_msg") + "[-206]" + baseBean.getStatus() + ":" +baseBean.getData(), GsonUtil.gson().toJson(gameOrderParams), channelPayData);
                        return;
                    }
                    // The recharge-limit dialog ends the order either way. Completion is reported
                    // as -209 with the dialog's result, and an error as -210.
                    PlugRouter.getRouter().executeSDKFuncAsync(new OptCallBack() {
                        @Override
                        public void onComplete(Object o, Object... objects) {
                            String payResultErrMsg = String.format("%s[-209](%s)(%s)", SeaResUtil.getString("lt_android_order_fail_msg"), status, o);
                            orderFailNotify("-4", payResultErrMsg, GsonUtil.gson().toJson(gameOrderParams), channelPayData);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            String payResultErrMsg = String.format("%s[-210](%s)", SeaResUtil.getString("lt_android_order_fail_msg"), status);
                            orderFailNotify("-4", payResultErrMsg, GsonUtil.gson().toJson(gameOrderParams), channelPayData);
                        }
                    }, "JapanCompliancePolicyPlugin", "showRechargeLimitDialog", mActivity, data);
                    break;
                case "20037":
                    // 未成年人充值出生年月日弹框
                    if (PreCheck.isAnyBlankOrNull(data)) {
                        orderFailNotify("-3", SeaResUtil.getString("lt_android_order_fail_msg") + "[-206]" + baseBean.getStatus() + ":" +baseBean.getData(), GsonUtil.gson().toJson(gameOrderParams), channelPayData);
                        return;
                    }
                    // Only a "success" result (any case) from the birth-date dialog retries. It
                    // restarts generateGoogleOrder with the same params and bundle, which makes a
                    // fresh create_order.do call on a new thread. Any other result fails with
                    // -211.
                    OptCallBack birthCallBack = new OptCallBack() {
                        @Override
                        public void onComplete(Object o, Object... objects) {
                            String resultStr = String.valueOf(o);
                            if ("success".equalsIgnoreCase(resultStr)) {
                                //选择成功，重新预下单
                                generateGoogleOrder(mActivity, gameOrderParams, channelPayData);
                            } else {
                                String payResultErrMsg = String.format("%s[-211](%s)(%s)", SeaResUtil.getString("lt_android_order_fail_msg"), status, resultStr);
                                orderFailNotify("-4", payResultErrMsg, GsonUtil.gson().toJson(gameOrderParams), channelPayData);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            String payResultErrMsg = SeaResUtil.getString("lt_android_order_fail_msg") + "[-212]" + status;
                            orderFailNotify("-4", payResultErrMsg, GsonUtil.gson().toJson(gameOrderParams), channelPayData);
                        }
                    };
                    PlugRouter.getRouter().executeSDKFuncAsync(birthCallBack, "JapanCompliancePolicyPlugin", "showBirthChooseDialog", mActivity, data);
                    break;
                default:
                    // The text comes from the error string for that status code, or the generic
                    // order text when none exists. The server's status is passed on so the channel
                    // sees it.
                    String errMsg = SeaResUtil.getErrorCodeString(status);
                    if (PreCheck.isAnyBlankOrNull(errMsg)) {
                        errMsg = SeaResUtil.getString("lt_android_pay_order_text");
                    }
                    String message = errMsg + "(" + baseBean.getStatus() + ")[-213]";
                    orderFailNotify(status, message, GsonUtil.gson().toJson(gameOrderParams), channelPayData);
                    break;
            }

        } catch (Exception e) {
            // Any unexpected exception while handling the reply becomes a -214 failure, so the
            // channel still gets an answer.
            MLog.e("SeaOrderManager_dealOrderResponseData_error", e);
            orderFailNotify("-4", SeaResUtil.getString("lt_android_order_fail_msg") + "(order deal exception)[-214]", GsonUtil.gson().toJson(gameOrderParams), channelPayData);
        }
    }

    /**
     * Returns "" when the map is null or has no productId. Otherwise the value is appended to "",
     * so a non-string id becomes its text form and a null value becomes "null".
     */
    private static String getProductId(Map gameOrderParams) {
        String productId = "";
        if (gameOrderParams != null && gameOrderParams.containsKey("productId")) {
            productId += gameOrderParams.get("productId");
        }

        return productId;
    }

    /**
     * @param leiTingNo  订单号
     * @param productId  商品ID
     * @param params     回调接口传递参数
     * @param origenData 原始数据
     * @param times      重试次数
     * @注释 谷歌支付结果服务器校验
     */
    public void seaGooglePayNotifyToServer(final boolean isRetry, String leiTingNo, String productId, Map<String, String> params, String origenData, int times, SingleCall payActionCallBack) {
        // The verification request and any retries run off the caller's thread. The caller learns
        // the outcome only through payActionCallBack and the MBus bean.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = mPayOrderUrl + "/pay/googleplayNotifyBack.do";
                doSeaGooglePayNotify(leiTingNo, productId, params, url, origenData, times, payActionCallBack);
            }
        }).start();

    }

    /**
     * times counts the retries still allowed, so times = 2 gives at most three requests. Each
     * retry is a recursive call from the HTTP callback that files its own reports, and the caller
     * gets exactly one final outcome.
     */
    private void doSeaGooglePayNotify(String leiTingNo, String productId, Map<String, String> params, String url, String origenData, int times, SingleCall payActionCallBack) {
        Map<String, Object> reportData = new HashMap<>();
        reportData.put("notifyParams", params);
        reportData.put("reportData", origenData);
        reportData.put("url", url);
        try {
            // Each attempt is reported before its request goes out, so an attempt that never gets
            // an answer still leaves a record.
            PayReportHelper.getInstance().chargeReport("PayNotifyServer", leiTingNo, productId, null, reportData, "调用服务端校验充值接口");

            // Only the data, sign, developerPayload and token entries of params are sent as form
            // fields. Any other entries appear only in the reports.
            HttpNetHelper.getInstance()
                    .supportBackupDomainsRequestForBusiness(HttpManager.getInstanse()
                            .httpRequest()
                            .post()
                            .url(url)
                            .setTimeout(5)
                            .addParam("data", params.get("data"))
                            .addParam("sign", params.get("sign"))
                            .addParam("developerPayload", params.get("developerPayload"))
                            .addParam("token", params.get("token")), new StringCallback() {

                        @Override
                        public void onError(Throwable throwable, long l) {
                            Map<String, Object> errPayResultReport = new HashMap<>();
                            errPayResultReport.put("notifyParams", params);
                            errPayResultReport.put("url", url);
                            errPayResultReport.put("failMsg", throwable.getMessage());
                            errPayResultReport.put("isLostOrder", "0");
                            PayReportHelper.getInstance().chargeReport("PayNotifyServerResult", leiTingNo, productId, null, errPayResultReport, "onError, " + l, "onError:" + throwable.getMessage());

                            // A transport error retries with times - 1. At zero the caller hears
                            // "not_done" and the channel gets a status "2" failure (-201).
                            if (times > 0) {
                                doSeaGooglePayNotify(leiTingNo, productId, params, url, origenData, times - 1, payActionCallBack);
                            } else {
                                if (payActionCallBack != null) {
                                    payActionCallBack.call("not_done");
                                }

                                PayCommunicateDataBean communicateDataBean = new PayCommunicateDataBean();
                                communicateDataBean.setStatus("2");
                                communicateDataBean.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-201)");
                                payNotifyChannel(communicateDataBean);
                            }
                        }

                        @Override
                        public void onResponse(String res, long code, double var3, double var4) {
                            // reportData belongs to this one attempt, so adding the response and
                            // code here does not touch other attempts' reports.
                            reportData.put("response", res);
                            reportData.put("code", code);
                            PayReportHelper.getInstance().chargeReport("PayNotifyServerResult", leiTingNo, productId, null, reportData, "onResponse");

                            // false means the reply gave no final status (unparsable, no status,
                            // or "error"). That case retries like a transport error, and after the
                            // last try ends with -202.
                            boolean isFinish = dealNotifyResponseData(leiTingNo, productId, res, origenData, payActionCallBack);

                            if (!isFinish) {
                                if (times > 0) {
                                    doSeaGooglePayNotify(leiTingNo, productId, params, url, origenData, times - 1, payActionCallBack);
                                } else {
                                    if (payActionCallBack != null) {
                                        payActionCallBack.call("not_done");
                                    }

                                    PayCommunicateDataBean communicateDataBean = new PayCommunicateDataBean();
                                    communicateDataBean.setStatus("2");
                                    communicateDataBean.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-202)");
                                    payNotifyChannel(communicateDataBean);
                                }

                            }

                        }
                    });
        } catch (Exception e) {
            // An exception while building or sending the request gets no retry. It is reported,
            // the caller hears "not_done", and the channel gets a -203 failure.
            MLog.e("SeaOrderManager_doSeaGooglePayNotify_error:", e);

            PayReportHelper.getInstance().chargeReport("PayNotifyServerResult", leiTingNo, productId, null, reportData, "catch Exception", "Exception:" + e.getMessage());


            if (payActionCallBack != null) {
                payActionCallBack.call("not_done");
            }

            PayCommunicateDataBean communicateDataBean = new PayCommunicateDataBean();
            communicateDataBean.setStatus("2");
            communicateDataBean.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(-203)");
            payNotifyChannel(communicateDataBean);
        }
    }

    /**
     * @param leiTingNo        订单号
     * @param productId        商品id
     * @param callbackResponse 服务器校验中回调数据
     * @param payActionCallBack
     * @注释 处理校验回调数据
     */
    private boolean dealNotifyResponseData(String leiTingNo, String productId, String callbackResponse, String originData, SingleCall payActionCallBack) {
        try {
            // Any non-null parsed reply leads to a bean and true, except the no-status and "error"
            // cases below. A null parse returns false so the caller retries.
            Map callbackData = GsonUtil.gson().fromJson(callbackResponse, Map.class);
            if (callbackData == null) {
                return false;
            }
            // Gson reads JSON numbers as Double, so a numeric status fails this cast. The call
            // then ends in the catch below and returns false.
            String status = (String) callbackData.get(BaseConstant.HTTP_RESULT_KEY_STATUS);
            if (PreCheck.isAnyBlank(status) || "error".equals(status)) {
                return false;
            }
            // The bundle is filled only on the success path. Failure beans carry just the status
            // and a message.
            Bundle bundleObj = new Bundle();
            switch (status) {
                case "success":
                case "1":
                // Success status "1" goes with a bundle of the verified order: the leiTingNo and
                // productId arguments and the params kept for that order.
                case "70018":
                    //  70018 表示支付成功
                    if (!PreCheck.isAnyBlankOrNull(originData)) {
                        // The reply's original data is passed on only when it is not blank.
                        bundleObj.putString("reportData", originData);
                    }
                    // Only orders created by this instance are in the map, since it is in memory,
                    // for example none after a process restart. For an unknown leiTingNo the
                    // bundle lacks currency, gameOrderNo and money.
                    Map order = mOrderParams.get(leiTingNo);
                    if (order != null) {
                        // String.valueOf turns the stored Integer amount 30 into "30". A missing
                        // key would give "null".
                        bundleObj.putString("currency", String.valueOf(order.get("currency")));
                        bundleObj.putString("gameOrderNo", String.valueOf(order.get("gameOrderNo")));
                        bundleObj.putString("money", String.valueOf(order.get("amount")));
                    }
                    bundleObj.putString("leitingNo", leiTingNo);
                    bundleObj.putString("productId", productId);
                    // The caller hears "done" before the success bean is posted.
                    if (payActionCallBack != null) {
                        payActionCallBack.call("done");
                    }
                    PayCommunicateDataBean communicateDataBean = new PayCommunicateDataBean();
                    communicateDataBean.setStatus("1");
                    communicateDataBean.setMessage(SeaResUtil.getString("lt_android_pay_success_msg"));
                    communicateDataBean.setDataBundle(bundleObj);
                    payNotifyChannel(communicateDataBean);
                    return true;
                // 20015 is treated as finished: the caller hears "done", but the channel gets a
                // failure bean carrying 20015.
                case "20015":
                    if (payActionCallBack != null) {
                        payActionCallBack.call("done");
                    }
                    Map<String, Object> errPayResultReport01 = new HashMap<>();
                    errPayResultReport01.put("response", callbackResponse);
                    errPayResultReport01.put("reportData", originData);
                    errPayResultReport01.put("isLostOrder", "0");
                    PayCommunicateDataBean communicateDataBean01 = new PayCommunicateDataBean();
                    communicateDataBean01.setStatus(status);
                    communicateDataBean01.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(" + status + ")");
                    payNotifyChannel(communicateDataBean01);
                    return true;
                // 30001 and 70007 tell the caller "not_done" and post a failure. They still return
                // true, so no verification retry follows.
                case "30001":
                case "70007":
                    if (payActionCallBack != null) payActionCallBack.call("not_done");
                    Map<String, Object> errPayResultReport2 = new HashMap<>();
                    errPayResultReport2.put("response", callbackResponse);
                    errPayResultReport2.put("reportData", originData);
                    errPayResultReport2.put("isLostOrder", "0");
                    PayCommunicateDataBean communicateDataBean2 = new PayCommunicateDataBean();
                    communicateDataBean2.setStatus(status);
                    communicateDataBean2.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(" + status + ")");
                    payNotifyChannel(communicateDataBean2);
                    return true;
                // Any other status is final. The caller hears "done" and the channel gets a
                // failure bean carrying that status.
                default:
                    if (payActionCallBack != null) {
                        payActionCallBack.call("done");
                    }
                    Map<String, Object> errPayResultReport = new HashMap<>();
                    errPayResultReport.put("response", callbackResponse);
                    errPayResultReport.put("reportData", originData);
                    errPayResultReport.put("isLostOrder", "0");
                    PayCommunicateDataBean communicateDataBean3 = new PayCommunicateDataBean();
                    communicateDataBean3.setStatus(status);
                    communicateDataBean3.setMessage(SeaResUtil.getString("lt_android_pay_fail_msg") + "(" + status + ")");
                    payNotifyChannel(communicateDataBean3);
                    return true;
            }
        } catch (Exception e) {
            // A parse or processing exception is logged and falls through to false, which makes
            // doSeaGooglePayNotify retry while times allows.
            MLog.e("SeaOrderManager_dealNotifyResponseData_error:", e);
            Map<String, Object> errPayResultReport = new HashMap<>();
            errPayResultReport.put("response", callbackResponse);
            errPayResultReport.put("reportData", originData);
            errPayResultReport.put("isLostOrder", "0");
            String.format("处理服务端返回数据异常[%s]", e.getMessage());
        }
        return false;
    }

    /**
     * Failure beans carry the order params as JSON and the channel's bundle, so the receiver can
     * tell which order failed.
     */
    private void orderFailNotify(final String status, final String errorMsg, final String paramsData, final Bundle channelPayData) {
        PayCommunicateDataBean communicateDataBean = new PayCommunicateDataBean();
        communicateDataBean.setStatus(status);
        communicateDataBean.setMessage(errorMsg);
        communicateDataBean.setParams(paramsData);
        communicateDataBean.setDataBundle(channelPayData);
        payNotifyChannel(communicateDataBean);
    }

    /**
     * Every result and failure leaves with action type "4", which replaces any type set earlier.
     */
    private void payNotifyChannel(PayCommunicateDataBean communicateDataBean) {
        communicateDataBean.setActionType("4");
        MBus.getDefault().post(communicateDataBean);
    }

    /**
     * Leaves the caller's action type as set, so the pay-start bean keeps "1" or "2".
     */
    private void payNotifyChannelPay(PayCommunicateDataBean communicateDataBean) {
        MBus.getDefault().post(communicateDataBean);
    }

    /**
     * An inner (non-static) class, so run reaches the outer instance's URL, report helpers and
     * dealOrderResponseData.
     */
    class SeaGooglePayThread extends Thread {

        private Map<String, Object> mParams;

        private Bundle mChannelPayData;

        public SeaGooglePayThread(Map params, Bundle channelPayData) {
            this.mParams = params;
            this.mChannelPayData = channelPayData;
        }

        @Override
        public void run() {
            // productId is read before the try, so the report in the catch can still name the
            // product.
            String productId = getProductId(this.mParams);
            try {
                String url = mPayOrderUrl + "/sdk/pay/v2/create_order.do";
                // The same JSON string is sent as the body, written to the reports, and attached
                // to -202 failures.
                final String orderParams = GsonUtil.toJson(this.mParams);
                MLog.d("下单参数：" + orderParams);
                Map<String, String> headers = new HashMap<>();
                // The login token goes in the header. It is the same token that
                // getPayForeignParams folded into the signature.
                headers.put("token", UserManager.getInstance().getLoginToken());
                HttpNetHelper.getInstance()
                        .supportBackupDomainsRequestForBusiness(HttpManager.getInstanse()
                                .httpRequest()
                                .postJson()
                                .url(url)
                                .addJsonStr(orderParams)
                                .addHeaders(headers)
                                .setTimeout(15), new StringCallback() {

                                    @Override
                            public void onResponse(String response, long code, double var3, double var4) {

                                // The leitingNo is read here only to label the report.
                                // dealOrderResponseData parses the reply again on its own.
                                String leitingNo = getLeitingNoFromResponse(response);

                                Map<String, Object> reportData = new HashMap<>();
                                reportData.put("response", response);
                                reportData.put("params", orderParams);
                                reportData.put("code", code);

                                PayReportHelper.getInstance().chargeReport("CreateOrderResult", leitingNo, productId, null, reportData, "");
                                dealOrderResponseData(response, mParams, mChannelPayData);
                            }

                            @Override
                            public void onError(Throwable throwable, long b) {
                                MLog.e("SeaGooglePayThread_httpRequest_error", throwable);
                                String message = SeaResUtil.getString("lt_android_order_fail_msg") + "(Request order exception)[-202]";
                                orderFailNotify("-4", message, orderParams, mChannelPayData);
                                Map<String, Object> reportData = new HashMap<>();
                                reportData.put("params", orderParams);
                                reportData.put("response", "" + throwable);
                                PayReportHelper.getInstance().chargeReport("CreateOrderResult", null, productId, null, reportData, "onError");
                            }
                        });
            } catch (Exception e) {
                // Exceptions while building the request are reported and become a -203 failure.
                // The params are re-serialised because orderParams may not exist yet.
                PayReportHelper.getInstance().chargeReport("CreateOrderResult", null, productId, null, null, "Exception: " + e);

                MLog.e("SeaGooglePayThread_error:", e);
                String message = SeaResUtil.getString("lt_android_order_fail_msg") + "(run exception)[-203]";
                orderFailNotify("-4", message, GsonUtil.gson().toJson(mParams), mChannelPayData);
            }

        }
    }
}
