package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about a purchase made using the in-app purchase service, such as transaction time or payment ID.
 */
@SuppressWarnings("WeakerAccess")
public class MobillPurchase {
    private static final String channelKey = "channel";
    private static final String appIdKey = "appId";
    private static final String marketIdKey = "marketId";
    private static final String userIdKey = "userId";
    private static final String paymentSeqKey = "paymentSeq";
    private static final String productIdKey = "productId";
    private static final String productSeqKey = "productSeq";
    private static final String productTypeKey = "productType";
    private static final String paymentIdKey = "paymentId";
    private static final String originalPaymentIdKey = "originalPaymentId";
    private static final String linkedPaymentIdKey = "linkedPaymentId";
    private static final String accessTokenKey = "accessToken";
    private static final String priceKey = "price";
    private static final String currencyKey = "currency";
    private static final String specialPurchaseTypeKey = "specialPurchaseType";
    private static final String purchaseTimeMillisKey = "purchaseTimeMillis";
    private static final String expiryTimeMillisKey = "expiryTimeMillis";
    private static final String developerPayloadKey = "developerPayload";

    /**
     * Keys with their own getters; any other key is reported by getExtras(). Adding a getter
     * without listing its key here also leaves that key in extras.
     */
    private static final List<String> knownKeys = Arrays.asList(channelKey, appIdKey, marketIdKey, userIdKey,
            paymentSeqKey, productIdKey, productSeqKey, productTypeKey, paymentIdKey, linkedPaymentIdKey,
            originalPaymentIdKey, accessTokenKey, priceKey, currencyKey, specialPurchaseTypeKey,
            purchaseTimeMillisKey, expiryTimeMillisKey, developerPayloadKey);

    @NonNull
    private final String jsonString;
    @NonNull
    private final JSONObject json;

    MobillPurchase(@NonNull JSONObject json) {
        // The string is captured once at construction and backs equals, hashCode and toString.
        this.jsonString = json.toString();
        this.json = json;
    }

