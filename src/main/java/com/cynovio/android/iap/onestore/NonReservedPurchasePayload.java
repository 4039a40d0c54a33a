/*
 * Developer payload for purchases made without a reservation. It holds the product type (through
 * the base class), the price as a hex string and an MD5 hash of the user ID. It round-trips
 * through JSON and unwrapped Base64, so a payload read back from a purchase can be checked against
 * the current user.
 */
package com.cynovio.android.iap.onestore;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.security.HashAlgorithm;
import com.cynovio.android.util.TextUtil;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

class NonReservedPurchasePayload extends PurchasePayload {
    private static final String PAYLOAD_KEY = "p";
    private static final String USER_KEY = "usr";

    @Nullable
    private final String payload;
    @NonNull
    private final String userIdHash;

    NonReservedPurchasePayload(@NonNull String productType, @NonNull String productPrice, @NonNull String userId) throws NoSuchAlgorithmException {
        super(productType);
        // toHex gives null for a non-numeric price, which leaves payload null; putOpt then drops
        // the p key from the JSON.
        payload = toHex(productPrice);
        userIdHash = HashAlgorithm.md5().hash(userId).toString();
    }

    NonReservedPurchasePayload(@NonNull JSONObject json) throws JSONException {
        super(json);
        payload = json.getString(PAYLOAD_KEY);
        userIdHash = json.getString(USER_KEY);
    }

    /**
     * Takes the Base64 text that toBase64 produces; JSON text missing any of the pt, p or usr keys
     * throws JSONException.
     */
    NonReservedPurchasePayload(@NonNull String base64) throws JSONException {
        this(new JSONObject(new String(Base64.decode(base64, Base64.NO_WRAP))));
    }

    @Nullable
    String getPayload() {
        // Converts the stored hex back to the decimal price; for example, "3a98" gives "15000".
        return payload == null ? null : fromHex(payload);
    }

    // Compares the MD5 hash of the given user ID with the stored hash.
    boolean matchesUser(@NonNull String userId) throws NoSuchAlgorithmException {
        // An empty stored hash never matches, whatever user ID is passed.
        return !TextUtil.isEmpty(userIdHash) && userIdHash.equals(HashAlgorithm.md5().hash(userId).toString());
    }

    @Override
    @NonNull
    protected JSONObject toJson() throws JSONException {
        // The super call writes pt first; putOpt skips null values, so a null payload leaves no p
        // key.
        return super.toJson()
                       .putOpt(PAYLOAD_KEY, payload)
                       .putOpt(USER_KEY, userIdHash);
    }

    @Override
    @NonNull
    public String toString() {
        return "NonReservedPurchasePayload: " + toPrettyJsonString();
    }
}
