/*
 * Purchase payload that adds a price in micros and a currency code to the product type and user
 * id. It is built either directly from values, as the legacy payload does, or from a
 * Base64-encoded JSON developer payload. Its keys match those toJson writes, so Base64-encoded
 * toJson output can be parsed back by the string constructor.
 */
package com.cynovio.android.iap.google.payload;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreservedPurchasePayload extends PurchasePayload {

    private static final String KEY_PRICE_AMOUNT_MICROS = "priceAmountMicros";
    private static final String KEY_PRICE_CURRENCY_CODE = "priceCurrencyCode";

    /**
     * Price in millionths of the currency unit; for example, 1990000 means 1.99.
     */
    private final long priceAmountMicros;

    @NonNull
    private final String priceCurrencyCode;

    protected UnreservedPurchasePayload(@NonNull String productType, long priceAmountMicros, @NonNull String priceCurrencyCode, @NonNull String userId) {
        super(productType, userId);

        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    private UnreservedPurchasePayload(@NonNull JSONObject json) throws JSONException {
        super(json);

        priceAmountMicros = json.getLong(KEY_PRICE_AMOUNT_MICROS);
        priceCurrencyCode = json.getString(KEY_PRICE_CURRENCY_CODE);
    }

    /**
     * Decodes with NO_WRAP, then parses. Malformed JSON or a missing key throws JSONException,
     * while invalid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    UnreservedPurchasePayload(@NonNull String payload) throws JSONException {
        this(new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP))));
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    @Override
    protected JSONObject toJson() throws JSONException {
        return super.toJson()
                .putOpt(KEY_PRICE_AMOUNT_MICROS, priceAmountMicros)
                .putOpt(KEY_PRICE_CURRENCY_CODE, priceCurrencyCode);
    }

    @NonNull
    @Override
    public String toString() {
        return "UnreservedPurchasePayload: " + toPrettyJsonString();
    }
}
