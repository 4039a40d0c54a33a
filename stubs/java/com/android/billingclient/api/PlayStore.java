// Stands in for Google Play Billing (the library only talks to the Play Store app, absent here); answers unpaid unless a test sets the next purchase paid.
package com.android.billingclient.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in only (not in the real library): the Play Store app that {@link BillingClient} talks to.
 * A test fills the catalogue, may set the next purchase paid, and reads the owned and consumed
 * purchases. State is static and lives across tests until {@link #reset()}. Each store action is
 * logged with tag {@value #TAG}.
 */
public final class PlayStore {
    public static final String TAG = "PlayStore";

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    /** Owned purchases with their SkuType, in purchase order. */
    private static final Map<Purchase, String> owned = new LinkedHashMap<>();
    private static final List<Purchase> consumed = new ArrayList<>();
    private static final Random random = new Random();
    private static boolean nextPurchasePaid;

    private PlayStore() {
    }

    /** Puts a product in the catalogue (replacing one with the same id); type is a {@link BillingClient.SkuType}. */
    public static synchronized void addProduct(String productId, String type, long priceMicros, String currencyCode, String title) {
        catalogue.put(productId, new SkuDetails(productId, type, priceMicros, currencyCode, title));
    }

    /** One-shot: the next purchase flow that reaches payment is paid (OK with a purchase) instead of canceled. */
    public static synchronized void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /**
     * Adds an owned purchase as if bought earlier (PURCHASED, not acknowledged), e.g. one left
     * unconsumed by an earlier run; obfuscated ids and payload may be null.
     */
    public static synchronized Purchase addOwnedPurchase(String productId, String type, String packageName,
            String obfuscatedAccountId, String obfuscatedProfileId, String developerPayload) {
        Purchase purchase = Purchase.create(packageName, productId, newOrderId(), newPurchaseToken(),
                obfuscatedAccountId, obfuscatedProfileId, developerPayload);
        owned.put(purchase, type);
        Log.i(TAG, "owned " + type + " " + productId + " " + purchase.getOrderId());
        return purchase;
    }

    /** The owned purchases of both types, as a query would now return them. */
    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(owned.keySet());
    }

    /** The consumed purchases, in consumption order. */
    public static synchronized List<Purchase> getConsumedPurchases() {
        return new ArrayList<>(consumed);
    }

    /** Empties the catalogue, the owned and consumed purchases, and clears the paid flag. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        consumed.clear();
        nextPurchasePaid = false;
    }

    static synchronized List<SkuDetails> skuDetails(String type, List<String> productIds) {
        List<SkuDetails> found = new ArrayList<>();
        for (String id : productIds) {
            SkuDetails details = catalogue.get(id);
            if (details != null && details.type.equals(type) && !found.contains(details)) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized List<Purchase> purchases(String type) {
        List<Purchase> found = new ArrayList<>();
        for (Map.Entry<Purchase, String> entry : owned.entrySet()) {
            if (entry.getValue().equals(type)) {
                found.add(entry.getKey());
            }
        }
        return found;
    }

    /** Runs a purchase flow; a bought purchase is added to {@code bought}. */
    static synchronized BillingResult purchase(String packageName, BillingFlowParams params, List<Purchase> bought) {
        SkuDetails details = params.skuDetails;
        if (details == null) {
            return result(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be set.");
        }
        String productId = details.getSku();
        if (catalogue.get(productId) == null) {
            return result(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available: " + productId);
        }
        for (Purchase purchase : purchases(details.type)) {
            if (purchase.getProducts().contains(productId)) {
                return result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned: " + productId);
            }
        }
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        if (!paid) {
            Log.i(TAG, "Purchase flow for " + productId + " not paid.");
            return result(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled.");
        }
        Purchase purchase = Purchase.create(packageName, productId, newOrderId(), newPurchaseToken(),
                params.obfuscatedAccountId, params.obfuscatedProfileId, null);
        owned.put(purchase, details.type);
        bought.add(purchase);
        return result(BillingClient.BillingResponseCode.OK, "Purchased " + productId + " " + purchase.getOrderId());
    }

    static synchronized BillingResult acknowledge(String purchaseToken) {
        Purchase purchase = find(purchaseToken);
        if (purchase == null) {
            return result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Not owned: " + purchaseToken);
        }
        if (!purchase.isAcknowledged()) {
            // Rebuilds the map so that the acknowledged copy keeps the purchase order.
            Map<Purchase, String> copy = new LinkedHashMap<>(owned);
            owned.clear();
            for (Map.Entry<Purchase, String> entry : copy.entrySet()) {
                owned.put(entry.getKey() == purchase ? purchase.acknowledged() : entry.getKey(), entry.getValue());
            }
        }
        return result(BillingClient.BillingResponseCode.OK, "Acknowledged " + purchase.getOrderId());
    }

    static synchronized BillingResult consume(String purchaseToken) {
        Purchase purchase = find(purchaseToken);
        if (purchase == null) {
            return result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Not owned: " + purchaseToken);
        }
        owned.remove(purchase);
        consumed.add(purchase);
        return result(BillingClient.BillingResponseCode.OK, "Consumed " + purchase.getOrderId());
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : owned.keySet()) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(int code, String message) {
        Log.i(TAG, message);
        return BillingResult.of(code, message);
    }

    private static String newOrderId() {
        return String.format("GPA.%04d-%04d-%04d-%05d",
                random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
    }

    private static String newPurchaseToken() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }
}
