/*
 * Verifies a OneStore purchase that was reserved beforehand. The reservation payload must belong
 * to the current user, and only then is the purchase checked through the client's
 * reserved-purchase verification; the base class then marks and consumes consumables.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;

import java.security.NoSuchAlgorithmException;

/**
 * 예약 구매 정보 검증 작업.
 */
class OneStoreVerifyPurchaseTask extends AbstractVerifyPurchaseTask<PurchaseVerificationRequest> {
    OneStoreVerifyPurchaseTask(@NonNull OneStoreClient oneStoreClient, @NonNull OneStorePurchase purchase,
            @NonNull String userId, @NonNull PurchaseVerificationRequest payload) {
        super(oneStoreClient, purchase, userId, payload);
    }

    @NonNull
    @Override
    IapPurchase verify(@NonNull OneStoreClient oneStoreClient, @NonNull OneStorePurchase purchase,
            @NonNull String userId, @NonNull PurchaseVerificationRequest payload) throws IapException {
        // The reservation hashed the user ID with the app key as salt.
        try {
            // A mismatch means the reservation was made for a different user, so the purchase is
            // rejected with a general error before any server verification.
            if (!payload.matchesUser(userId, oneStoreClient.getAppKey())) {
                throw new IapException(IapResult.ERROR, "Purchase made with another user ID.");
            }
        } catch (NoSuchAlgorithmException e) {
            // A missing hash algorithm is turned into an IapException so verify keeps IapException
            // as its only checked exception.
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
        // The payload holds the payment sequence of the reservation.
        return oneStoreClient.verifyReservedPurchase(purchase, payload.getPayload());
    }
}
