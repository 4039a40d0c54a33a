package com.cynovio.android.iap.google.payload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.util.TextUtil;

import org.json.JSONException;

/**
 * Reads the developer payload of a purchase made with a payload of this SDK.
 */
public class PayloadParser {
    private PayloadParser() {
    }

    /**
     * @return the reserved payload, else the unreserved one, or null when the payload is neither
     */
    @Nullable
    public static PurchasePayload parse(@NonNull Purchase purchase) {
        String developerPayload = purchase.getDeveloperPayload();
        // An empty payload gives null without any attempt to parse it.
        if (TextUtil.isEmpty(developerPayload)) {
            return null;
        }
        try {
            // Reserved is tried first, so a payload that parses as both is read as reserved.
            return new ReservedPurchasePayload(developerPayload);
        } catch (JSONException | IllegalArgumentException ignored) {
            // Not a reserved payload.
        }
        try {
            return new UnreservedPurchasePayload(developerPayload);
        } catch (JSONException | IllegalArgumentException ignored) {
            return null;
        }
    }
}
