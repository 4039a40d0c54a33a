/*
 * Verifies a purchase that has no reserved payload. The base task supplies the client, purchase,
 * user ID and payload to verify, which first checks that the payload belongs to the given user,
 * then reads a price from the payload text and passes it with the purchase to the client's
 * unreserved verification.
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
 * 신규 구매 정보 검증 작업.
 */
class PurchasePayloadFlow extends AbstractVerifyPurchaseTask<NonReservedPurchasePayload> {
    /**
     * 신규 구매 정보 검증 생성.
     *
     * @param oneStoreClient OneStoreClient 클라이언트
     * @param purchase       구매 내역
     * @param userId         사용자 ID
     * @param payload        신규 구매 정보 검증 요청
     */
    PurchasePayloadFlow(@NonNull OneStoreClient oneStoreClient, @NonNull OneStorePurchase purchase,
            @NonNull String userId, @NonNull NonReservedPurchasePayload payload) {
        super(oneStoreClient, purchase, userId, payload);
    }

    @NonNull
    @Override
    IapPurchase verify(@NonNull OneStoreClient oneStoreClient, @NonNull OneStorePurchase purchase, @NonNull String userId, @NonNull NonReservedPurchasePayload payload) throws IapException {
        // The user check runs first, so a purchase tied to another user ID fails before any price
        // parsing or client request.
        verifyUserId(userId, payload);
        String payloadText = payload.getPayload();
        // The price comes from the payload text, not from the purchase itself.
        float productPrice = OneStoreClient.parsePrice(payloadText);
        return oneStoreClient.verifyUnreservedPurchase(purchase, productPrice, userId);
    }

    private void verifyUserId(@NonNull String userId, @NonNull NonReservedPurchasePayload payload)
            throws IapException {
        try {
            if (!payload.matchesUser(userId)) {
                throw new IapException(IapResult.ERROR, "Purchase made with another user ID.");
            }
        } catch (NoSuchAlgorithmException e) {
            // The checked hashing exception is wrapped so that callers only need to handle
            // IapException.
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }
}
