/*
 * Turns a MobillPurchase into an IapPurchase by reading the required fields, throwing a shared
 * IapExceptions constant for the first one that is missing, then copying every builder field,
 * including the optional IDs, times, payload and extras, into IapPurchase.Builder.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.util.TextUtil;

import org.json.JSONException;

public class IapPurchaseFactory {
    @NonNull
    public static IapPurchase newPurchase(@NonNull MobillPurchase mobillPurchase) throws IapException {
        String storeCode = mobillPurchase.getStoreCode();
        String paymentId = mobillPurchase.getPaymentId();
        String paymentSequence = mobillPurchase.getPaymentSequence();
        String productId = mobillPurchase.getProductId();
        String productSeq = mobillPurchase.getProductSeq();
        String productType = mobillPurchase.getProductType();
        String userId = mobillPurchase.getUserId();
        String priceCurrencyCode = mobillPurchase.getPriceCurrencyCode();
        String accessToken = mobillPurchase.getAccessToken();

        // These six fields reject both null and empty strings, and the first failing check decides
        // which exception is thrown.
        if (TextUtil.isEmpty(storeCode)) {
            throw IapExceptions.NULL_STORE_CODE;
        }

        if (TextUtil.isEmpty(paymentSequence)) {
            throw IapExceptions.NULL_PAYMENT_SEQUENCE;
        }

        if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.NULL_PRODUCT_ID;
        }

        if (TextUtil.isEmpty(productSeq)) {
            throw IapExceptions.NULL_PRODUCT_SEQUENCE;
        }

        if (TextUtil.isEmpty(productType)) {
            throw IapExceptions.NULL_PRODUCT_TYPE;
        }

        if (TextUtil.isEmpty(userId)) {
            throw IapExceptions.NULL_USER_ID;
        }

        // Currency code and access token are checked only for null here, so an empty string passes
        // on to build(), where IapPurchase's constructor rejects it through
        // Validate.notNullOrEmpty rather than with an IapException.
        if (priceCurrencyCode == null) {
            throw IapExceptions.NULL_PRICE_CURRENCY_CODE;
        }

        if (accessToken == null) {
            throw IapExceptions.NULL_ACCESS_TOKEN;
        }

        try {
            // Price, purchase time and expiry time go through primitive setters, so the builder
            // always holds them as non-null values and the JSON output always includes both times,
            // even when they are 0.
            return IapPurchase.newBuilder()
                    .setStoreCode(storeCode)
                    .setPaymentId(paymentId)
                    .setOriginalPaymentId(mobillPurchase.getOriginalPaymentId())
                    .setLinkedPaymentId(mobillPurchase.getLinkedPaymentId())
                    .setPaymentSequence(paymentSequence)
                    .setProductId(productId)
                    .setProductSeq(productSeq)
                    .setProductType(productType)
                    .setUserId(userId)
                    .setPrice(mobillPurchase.getPrice())
                    .setPriceCurrencyCode(priceCurrencyCode)
                    .setAccessToken(accessToken)
                    .setPurchaseType(mobillPurchase.getPurchaseType())
                    .setPurchaseTime(mobillPurchase.getPurchaseTime())
                    .setExpiryTime(mobillPurchase.getExpiryTime())
                    .setDeveloperPayload(mobillPurchase.getDeveloperPayload())
                    .setExtras(mobillPurchase.getExtras())
                    .build();
        } catch (JSONException e) {
            // A JSONException raised by the MobillPurchase reads inside the chain is rethrown as
            // an IapException, so callers handle a single exception type.
            throw IapExceptions.newJsonParsingError(e);
        }
    }
}
