package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.util.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about a purchase reservation, such as the product ID and payment sequence.
 */
@SuppressWarnings("WeakerAccess")
public class MobillReservation {
    private static final String productIdKey = "productId";
    private static final String marketIdKey = "marketId";
    private static final String appIdKey = "appId";
    private static final String paymentSeqKey = "paymentSeq";
    private static final String accessTokenKey = "accessToken";

    /**
     * Keys with their own getters; getExtras() strips exactly these.
     */
    private static final String[] keys = {productIdKey, marketIdKey, appIdKey, paymentSeqKey, accessTokenKey};

    @NonNull
    private final String jsonString;
    @NonNull
    private final JSONObject json;

    MobillReservation(@NonNull JSONObject json) {
        // The string is captured once at construction and backs equals, hashCode and toString.
        this.jsonString = json.toString();
        this.json = json;
    }

    /**
     * Returns the product ID.
     *
     * @return The product ID.
     */
    @Nullable
    public String getProductId() {
        // The isNull check comes first because optString on a JSON null would yield the text
        // "null" rather than a Java null.
        return !json.isNull(productIdKey) ? json.optString(productIdKey, null) : null;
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
     * Returns the package name of the application.
     *
     * @return The package name of the application.
     */
    @Nullable
    public String getPackageName() {
        return !json.isNull(appIdKey) ? json.optString(appIdKey, null) : null;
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
     * Returns the access token of the reservation.
     *
     * @return An access token.
     */
    @Nullable
    public String getAccessToken() {
        return !json.isNull(accessTokenKey) ? json.optString(accessTokenKey, null) : null;
    }

    /**
     * Returns any extra information unique to different payment processors as a map.
     * <p>
     * If there is no additional value, null is returned.
     *
     * @return Any extra information unique to different payment processors as a map.
     */
    @Nullable
    public Map<String, Object> getExtras() {
        // Starts from every top-level key, then drops the known ones; an object holding only known
        // keys gives null, never an empty map.
        final Map<String, Object> extras = JsonUtil.toMap(json);

        for (String key : keys) {
            extras.remove(key);
        }

        return extras.isEmpty() ? null : extras;
    }

    /**
     * Returns this {@link MobillReservation} object as a formatted {@code String} in the JSON format.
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
        // Equality and hash follow the captured string, so key order matters.
        return jsonString.hashCode();
    }

    /**
     * Verifies that two reservations are equal.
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
        final MobillReservation that = (MobillReservation) obj;
        return TextUtils.equals(this.jsonString, that.jsonString);
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillReservation: " + jsonString;
    }
}
