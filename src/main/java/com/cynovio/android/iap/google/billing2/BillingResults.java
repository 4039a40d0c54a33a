/*
 * Classifies billing results by their response code alone.
 */
package com.cynovio.android.iap.google.billing2;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * Checks of Google Play Billing results.
 */
public class BillingResults {
    private BillingResults() {
    }

    public static boolean isSuccess(@NonNull BillingResult result) {
        // Only OK counts; every other code, a user cancel included, makes isError true.
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public static boolean isError(@NonNull BillingResult result) {
        return !isSuccess(result);
    }
}
