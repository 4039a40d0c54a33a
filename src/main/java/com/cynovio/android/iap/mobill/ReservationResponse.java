package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * A class that wraps a response JSON string.
 */
class ReservationResponse extends MobillResponse {

    /**
     * Constructor.
     *
     * @param jsonText A response JSON string.
     * @throws JSONException Throws {@link JSONException} when this object has a specific problem reading JSON.
     */
    ReservationResponse(@NonNull String jsonText) throws JSONException {
        super(jsonText);
    }

    /**
     * Return the product reservation from a response JSON string.
     *
     * @return The product reservation.
     * @throws JSONException Throw {@link JSONException} when this object has a specific problem reading JSON.
     */
    @NonNull
    MobillReservation getReservation() throws JSONException {
        // "result" must be a JSON object. If it is missing, null or of another type, JSONException
        // is thrown before MobillReservation is built.
        return new MobillReservation(getJSONObject().getJSONObject("result"));
    }
}
