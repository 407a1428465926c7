/*
 * Runs one Google Play purchase at a time for the game. pay stores the game's callback and asks
 * OrderManager for an order. OrderManager's bus events, moved onto the main thread, start the
 * billing flow with the order number and later carry the server's verdict, which payResult sends
 * back once. Purchase updates from Play Billing go to OrderManager for server checking and are
 * consumed after it reports done. Construction registers on MBus, so onDestroy must be called to
 * unregister and close the billing connection.
 */
package com.melleria.sdk.plug.pay;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.gson.reflect.TypeToken;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.plug.pay.data.PayCommunicateDataBean;
import com.melleria.sdk.plug.pay.manager.OrderManager;
import com.melleria.sdk.plug.pay.manager.PayConstant;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.eventbus.MBus;
import com.pellarix.framework.log.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play in-app pay: OrderManager places the order, Play Billing makes the purchase, the server
 * verifies it and then it is consumed. OrderManager's answers arrive as PayCommunicateDataBean on MBus.
 */
public class GooglePlayPay {
    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BillingClient mBillingClient;
    // Order events come from HTTP threads; they are handled on the main thread
    private final SingleCall<PayCommunicateDataBean> mPaySubscriber = bean -> mHandler.post(() -> onPayEvent(bean));

    // The game's callback of the pay in progress; answered once, then cleared
    private OptCallBack mPayCallBack;
    /**
     * The order number and product of the current pay. The channel-pay event sets them, and they
     * are reused in reports, as the purchase's account id and in the server notify. The next pay
     * overwrites them.
     */
    private String mLeitingNo;
    private String mProductId;

    public GooglePlayPay(Activity activity) {
        mActivity = activity;
        // onPurchasesUpdated receives every purchase result of this client. Pending purchases are
        // enabled in the builder, as Play Billing requires.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        MBus.getDefault().register(PayCommunicateDataBean.class, mPaySubscriber);
    }

    public void pay(OptCallBack cb, String payMessage) {
        // The callback is stored before the parameter check, so even the early failure below is
        // answered through payResult.
        mPayCallBack = cb;
        Map<String, Object> params = OrderManager.getInstance().getPayForeignParams(payMessage);
        if (params == null) {
            payResult("2", SeaResUtil.getString("lt_android_pay_fail_msg") + "(params)", null);
            return;
        }
        // The channel's bundle travels with the order; OrderManager adds the leitingNo to it
        Bundle channelPayData = new Bundle();
        // String.valueOf turns a missing productId into the text "null" instead of failing here.
        channelPayData.putString("productId", String.valueOf(params.get("productId")));
        OrderManager.getInstance().generateGoogleOrder(mActivity, params, channelPayData);
    }

