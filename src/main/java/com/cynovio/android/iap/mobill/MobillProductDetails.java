package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.util.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of a product, such as its ID, type and name.
 */
@SuppressWarnings("WeakerAccess")
public class MobillProductDetails {
    private static final String productIdKey = "productId";
    private static final String productSeqKey = "productSeq";
    private static final String productTypeKey = "productType";
    private static final String productNameKey = "productName";
    private static final String usingStatusKey = "usingStatus";

    /**
     * Keys with their own getters; getExtras() strips exactly these, so a key added here stops
     * appearing in extras.
     */
    private static final String[] keys = {productIdKey, productSeqKey, productTypeKey, productNameKey, usingStatusKey};

    @NonNull
    private final String jsonString;
    @NonNull
    private final JSONObject json;

    MobillProductDetails(@NonNull JSONObject json) {
        // The string is captured once at construction and backs equals, hashCode and toString, so
        // later changes to the JSONObject do not alter equality.
        this.jsonString = json.toString();
        this.json = json;
    }

    MobillProductDetails(@NonNull String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    /**
     * Returns the product ID.
     *
     * @return The product ID.
     */
    @Nullable
    public String getId() {
        // The isNull check comes first because optString on a JSON null would yield the text
        // "null" rather than a Java null.
        return !json.isNull(productIdKey) ? json.optString(productIdKey, null) : null;
    }

    /**
     * Returns the product sequence.
     *
     * @return The product sequence.
     */
    @Nullable
    public String getSequence() {
        return !json.isNull(productSeqKey) ? json.optString(productSeqKey, null) : null;
    }

    /**
     * Returns the type of a product.
     *
     * @return The type of a product.
     */
    @Nullable
    public String getType() {
        return !json.isNull(productTypeKey) ? json.optString(productTypeKey, null) : null;
    }

    /**
     * Returns the name of a product.
     *
     * @return The name of a product.
     */
    @Nullable
    public String getTitle() {
        return !json.isNull(productNameKey) ? json.optString(productNameKey, null) : null;
    }

    /**
     * Returns whether the product is activated, i.e. its using status is "USE".
     *
     * @return Whether the product is activated.
     */
    public boolean isActivated() {
        // A missing or JSON-null status counts as not activated; the match on "USE" ignores case,
        // so "use" also activates.
        String usingStatus = json.isNull(usingStatusKey) ? null : json.optString(usingStatusKey, null);
        return usingStatus != null && usingStatus.equalsIgnoreCase("USE");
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
     * Returns this {@link MobillProductDetails} object as a formatted {@code String} in the JSON format.
     *
     * @param indentSpaces The number of spaces to indent for each level of nesting.
     * @return The formatted {@code String} in the JSON format or null when a problem is encountered.
     */
    @Nullable
    public String toJsonString(int indentSpaces) {
        try {
            // A non-finite number inside the object makes toString throw, which is reported as a
            // null return.
            return json.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int hashCode() {
        // Hash and equality both use the captured string, so two objects with the same content but
        // a different key order are not equal.
        return jsonString.hashCode();
    }

    /**
     * Verifies that two product details are equal.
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
        final MobillProductDetails that = (MobillProductDetails) obj;
        return TextUtils.equals(this.jsonString, that.jsonString);
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillProductDetails: " + jsonString;
    }
}
