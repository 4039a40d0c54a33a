/*
 * Holds three ready-made BillingResult values with fixed codes and debug messages, built once and
 * shared; the class cannot be instantiated.
 */
package com.cynovio.android.iap.google.billing2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * Google Play Billing results that the client makes itself.
 */
class BillingErrors {
    static final BillingResult OK = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.OK)
            .setDebugMessage("OK")
            .build();
    static final BillingResult SERVICE_DISCONNECTED = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            .setDebugMessage("The billing service is not connected.")
            .build();
    /**
     * Uses the generic ERROR code, so BillingResults.isError treats it like any other non-OK
     * result.
     */
    static final BillingResult EMPTY_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
            .setDebugMessage("The billing service returned no result.")
            .build();

    private BillingErrors() {
    }
}
