// Stands in for the OneStore IAP client library (it binds the OneStore service app, absent here): a purchase as the store hands it out.
package com.cynovio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase: its JSON (the receipt) and the store's signature of it. Everything is read from the JSON.
 */
public class OneStorePurchase {
    @NonNull
    private final String purchaseData;
    @NonNull
    private final String signature;
    @NonNull
    private final JSONObject json;

    public OneStorePurchase(@NonNull String purchaseData, @NonNull String signature) throws JSONException {
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.json = new JSONObject(purchaseData);
    }

    @NonNull
    public String getProductId() {
        return json.optString("productId");
    }

    /** The store's order id. */
    @NonNull
    public String getPaymentId() {
        return json.optString("orderId");
    }

    /** Null when the purchase carries none. */
    @Nullable
    public String getDeveloperPayload() {
        return json.optString("developerPayload", null);
    }

    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    @NonNull
    public String getPurchaseSignature() {
        return signature;
    }

    /** The receipt: the purchase JSON as the store signed it. */
    @NonNull
    public String getTxReceipt() {
        return purchaseData;
    }

    @NonNull
    @Override
    public String toString() {
        return "OneStorePurchase: " + purchaseData;
    }
}
