package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * A class that wraps a response JSON string.
 */
class VerificationResponse extends MobillResponse {

    /**
     * Constructor.
     *
     * @param jsonText A response JSON string.
     * @throws JSONException Throws {@link JSONException} when this object has a specific problem reading JSON.
     */
    VerificationResponse(@NonNull String jsonText) throws JSONException {
        super(jsonText);
    }

    /**
     * Return the purchase from a response JSON string.
     *
     * @return The purchase.
     * @throws JSONException Throw {@link JSONException} when this object has a specific problem reading JSON.
     */
    @NonNull
    MobillPurchase getPurchase() throws JSONException {
        // "result" must be a JSON object. If it is missing, null or of another type, JSONException
        // is thrown instead of an empty purchase.
        return new MobillPurchase(getJSONObject().getJSONObject("result"));
    }
}
