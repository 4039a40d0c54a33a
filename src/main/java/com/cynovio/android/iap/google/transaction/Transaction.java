package com.cynovio.android.iap.google.transaction;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for representing transaction information.
 *
 * @see TransactionFactory
 */
public abstract class Transaction {
    /**
     * Set once at construction; subclass builders require it to be non-empty.
     */
    @NonNull
    private final String productId;

    /**
     * Initializes the transaction.
     *
     * @param productId The product ID.
     */
    Transaction(@NonNull String productId) {
        this.productId = productId;
    }

    /**
     * Gets the product ID.
     *
     * @return The product ID.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * Gets the product type.
     *
     * @return The product type.
     */
    @NonNull
    public abstract String getProductType();

    /**
     * Gets the obfuscated account ID associated with the transaction.
     *
     * @return The obfuscated account ID.
     */
    @NonNull
    public abstract String getObfuscatedAccountId();

    /**
     * Checks if the obfuscated account ID matched.
     *
     * @param obfuscatedAccountId The obfuscated account ID.
     * @return {@code true} if the obfuscated account ID matches
     */
    public boolean isObfuscatedAccountId(@Nullable String obfuscatedAccountId) {
        // Compares from the non-null side, so a null argument yields false rather than throwing.
        return getObfuscatedAccountId().equals(obfuscatedAccountId);
    }

    /**
     * Returns a {@link JSONObject} representation of the {@link Transaction} object.
     *
     * @return {@link JSONObject} instance
     * @throws JSONException If the JSON object cannot be built
     */
    @CallSuper
    @NonNull
    public JSONObject toJson() throws JSONException {
        // putOpt omits null values, so a subclass that returns null for the type or account ID
        // produces JSON without that key.
        return new JSONObject()
                .putOpt("productType", getProductType())
                .putOpt("productId", productId)
                .putOpt("obfuscatedAccountId", getObfuscatedAccountId());
    }

    /**
     * Returns the JSON string representation of the {@link Transaction} object.
     *
     * @return The JSON string representation of the {@link Transaction} object
     */
    @Nullable
    public String toJsonString() {
        // Returns null instead of throwing when serialization fails, so callers must handle a null
        // string.
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the indented JSON string representation of the {@link Transaction} object.
     *
     * @return The indented JSON string representation of the {@link Transaction} object
     */
    @Nullable
    public String toPrettyJsonString() {
        try {
            // The argument 2 is the indent width used for each nesting level of the output.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
