/*
 * Reads a Base64-encoded JSON developer payload carrying productType, userId, appKey and
 * paymentSeq, and writes the same four keys back out through the toJson chain. The string
 * constructor decodes and parses the payload. The JSON constructor lets the parent read its two
 * keys before reading appKey and paymentSeq, and any missing key throws JSONException.
 */
package com.cynovio.android.iap.google.payload;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservedPurchasePayload extends PurchasePayload {

    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_PAYMENT_SEQ = "paymentSeq";

    @NonNull
    private final String appKey;

    @NonNull
    private final String paymentSeq;

    ReservedPurchasePayload(@NonNull String developerPayload) throws JSONException {
        this(new JSONObject(new String(Base64.decode(developerPayload, Base64.NO_WRAP))));
    }

    private ReservedPurchasePayload(@NonNull JSONObject json) throws JSONException {
        super(json);

        appKey = json.getString(KEY_APP_KEY);
        paymentSeq = json.getString(KEY_PAYMENT_SEQ);
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @Override
    @NonNull
    protected JSONObject toJson() throws JSONException {
        return super.toJson()
                .putOpt(KEY_APP_KEY, appKey)
                .putOpt(KEY_PAYMENT_SEQ, paymentSeq);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the indented JSON, or the text null if building it failed.
        return "ReservedPurchasePayload: " + toPrettyJsonString();
    }
}
