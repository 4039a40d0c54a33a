/*
 * Base for purchase payloads, holding a product type and a user id that it can read from the JSON
 * keys productType and userId and write back under the same keys. Subclasses extend toJson by
 * calling super and adding their own keys, so the string methods include the fields of every
 * level.
 */
package com.cynovio.android.iap.google.payload;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchasePayload {

    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_USER_ID = "userId";

    @NonNull
    private final String productType;

    @NonNull
    private final String userId;

    PurchasePayload(@NonNull String productType, @NonNull String userId) {
        this.productType = productType;
        this.userId = userId;
    }

    PurchasePayload(@NonNull JSONObject json) throws JSONException {
        this(
                json.getString(KEY_PRODUCT_TYPE),
                json.getString(KEY_USER_ID)
        );
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Overrides must call this and add their keys to the returned object; putOpt skips null
     * values.
     */
    @CallSuper
    @NonNull
    protected JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt(KEY_PRODUCT_TYPE, productType)
                .putOpt(KEY_USER_ID, userId);
    }

    @Nullable
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as toJsonString but indented two spaces per level; it also returns null instead of
     * throwing when building the JSON fails.
     */
    @Nullable
    public String toPrettyJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
