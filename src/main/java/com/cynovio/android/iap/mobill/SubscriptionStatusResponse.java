package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A class that wraps a response JSON string.
 */
class SubscriptionStatusResponse extends MobillResponse {

    /**
     * Constructor.
     *
     * @param jsonText A response JSON string.
     * @throws JSONException Throws {@link JSONException} when this object has a specific problem reading JSON.
     */
    SubscriptionStatusResponse(@NonNull String jsonText) throws JSONException {
        super(jsonText);
    }

    /**
     * Return the subscription status list from a response JSON string.
     *
     * @return The subscription status list.
     * @throws JSONException Throw {@link JSONException} when this object has a specific problem reading JSON.
     */
    @NonNull
    List<MobillSubscriptionStatus> getSubscriptionStatuses() throws JSONException {
        // A missing or non-array "result" throws JSONException rather than giving an empty list.
        JSONArray items = getJSONObject().getJSONArray("result");

        List<MobillSubscriptionStatus> list = new ArrayList<>();
        for (int i = 0; i < items.length(); ++i) {
            // A non-object element throws JSONException and fails the whole call. An empty array
            // gives an empty list.
            list.add(new MobillSubscriptionStatus(items.getJSONObject(i)));
        }

        return list;
    }
}
