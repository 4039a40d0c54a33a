/*
 * Reads a purchase outcome from a result Intent and keeps its purchase data and signature strings.
 * Failure codes throw the same exceptions as in the product list result.
 */
package com.cynovio.android.iap.onestore.client.api;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class PurchaseResult {

    @Nullable
    private final String purchaseData;
    @Nullable
    private final String purchaseSignature;

    PurchaseResult(@NonNull Intent data) throws SecurityException, NeedUpdateException, OneStoreException {
        // A missing responseCode extra defaults to -1, which goes through OneStoreResult.fromCode
        // like any other code.
        final OneStoreResult result = OneStoreResult.fromCode(data.getIntExtra("responseCode", -1));

        if (result.isFailure()) {
            switch (result) {
                case RESULT_SECURITY_ERROR:
                    throw new SecurityException();
                case RESULT_NEED_UPDATE:
                    throw new NeedUpdateException();
                default:
                    throw new OneStoreException(result);
            }
        }

        // Either extra may be absent, so both getters can return null.
        this.purchaseData = data.getStringExtra("purchaseData");
        this.purchaseSignature = data.getStringExtra("purchaseSignature");
    }

    @Nullable
    String getPurchaseData() {
        return this.purchaseData;
    }

    @Nullable
    String getPurchaseSignature() {
        return this.purchaseSignature;
    }
}
