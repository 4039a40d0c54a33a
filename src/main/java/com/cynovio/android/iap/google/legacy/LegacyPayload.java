/*
 * Turns a legacy developer payload into an UnreservedPurchasePayload whose product type is fixed
 * to CONSUMABLE. The user id comes from the nested userSession.userId of the JSON, while price and
 * currency come from the caller. The string constructor Base64-decodes and parses the payload,
 * then delegates to the JSON constructor.
 */
package com.cynovio.android.iap.google.legacy;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.iap.google.payload.UnreservedPurchasePayload;

class LegacyPayload extends UnreservedPurchasePayload {

    LegacyPayload(@NonNull String developerPayload, long priceMicros, @NonNull String currency) throws JSONException {
        this(new JSONObject(new String(Base64.decode(developerPayload, Base64.NO_WRAP))), priceMicros, currency);
    }

    LegacyPayload(@NonNull JSONObject json, long priceMicros, @NonNull String currency) throws JSONException {
        this(
                priceMicros,
                currency,
                new UserSession(json.getJSONObject("userSession"))
        );
    }

    private LegacyPayload(long priceMicros, @NonNull String currency, @NonNull UserSession userSession) {
        super("CONSUMABLE", priceMicros, currency, userSession.getUserId());
    }

    /**
     * Holds only the userId read from the userSession object; a missing key throws JSONException.
     */
    private static class UserSession {
        @NonNull
        private final String userId;

        UserSession(@NonNull JSONObject json) throws JSONException {
            userId = json.getString("userId");
        }

        @NonNull
        String getUserId() {
            return userId;
        }
    }
}