    MobillPurchase(@NonNull String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    /**
     * Returns the package name of the application.
     *
     * @return The package name of the application.
     */
    @Nullable
    public String getPackageName() {
        // The isNull check comes first because optString on a JSON null would yield the text
        // "null" rather than a Java null.
        return !json.isNull(appIdKey) ? json.optString(appIdKey, null) : null;
    }

    /**
     * Returns the market code.
     *
     * @return The market code.
     */
    @Nullable
    public String getStoreCode() {
        return !json.isNull(marketIdKey) ? json.optString(marketIdKey, null) : null;
    }

    /**
     * Returns the user ID.
     *
     * @return The user ID.
     */
    @Nullable
    public String getUserId() {
        return !json.isNull(userIdKey) ? json.optString(userIdKey, null) : null;
    }

    /**
     * Returns the payment sequence.
     *
     * @return The payment sequence.
     */
    @Nullable
    public String getPaymentSequence() {
        return !json.isNull(paymentSeqKey) ? json.optString(paymentSeqKey, null) : null;
    }

    /**
     * Returns the product ID.
     *
     * @return The product ID.
     */
    @Nullable
    public String getProductId() {
        return !json.isNull(productIdKey) ? json.optString(productIdKey, null) : null;
    }

    /**
     * Returns the product sequence.
     *
     * @return The product sequence.
     */
    @Nullable
    public String getProductSeq() {
        return !json.isNull(productSeqKey) ? json.optString(productSeqKey, null) : null;
    }

    /**
     * Returns the type of a product.
     *
     * @return The type of a product.
     */
    @Nullable
    public String getProductType() {
        return !json.isNull(productTypeKey) ? json.optString(productTypeKey, null) : null;
    }

    /**
     * Returns the payment ID.
     *
     * @return The payment ID.
     */
    @Nullable
    public String getPaymentId() {
        return !json.isNull(paymentIdKey) ? json.optString(paymentIdKey, null) : null;
    }

    /**
     * Returns the linked payment ID.
     *
     * @return The linked payment ID.
     */
    @Nullable
    public String getLinkedPaymentId() {
        return !json.isNull(linkedPaymentIdKey) ? json.optString(linkedPaymentIdKey, null) : null;
    }

    /**
     * Returns the original payment ID.
     *
     * @return The original payment ID.
     */
    @Nullable
    public String getOriginalPaymentId() {
        return !json.isNull(originalPaymentIdKey) ? json.optString(originalPaymentIdKey, null) : null;
    }

    /**
     * Returns the access token of the purchase.
     *
     * @return An access token.
     */
    @Nullable
    public String getAccessToken() {
        return !json.isNull(accessTokenKey) ? json.optString(accessTokenKey, null) : null;
    }

    /**
     * Returns the product price in {@link #getPriceCurrencyCode() currency code}.
     *
     * @return The product price or 0.0f if price is unavailable.
     */
    public float getPrice() {
        // A missing, null or non-numeric price gives 0.0f; the cast to float can lose precision,
        // for example 1234567.89 becomes 1234567.9.
        return json.isNull(priceKey) ? 0.0f : (float) json.optDouble(priceKey, 0.0);
    }

    /**
     * Returns the currency code of a product price.
     *
     * @return The currency code of a product price.
     * @see #getPrice()
     */
    @Nullable
    public String getPriceCurrencyCode() {
        return !json.isNull(currencyKey) ? json.optString(currencyKey, null) : null;
    }

    /**
     * Returns the type of payment.
     * <p>
     * A "Sandbox" value is normalized to {@code "Test"}; other values are returned as they are.
     *
     * @return The normalized type of payment or null.
     */
    @Nullable
    public String getPurchaseType() {
        String sandboxPurchaseType = json.isNull(specialPurchaseTypeKey) ? null : json.optString(specialPurchaseTypeKey, null);

        // The comparison ignores case, so "sandbox" and "SANDBOX" both map to "Test"; a null type
        // stays null.
        if ("Sandbox".equalsIgnoreCase(sandboxPurchaseType)) {
            sandboxPurchaseType = "Test";
        }

        return sandboxPurchaseType;
    }

    /**
     * Returns the transaction time, as the number of milliseconds from 1970-01-01T00:00:00Z or 0 if unavailable.
     *
     * @return The transaction time in milliseconds.
     */
    public long getPurchaseTime() {
        // A missing, null or non-numeric value gives 0, so 0 means "no time" rather than the epoch
        // itself.
        return !json.isNull(purchaseTimeMillisKey) ? json.optLong(purchaseTimeMillisKey, 0) : 0;
    }

    /**
     * Returns the expiration time, as the number of milliseconds from 1970-01-01T00:00:00Z or 0 if unavailable.
     *
     * @return The expiration time in milliseconds.
     */
    public long getExpiryTime() {
        return !json.isNull(expiryTimeMillisKey) ? json.optLong(expiryTimeMillisKey, 0) : 0;
    }

    /**
     * Returns the developer payload that was sent during purchase.
     *
     * @return The developer payload.
     */
    @Nullable
    public String getDeveloperPayload() {
        return !json.isNull(developerPayloadKey) ? json.optString(developerPayloadKey, null) : null;
    }

    /**
     * Returns any extra information unique to different payment processors as a map of strings.
     * <p>
     * If there is no additional value, null is returned.
     *
     * @return Any extra information unique to different payment processors as a map of strings.
     * @throws JSONException if a problem occurred during processing
     */
    @Nullable
    public Map<String, String> getExtras() throws JSONException {
        // Extras are built only from unknown top-level keys, in the iteration order of the
        // JSONObject.
        Iterator<String> keys = json.keys();
        Map<String, String> extras = null;

        while (keys.hasNext()) {
            String key = keys.next();
            if (!knownKeys.contains(key)) {
                if (extras == null) {
                    // The map is created lazily, so the result is null, never empty, when every
                    // key is known.
                    extras = new HashMap<>();
                }
                // getString throws JSONException for a JSON null value; a nested object or number
                // is stored as its string form.
                extras.put(key, json.getString(key));
            }
        }

        return extras;
    }

    /**
     * Returns this {@link MobillPurchase} object as a formatted {@code String} in the JSON format.
     *
     * @param indentSpaces The number of spaces to indent for each level of nesting.
     * @return The formatted {@code String} in the JSON format or null when a problem is encountered.
     */
    @Nullable
    public String toJsonString(int indentSpaces) {
        try {
            return json.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int hashCode() {
        return jsonString.hashCode();
    }

    /**
     * Verifies that two purchases are equal.
     * <p>
     * Returns true if the two objects are the same or have the same raw JSON string.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final MobillPurchase that = (MobillPurchase) obj;
        return TextUtils.equals(this.jsonString, that.jsonString);
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillPurchase: " + jsonString;
    }
}
