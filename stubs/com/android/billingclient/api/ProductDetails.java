package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/** Stands in for Google Play Billing's ProductDetails of a one-time product, made from a catalog entry. */
public final class ProductDetails {
    private final String mProductId;
    private final OneTimePurchaseOfferDetails mOffer;

    /** catalogItem: {"productId", "price" (decimal text), "currency" (ISO code)} */
    ProductDetails(JSONObject catalogItem) throws JSONException {
        mProductId = catalogItem.getString("productId");
        BigDecimal price = new BigDecimal(catalogItem.getString("price"));
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(catalogItem.getString("currency")));
        mOffer = new OneTimePurchaseOfferDetails(format.format(price), price.movePointRight(6).longValue(), catalogItem.getString("currency"));
    }

    public String getProductId() {
        return mProductId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOffer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String mFormattedPrice;
        private final long mPriceAmountMicros;
        private final String mPriceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            mFormattedPrice = formattedPrice;
            mPriceAmountMicros = priceAmountMicros;
            mPriceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }
    }
}
