/*
 * The purchases not yet consumed and the consumed tokens are static, so every client and every
 * test in one run share them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stands in for Google Play Billing's BillingClient: a local store whose catalog is read from
 * stubs/billing/catalog.json (relative to the working directory). A purchase flow answers unpaid
 * (USER_CANCELED, no purchase) unless test code has called setTestPaid(true). Listeners are called
 * on the main looper, like the real library.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final String CATALOG_FILE = "stubs/billing/catalog.json";
    private static volatile boolean sPaid;
    // purchase token -> purchase not consumed yet
    private static final Map<String, Purchase> sOwned = new ConcurrentHashMap<>();
    private static final List<String> sConsumed = new CopyOnWriteArrayList<>();

    /**
     * Test hook, not part of the real library: only test code may make the store pay; the app never
     * calls it. Static, so a test that sets it resets it.
     */
    public static void setTestPaid(boolean paid) {
        sPaid = paid;
    }

    /** Test hook, not part of the real library: the purchase tokens consumed so far. */
    public static List<String> getTestConsumedTokens() {
        return sConsumed;
    }

    private final PurchasesUpdatedListener mListener;
    private volatile boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored here; the real builder keeps it to bind to the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;
        private boolean mPendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (mListener == null || !mPendingPurchases) {
                throw new IllegalArgumentException("a purchases listener and pending purchases are required");
            }
            return new BillingClient(mListener);
        }
    }

    /**
     * Connecting always succeeds at once with OK here, while the real client binds to the Play
     * service and can report a failure.
     */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        mReady = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        BillingResult res = result(mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
        if (mReady) {
            try {
                JSONArray catalog = new JSONArray(new String(Files.readAllBytes(Paths.get(CATALOG_FILE)), StandardCharsets.UTF_8));
                for (QueryProductDetailsParams.Product product : params.mProductList) {
                    for (int i = 0; i < catalog.length(); i++) {
                        JSONObject item = catalog.getJSONObject(i);
                        // Only in-app products are matched; the real client also returns details
                        // for subscriptions.
                        if (ProductType.INAPP.equals(product.mProductType) && item.getString("productId").equals(product.mProductId)) {
                            found.add(new ProductDetails(item));
                        }
                    }
                }
            } catch (Exception e) {
                res = result(BillingResponseCode.ERROR, "catalog unreadable: " + e);
            }
        }
        BillingResult answer = res;
        post(() -> listener.onProductDetailsResponse(answer, found));
    }

    /** Paid: makes a purchase of the first product for the obfuscated account id; else the user cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "");
        }
        if (!sPaid) {
            post(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not paid"), null));
            return result(BillingResponseCode.OK, "");
        }
        try {
            ThreadLocalRandom random = ThreadLocalRandom.current();
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject()
                    .put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)))
                    .put("packageName", activity.getPackageName())
                    .put("productId", params.mProductDetailsParamsList.get(0).mProductDetails.getProductId())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("obfuscatedAccountId", params.mObfuscatedAccountId)
                    .put("quantity", 1);
            String text = json.toString();
            // The store's signature over the purchase: Base64 of the SHA-256 of the JSON text
            String signature = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
            Purchase purchase = new Purchase(text, signature);
            sOwned.put(token, purchase);
            post(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
            return result(BillingResponseCode.OK, "");
        } catch (Exception e) {
            return result(BillingResponseCode.ERROR, String.valueOf(e));
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        int code = !mReady ? BillingResponseCode.SERVICE_DISCONNECTED
                : sOwned.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        if (code == BillingResponseCode.OK) {
            sConsumed.add(token);
        }
        post(() -> listener.onConsumeResponse(result(code, ""), token));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
