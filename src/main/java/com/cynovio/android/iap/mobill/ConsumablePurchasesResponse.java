package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A class that wraps a response JSON string.
 */
class ConsumablePurchasesResponse extends MobillResponse {

    /**
     * Constructor.
     *
     * @param jsonText A response JSON string.
     * @throws JSONException Throws {@link JSONException} when this object has a specific problem reading JSON.
     */
    ConsumablePurchasesResponse(@NonNull String jsonText) throws JSONException {
        super(jsonText);
    }

    /**
     * Return the consumable purchase list from a response JSON string.
     *
     * @return The consumable purchase list.
     * @throws JSONException Throw {@link JSONException} when this object has a specific problem reading JSON.
     */
    @NonNull
    List<MobillPurchase> getPurchases() throws JSONException {
        // A missing or non-array "result" throws JSONException rather than giving an empty list.
        JSONArray items = getJSONObject().getJSONArray("result");

        List<MobillPurchase> list = new ArrayList<>();
        for (int i = 0; i < items.length(); ++i) {
            // One element that is not an object fails the whole call. An empty array gives an
            // empty list.
            list.add(new MobillPurchase(items.getJSONObject(i)));
        }

        return list;
    }
}
