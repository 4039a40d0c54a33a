/*
 * Turns billing results into IapResult: ResultCodes normalizes the response code and builds the
 * message from the code and debug message, and the BillingException is kept.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.billing2.BillingException;
import com.cynovio.android.iap.google.billing.ResultCodes;

class IapResultConverter {
    static IapResult toIapResult(@NonNull BillingResult result) {
        // Wraps the result so both overloads share one conversion path.
        return toIapResult(new BillingException(result));
    }

    static IapResult toIapResult(@NonNull BillingException e) {
        int resultCode = e.getBillingResult().getResponseCode();
        String message = e.getBillingResult().getDebugMessage();
        return new IapResult(
                ResultCodes.normalizeResultCode(resultCode),
                ResultCodes.getErrorMessage(resultCode, message),
                e);
    }
}
