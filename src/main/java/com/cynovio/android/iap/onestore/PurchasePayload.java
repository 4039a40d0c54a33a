/*
 * Base for the developer payloads stored with a purchase. It keeps the product type as a small
 * integer code under key pt and serialises to JSON, then to Base64 without line wraps. Subclasses
 * add their fields by overriding toJson and building on the super result. Static helpers convert
 * decimal strings to and from lowercase hex.
 */
package com.cynovio.android.iap.onestore;

import android.util.Base64;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

class PurchasePayload {
    private static final String PRODUCT_TYPE_KEY = "pt";

    /**
     * These codes are what gets written into JSON, so changing a value would misread payloads
     * already stored.
     */
    private static final int CONSUMABLE = 0;
    private static final int NON_CONSUMABLE = 1;
    private static final int AUTO_RENEWABLE = 2;
    private static final int NON_RENEWABLE = 3;

    private final int productType;

    PurchasePayload(@NonNull String productType) {
        this.productType = toTypeCode(productType);
    }

    PurchasePayload(@NonNull JSONObject json) throws JSONException {
        // The code is stored as read, without checking; an unknown value fails only later, in
        // getProductType.
        productType = json.getInt(PRODUCT_TYPE_KEY);
    }

    @NonNull
    public String getProductType() {
        return toTypeName(productType);
    }

    private static int toTypeCode(@NonNull String productType) {
        switch (productType) {
            case "CONSUMABLE": return CONSUMABLE;
            case "NON_CONSUMABLE": return NON_CONSUMABLE;
            case "AUTO_RENEWABLE": return AUTO_RENEWABLE;
            case "NON_RENEWABLE": return NON_RENEWABLE;
        }
        // Any other name, including a differently cased one such as "consumable", throws
        // IllegalArgumentException.
        throw new IllegalArgumentException("Unknown product type.");
    }

    @NonNull
    private static String toTypeName(int productType) {
        switch (productType) {
            case CONSUMABLE: return "CONSUMABLE";
            case NON_CONSUMABLE: return "NON_CONSUMABLE";
            case AUTO_RENEWABLE: return "AUTO_RENEWABLE";
            case NON_RENEWABLE: return "NON_RENEWABLE";
        }
        throw new IllegalArgumentException("Unknown product number.");
    }

    @Nullable
    static String toHex(@NonNull String decimal) {
        try {
            // For example, "15000" becomes "3a98". A non-numeric string such as "12.5" prints a
            // stack trace and returns null.
            return new BigInteger(decimal).toString(16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    static String fromHex(@NonNull String hex) {
        try {
            // Returns null, rather than throwing, for text that is not valid hex.
            return new BigInteger(hex, 16).toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    String toBase64() throws JSONException {
        // The JSON text is converted to bytes with the platform's default charset before encoding.
        return Base64.encodeToString(toJson().toString().getBytes(), Base64.NO_WRAP);
    }

    @CallSuper
    @NonNull
    protected JSONObject toJson() throws JSONException {
        return new JSONObject().putOpt(PRODUCT_TYPE_KEY, productType);
    }

    @Nullable
    String toJsonString() {
        // The JSONException is caught here, so callers get null instead of an exception; toBase64
        // still propagates it.
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    String toPrettyJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
