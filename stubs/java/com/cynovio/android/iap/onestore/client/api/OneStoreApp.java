// Stands in for the OneStore service app that the IAP client library binds (absent here); answers unpaid unless a test sets the next purchase paid.
package com.cynovio.android.iap.onestore.client.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in only (not in the real library): the store app that {@link PurchaseClient} talks to, with its
 * login and payment screens. A test fills the catalogue, may log the user out, may set the next purchase
 * paid, and reads the owned and consumed purchases. State is static and lives across tests until
 * {@link #reset()}. Each store action is logged with tag {@value #TAG}.
 */
public final class OneStoreApp {
    public static final String TAG = "OneStoreApp";

    static final String ACTION_LOGIN = "standin.onestore.LOGIN";
    static final String ACTION_PURCHASE = "standin.onestore.PURCHASE";

    /** Product JSON by product id. */
    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** Owned purchases with their product type, in purchase order. */
    private static final Map<OneStorePurchase, String> owned = new LinkedHashMap<>();
    private static final List<OneStorePurchase> consumed = new ArrayList<>();
    private static final Random random = new Random();
    private static boolean loggedIn = true;
    private static boolean nextPurchasePaid;

    private OneStoreApp() {
    }

    /** Puts a product in the catalogue (replacing one with the same id); type is "inapp" or "auto", price in won. */
    public static synchronized void addProduct(String productId, String type, long price, String name) {
        try {
            catalogue.put(productId, new JSONObject()
                    .put("productId", productId)
                    .put("type", type)
                    .put("price", String.valueOf(price))
                    .put("productName", name));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the user is logged in to the store (at first, and after {@link #reset()}, they are). */
    public static synchronized void setLoggedIn(boolean in) {
        loggedIn = in;
    }

    /** One-shot: the next payment screen that reaches payment is paid instead of canceled. */
    public static synchronized void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** Adds an owned purchase as if bought earlier and not consumed; the payload may be null. */
    public static synchronized OneStorePurchase addOwnedPurchase(String productId, String type, String packageName,
                                                                 @Nullable String developerPayload) {
        OneStorePurchase purchase = newPurchase(packageName, productId, developerPayload);
        owned.put(purchase, type);
        Log.i(TAG, "owned " + type + " " + productId + " " + purchase.getPaymentId());
        return purchase;
    }

    /** The owned purchases of every type, as a query would now return them. */
    public static synchronized List<OneStorePurchase> getOwnedPurchases() {
        return new ArrayList<>(owned.keySet());
    }

    /** The consumed purchases, in consumption order. */
    public static synchronized List<OneStorePurchase> getConsumedPurchases() {
        return new ArrayList<>(consumed);
    }

    /** Empties the catalogue and the owned and consumed purchases, logs the user in, clears the paid flag. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        consumed.clear();
        loggedIn = true;
        nextPurchasePaid = false;
    }

    static synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    /** The service's answer to a product query: a response code and the JSON of each product found. */
    @NonNull
    static synchronized Bundle productDetails(@NonNull String type, @NonNull List<String> productIds) {
        ArrayList<String> found = new ArrayList<>();
        for (String productId : productIds) {
            JSONObject product = catalogue.get(productId);
            if (product != null && product.optString("type").equals(type) && !found.contains(product.toString())) {
                found.add(product.toString());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("responseCode", OneStoreResult.RESULT_OK.getCode());
        bundle.putStringArrayList("productDetailList", found);
        return bundle;
    }

    @NonNull
    static synchronized List<OneStorePurchase> purchases(@NonNull String packageName, @NonNull String type) {
        List<OneStorePurchase> found = new ArrayList<>();
        for (Map.Entry<OneStorePurchase, String> entry : owned.entrySet()) {
            if (entry.getValue().equals(type) && packageName.equals(packageOf(entry.getKey()))) {
                found.add(entry.getKey());
            }
        }
        return found;
    }

    @NonNull
    static synchronized OneStoreResult consume(@NonNull OneStorePurchase purchase) {
        for (OneStorePurchase item : owned.keySet()) {
            if (item.getPaymentId().equals(purchase.getPaymentId())) {
                owned.remove(item);
                consumed.add(item);
                return result(OneStoreResult.RESULT_OK, "Consumed " + item.getPaymentId());
            }
        }
        return result(OneStoreResult.RESULT_ITEM_NOT_OWNED, "Not owned: " + purchase.getPaymentId());
    }

    /** The login screen: the user logs in. */
    @NonNull
    private static synchronized Intent logIn() {
        loggedIn = true;
        return new Intent().putExtra("responseCode", result(OneStoreResult.RESULT_OK, "Logged in.").getCode());
    }

    /** The payment screen for a request made by {@link PurchaseClient#getPurchaseIntent}. */
    @NonNull
    private static synchronized Intent pay(@NonNull Intent request) {
        String productId = request.getStringExtra("productId");
        JSONObject product = catalogue.get(productId);
        OneStoreResult result;
        if (!loggedIn) {
            result = result(OneStoreResult.RESULT_NEED_LOGIN, "Not logged in.");
        } else if (product == null || !product.optString("type").equals(request.getStringExtra("productType"))) {
            result = result(OneStoreResult.RESULT_ITEM_UNAVAILABLE, "Product is not for sale: " + productId);
        } else if (!nextPurchasePaid) {
            result = result(OneStoreResult.RESULT_USER_CANCELED, "Purchase flow for " + productId + " not paid.");
        } else {
            nextPurchasePaid = false;
            String payload = request.getStringExtra("developerPayload");
            OneStorePurchase purchase = newPurchase(request.getStringExtra("packageName"), productId,
                    payload == null || payload.isEmpty() ? null : payload);
            owned.put(purchase, product.optString("type"));
            result(OneStoreResult.RESULT_OK, "Purchased " + productId + " " + purchase.getPaymentId());
            return new Intent()
                    .putExtra("responseCode", OneStoreResult.RESULT_OK.getCode())
                    .putExtra("purchaseData", purchase.getPurchaseData())
                    .putExtra("purchaseSignature", purchase.getPurchaseSignature());
        }
        return new Intent().putExtra("responseCode", result.getCode());
    }

    private static OneStoreResult result(OneStoreResult result, String message) {
        Log.i(TAG, message);
        return result;
    }

    @NonNull
    private static OneStorePurchase newPurchase(String packageName, String productId, @Nullable String developerPayload) {
        try {
            long time = System.currentTimeMillis();
            String json = new JSONObject()
                    .put("orderId", String.format("ONE%d%05d", time, random.nextInt(100000)))
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", time)
                    .put("purchaseId", UUID.randomUUID().toString().replace("-", ""))
                    .put("purchaseState", 1)
                    .putOpt("developerPayload", developerPayload)
                    .toString();
            return new OneStorePurchase(json, sign(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String packageOf(@NonNull OneStorePurchase purchase) {
        try {
            return new JSONObject(purchase.getPurchaseData()).optString("packageName");
        } catch (JSONException e) {
            return null;
        }
    }

    /** The signature the stand-in gives a purchase JSON: Base64 of its UTF-8 SHA-256. */
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The store app's login and payment screens: each answers its request at once and finishes with the
     * result (a response code, and a paid purchase's data and signature).
     */
    public static class ScreenActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent request = getIntent();
            setResult(RESULT_OK, ACTION_LOGIN.equals(request.getAction()) ? logIn() : pay(request));
            finish();
        }
    }
}
