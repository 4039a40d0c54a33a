// Stands in for Google Play Billing (the library only talks to the Play Store app, absent here); answers unpaid unless a test sets the next purchase paid.
package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store hands it out: everything is read from its JSON, so it round-trips
 * through {@link #getOriginalJson()} and {@link #getSignature()}.
 */
public final class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /** The "productIds" array if the JSON has one, else the single "productId". */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    /** Empty, never null, when the JSON has no order id. */
    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** The JSON "purchaseState" holds a {@link PurchaseState} value; absent or unknown: UNSPECIFIED_STATE. */
    public int getPurchaseState() {
        int state = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        return state == PurchaseState.PURCHASED || state == PurchaseState.PENDING ? state : PurchaseState.UNSPECIFIED_STATE;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    /** Empty when the purchase carries none. */
    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    /** Null when the JSON holds neither obfuscated id. */
    public AccountIdentifiers getAccountIdentifiers() {
        String account = nonEmpty("obfuscatedAccountId");
        String profile = nonEmpty("obfuscatedProfileId");
        return account == null && profile == null ? null : new AccountIdentifiers(account, profile);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    private String nonEmpty(String key) {
        String value = json.isNull(key) ? null : json.optString(key);
        return value == null || value.isEmpty() ? null : value;
    }

    /** A new purchase in state PURCHASED, not acknowledged, signed by {@link #sign}. */
    static Purchase create(String packageName, String productId, String orderId, String purchaseToken,
                           String obfuscatedAccountId, String obfuscatedProfileId, String developerPayload) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", PurchaseState.PURCHASED)
                    .put("purchaseToken", purchaseToken)
                    .putOpt("obfuscatedAccountId", obfuscatedAccountId)
                    .putOpt("obfuscatedProfileId", obfuscatedProfileId)
                    .put("acknowledged", false);
            if (developerPayload != null && !developerPayload.isEmpty()) {
                json.put("developerPayload", developerPayload);
            }
            String text = json.toString();
            return new Purchase(text, sign(text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same purchase, acknowledged, re-signed. */
    Purchase acknowledged() {
        try {
            String text = new JSONObject(originalJson).put("acknowledged", true).toString();
            return new Purchase(text, sign(text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signature the stand-in gives a purchase JSON: Base64 of its UTF-8 SHA-256. */
    static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
