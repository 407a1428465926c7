package com.android.billingclient.api;

/** Stands in for Google Play Billing's ConsumeResponseListener. */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