    /**
     * @param productIds JSON array text of product ids
     */
    public void getProductDetails(OptCallBack cb, String productIds) {
        try {
            // productIds is a JSON array such as ["gem_1","gem_2"]. Parse errors land in the
            // catch, but the listener below runs later, outside this try.
            List<String> ids = GsonUtil.fromJson(productIds, new TypeToken<List<String>>() {
            }.getType());
            queryProducts(ids, (result, detailsList) -> {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    cb.onError(new Exception("(google)query products: " + result.getResponseCode() + " " + result.getDebugMessage()));
                    return;
                }
                List<Map<String, Object>> data = new ArrayList<>();
                for (ProductDetails details : detailsList) {
                    ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                    Map<String, Object> item = new HashMap<>();
                    item.put("productId", details.getProductId());
                    // Prices come from the one-time offer. price_amount_micros is the price times
                    // a million, so 1.99 arrives as 1990000, next to text such as "$1.99" and
                    // "USD".
                    item.put("price", offer.getFormattedPrice());
                    item.put("price_amount_micros", offer.getPriceAmountMicros());
                    item.put("price_currency_code", offer.getPriceCurrencyCode());
                    data.add(item);
                }
                Map<String, Object> answer = new HashMap<>();
                answer.put("status", "1");
                answer.put("data", data);
                // A success answers {"status":"1","data":[...]} with one entry per returned
                // product.
                cb.onComplete(GsonUtil.toJson(answer));
            });
        } catch (Exception e) {
            MLog.e("GooglePlayPay_getProductDetails_error:", e);
            cb.onError(e);
        }
    }

    public void onDestroy() {
        MBus.getDefault().unregister(mPaySubscriber);
        mBillingClient.endConnection();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The purchase screen is the store's own; nothing here depends on the configuration
    }

    private void onPayEvent(PayCommunicateDataBean bean) {
        // Only the pay this instance started is followed
        if (mPayCallBack == null) {
            return;
        }
        // A channel-pay event means the order exists. Its bundle supplies the order number and the
        // product, and the purchase screen is launched. Other action types are ignored.
        if (PayConstant.ACTION_DO_CHANNEL_PAY.equals(bean.getActionType())) {
            mLeitingNo = bean.getDataBundle().getString("leitingNo");
            mProductId = bean.getDataBundle().getString("productId");
            launchGooglePay();
        } else if (PayConstant.ACTION_PAY_NOTIFY.equals(bean.getActionType())) {
            // The server's verdict is passed on as is. payResult clears the callback, so the check
            // above drops any later events for this pay.
            payResult(bean.getStatus(), bean.getMessage(), bean.getDataBundle());
        }
    }

    private void launchGooglePay() {
        // Each stage is reported with the order number and product, so one order can be followed
        // through launch, update and consume.
        PayReportHelper.getInstance().chargeReport(PayConstant.ELEMENT_RECHARGE_LAUNCH_GOOGLE_PAY, mLeitingNo, mProductId, null, null, "");
        queryProducts(Collections.singletonList(mProductId), (result, detailsList) -> {
            // An empty list means no details came back for the id. That fails the pay just as an
            // error code does.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || detailsList.isEmpty()) {
                payFail("product " + mProductId + ": " + result.getResponseCode() + " " + result.getDebugMessage());
                return;
            }
            // The leitingNo goes with the purchase as its obfuscated account id
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(detailsList.get(0)).build()))
                    .setObfuscatedAccountId(mLeitingNo)
                    .build();
            // The launch result only tells whether the store screen opened. The purchase itself
            // arrives later in onPurchasesUpdated.
            BillingResult launchResult = mBillingClient.launchBillingFlow(mActivity, flowParams);
            if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                payFail("launch: " + launchResult.getResponseCode() + " " + launchResult.getDebugMessage());
            }
        });
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        PayReportHelper.getInstance().chargeReport(PayConstant.ELEMENT_PURCHASES_UPDATED, mLeitingNo, mProductId, null, null, result.getResponseCode() + " " + result.getDebugMessage());
        // Any code other than OK, including a user cancel, ends the pay as failed with the code
        // and debug text, and the game is answered at once.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            payFail(result.getResponseCode() + " " + result.getDebugMessage());
            return;
        }
        // Each purchase in the update is verified on its own with the same order number and
        // product. Nothing is answered to the game from this loop.
        for (Purchase purchase : purchases) {
            Map<String, String> params = new HashMap<>();
            params.put("data", purchase.getOriginalJson());
            params.put("sign", purchase.getSignature());
            params.put("developerPayload", mLeitingNo);
            params.put("token", UserManager.getInstance().getLoginToken());
            // The server's answer reaches the game as an action "4" event; a verified purchase is consumed
            OrderManager.getInstance().seaGooglePayNotifyToServer(false, mLeitingNo, mProductId, params, purchase.getOriginalJson(),
                    PayConstant.GOOGLE_PAY_NOTIFY_REPUSH_TIMES, done -> {
                        // The purchase is consumed only after the server reports done; otherwise
                        // it stays unconsumed in the store.
                        if (PayConstant.PAY_ACTION_NOTIFY_SERVER_DONE.equals(done)) {
                            consume(purchase);
                        }
                    });
        }
    }

    private void consume(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // The consume outcome is only reported, with the result code and token; no answer goes to
        // the game from here.
        mBillingClient.consumeAsync(params, (result, token) -> PayReportHelper.getInstance().chargeReport(
                PayConstant.ELEMENT_RECHARGE_CONSUME_RESULT, mLeitingNo, mProductId, null, null, result.getResponseCode() + " " + token));
    }

    /**
     * Connects (the client answers at once when already connected), then asks for the in-app products.
     */
    private void queryProducts(List<String> ids, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        // The connection is started before every query. A setup failure goes to the listener with
        // an empty list, so callers take their error branch. Disconnects are only logged, and the
        // next query connects again.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mBillingClient.queryProductDetailsAsync(params, listener);
                } else {
                    listener.onProductDetailsResponse(billingResult, new ArrayList<>());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                MLog.d("google billing service disconnected");
            }
        });
    }

    private void payFail(String reason) {
        // The message is the fail text with the reason appended, for example "<fail
        // text>(google:launch: <code> <debug text>)".
        payResult("2", SeaResUtil.getString("lt_android_pay_fail_msg") + "(google:" + reason + ")", null);
    }

    /**
     * Answers the game {status, message, data}; data holds the bundle's values.
     */
    private void payResult(String status, String message, Bundle bundle) {
        Map<String, Object> data = new HashMap<>();
        if (bundle != null) {
            // Each bundle value is copied under its key, so a bundle with productId "gem_1" gives
            // data {"productId":"gem_1"}. A null bundle gives an empty data object.
            for (String key : bundle.keySet()) {
                data.put(key, bundle.get(key));
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("status", status);
        result.put("message", message);
        result.put("data", data);
        // The callback is cleared before it is called, so each pay is answered at most once and
        // onPayEvent ignores the events that follow.
        OptCallBack cb = mPayCallBack;
        mPayCallBack = null;
        if (cb != null) {
            cb.onComplete(GsonUtil.toJson(result));
        }
    }
}
