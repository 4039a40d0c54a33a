/*
 * Helpers that connect Google Play Billing objects to the SDK's own types: they map product types
 * to billing SKU types, check purchase fields, pull out a single product ID and turn SKU details
 * into product details. Every method is static and keeps no state.
 */
package com.cynovio.android.iap.google.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.List;

/**
 * Provides APIs for use with the Google Play Billing library.
 */
public class BillingUtils {
    /**
     * Maps the SDK's product type string to a Play Billing SKU type. For example, "NON_RENEWABLE"
     * gives INAPP and "CONSUMABLE_AUTO_RENEWABLE" gives SUBS. Matching is exact and
     * case-sensitive, so "consumable" throws IllegalArgumentException, and a null argument makes
     * the string switch throw NullPointerException.
     */
    @NonNull
    public static String getBillingType(@NonNull String productType) {
        String billingType;

        switch (productType) {
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                billingType = BillingClient.SkuType.INAPP;
                break;
            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                billingType = BillingClient.SkuType.SUBS;
                break;
            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }

        return billingType;
    }

    /**
     * Checks whether the order ID of Google Play Store is empty.
     *
     * @param purchase information about a purchase made by a user
     * @return whether the order ID is empty
     */
    public static boolean isOrderIdEmpty(@NonNull Purchase purchase) {
        return TextUtil.isEmpty(purchase.getOrderId());
    }

    /**
     * Compares the SDK purchase's type with "Promo", ignoring case, so "PROMO" also matches and a
     * null type gives false.
     */
    public static boolean isPromoPurchase(@NonNull IapPurchase purchase) {
        return "Promo".equalsIgnoreCase(purchase.getPurchaseType());
    }

    /**
     * Only the PURCHASED state counts; any other state returns false.
     */
    public static boolean isPurchased(@NonNull Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /**
     * Returns the one product ID of a purchase. An empty list, or a list with two or more IDs, is
     * reported as a developer error instead of picking one.
     */
    @NonNull
    public static String getSingleProductId(@NonNull Purchase purchase) throws IapException {
        List<String> products = purchase.getProducts();
        if (products.isEmpty()) {
            throw IapExceptions.newDeveloperError("The list of product IDs in the purchase object is empty.");
        }
        if (products.size() > 1) {
            throw IapExceptions.newDeveloperError("The purchase object must have only one product ID.");
        }

        return products.get(0);
    }

    /**
     * Copies the store's SKU fields onto a builder seeded with the SDK product. The float price is
     * derived from the micros value, the raw micros are kept next to it, and the localized price
     * string is taken directly from the store.
     */
    @NonNull
    public static IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull SkuDetails details) {
        return new IapProductDetails.Builder(product)
                .setProductId(details.getSku())
                .setProductTitle(details.getTitle())
                .setProductDescription(details.getDescription())
                .setPrice(IapHelper.priceFloatValueOfMicros(details.getPriceAmountMicros()))
                .setPriceAmountMicros(details.getPriceAmountMicros())
                .setPriceCurrencyCode(details.getPriceCurrencyCode())
                .setLocalizedPrice(details.getPrice())
                .setSubscriptionPeriod(details.getSubscriptionPeriod())
                .setFreeTrialPeriod(details.getFreeTrialPeriod())
                .build();
    }
}
