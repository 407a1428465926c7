package com.android.billingclient.api;

import java.util.List;

/** Stands in for Google Play Billing's PurchasesUpdatedListener; purchases is null when nothing was bought. */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
