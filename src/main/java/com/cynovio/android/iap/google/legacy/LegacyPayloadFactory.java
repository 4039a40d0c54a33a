package com.cynovio.android.iap.google.legacy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.google.payload.PurchasePayload;
import com.cynovio.android.util.TextUtil;

import org.json.JSONException;

/**
 * Reads the developer payload that the earlier SDK gave its purchases.
 */
public class LegacyPayloadFactory {
    private LegacyPayloadFactory() {
    }

    /**
     * @return the payload when it carries its own price, else null
     */
    @Nullable
    public static PurchasePayload fromPurchase(@NonNull Purchase purchase) {
        // An empty or unparseable payload gives null; neither method throws for it.
        if (TextUtil.isEmpty(purchase.getDeveloperPayload())) {
            return null;
        }
        try {
            return new LegacyConsumablePayload(purchase.getDeveloperPayload());
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * @return the payload priced with the given price, or null when it is not a legacy payload
     */
    @Nullable
    public static PurchasePayload create(@NonNull Purchase purchase, long priceAmountMicros,
                                         @NonNull String priceCurrencyCode) {
        if (TextUtil.isEmpty(purchase.getDeveloperPayload())) {
            return null;
        }
        try {
            // priceAmountMicros is in millionths of the currency unit, so 1,200,000 is 1.2.
            return new LegacyPayload(purchase.getDeveloperPayload(), priceAmountMicros, priceCurrencyCode);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
