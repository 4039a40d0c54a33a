/*
 * Builds and reads the developer payloads attached to OneStore purchases in three forms: reserved
 * payloads (PurchaseVerificationRequest), non-reserved payloads (NonReservedPurchasePayload) and
 * legacy purchase data. Builders turn a missing hash algorithm into an IapException through
 * IapExceptions, so callers handle a single checked type. Readers take the purchase's developer
 * payload and return null when it is absent or its JSON fails to parse, printing the stack trace
 * instead of throwing.
 */
package com.cynovio.android.iap.onestore;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.iap.onestore.legacy.LegacyPurchaseData;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

class PurchasePayloadFactory {
    @NonNull
    static PurchaseVerificationRequest createReservedPayload(@NonNull String userId,
                                                             @NonNull String productType,
                                                             @NonNull String payload,
                                                             @NonNull String hashSalt) throws IapException {
        try {
            return new PurchaseVerificationRequest(userId, productType, payload, hashSalt);
        } catch (NoSuchAlgorithmException e) {
            // NoSuchAlgorithmException from the request constructor is rewrapped, so this method
            // declares only IapException.
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    @Nullable
    private static PurchaseVerificationRequest parseReservedPayload(@NonNull String base64) {
        try {
            // A malformed payload gives null here, and reservedPayloadFrom passes that null to its
            // caller.
            return new PurchaseVerificationRequest(base64);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    static PurchaseVerificationRequest reservedPayloadFrom(@NonNull OneStorePurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        // A purchase with no developer payload yields null without any parsing attempt.
        return payload == null ? null : parseReservedPayload(payload);
    }

    @NonNull
    static NonReservedPurchasePayload createNonReservedPayload(@NonNull String productType,
                                                               @NonNull String productPrice,
                                                               @NonNull String userId) throws IapException {

        try {
            return new NonReservedPurchasePayload(productType, productPrice, userId);
        } catch (NoSuchAlgorithmException e) {
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    /**
     * The long cast removes any fractional part. For example, a price of 1200 becomes "1200" and
     * is stored as hex "4b0". A long's decimal form always parses, so the hex field is never null
     * on this path.
     */
    @NonNull
    static NonReservedPurchasePayload createNonReservedPayloadForDetails(@NonNull IapProductDetails productDetails,
                                                                         @NonNull String userId) throws IapException {
        // Price (whole won) is turned into its decimal string before being hex-encoded by the payload.
        return createNonReservedPayload(productDetails.getProductType(), String.valueOf((long) productDetails.getPrice()), userId);
    }

    /**
     * OneStoreClient.createProductDetails builds IapProductDetails from the product and the
     * store's detail record, and the result then takes the same path as the details overload.
     */
    @NonNull
    static NonReservedPurchasePayload createNonReservedPayloadForProduct(@NonNull IapProduct product,
                                                                         @NonNull ProductDetail productInfo,
                                                                         @NonNull String userId) throws IapException {
        // Converts the store ProductDetail into details first so both paths build the payload the
        // same way.
        return createNonReservedPayloadForDetails(OneStoreClient.createProductDetails(product, productInfo), userId);
    }

    @Nullable
    static NonReservedPurchasePayload parseNonReservedPayload(@NonNull String base64) {
        try {
            // JSON missing the pt, p or usr keys throws JSONException, which is caught here and
            // returned as null.
            return new NonReservedPurchasePayload(base64);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    static NonReservedPurchasePayload nonReservedPayloadFrom(@NonNull OneStorePurchase purchase) {
        String payload = purchase.getDeveloperPayload();
        return payload == null ? null : parseNonReservedPayload(payload);
    }

    /**
     * Null when the purchase has no developer payload or its Base64-decoded JSON fails to parse as
     * {@link LegacyPurchaseData}.
     */
    @Nullable
    static LegacyPurchaseData parseNativePurchase(@NonNull OneStorePurchase purchase) {
        String base64 = purchase.getDeveloperPayload();
        if (base64 == null) {
            return null;
        }
        try {
            // Unlike the other readers, this one decodes the Base64 itself and passes
            // LegacyPurchaseData the raw JSON text.
            return new LegacyPurchaseData(new String(Base64.decode(base64, Base64.NO_WRAP)));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
