/*
 * Decodes a Base64 developer payload into JSON and reads priceMicros and currency from it, then
 * hands both, with the JSON, to the legacy payload parent.
 */
package com.cynovio.android.iap.google.legacy;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class LegacyConsumablePayload extends LegacyPayload {

    public LegacyConsumablePayload(@NonNull String developerPayload) throws JSONException {
        this(new JSONObject(new String(Base64.decode(developerPayload, Base64.NO_WRAP))));
    }

    /**
     * A missing priceMicros or currency throws JSONException; the parent then reads userSession
     * from the same object.
     */
    private LegacyConsumablePayload(@NonNull JSONObject json) throws JSONException {
        super(
                json,
                json.getLong("priceMicros"),
                json.getString("currency")
        );
    }
}
