// Stands in for the OneStore IAP client library (it binds the OneStore service app, absent here): a product as the store sells it.
package com.cynovio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the store's catalogue, read from its JSON: id, name and price (in won, as text).
 */
public class ProductDetail {
    @NonNull
    private final JSONObject json;

    public ProductDetail(@NonNull String jsonProductDetail) throws JSONException {
        this.json = new JSONObject(jsonProductDetail);
    }

    @NonNull
    public String getProductId() {
        return json.optString("productId");
    }

    @Nullable
    public String getProductName() {
        return json.optString("productName", null);
    }

    @Nullable
    public String getPrice() {
        return json.optString("price", null);
    }
}
