/*
 * Wraps a failed BillingResult as a checked exception; its message is the response code, a colon,
 * then the debug message.
 */
package com.cynovio.android.iap.google.billing2;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

/**
 * A Google Play Billing call that did not succeed.
 */
public class BillingException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * transient keeps the result out of the serialized form.
     */
    @NonNull
    private final transient BillingResult billingResult;

    public BillingException(@NonNull BillingResult billingResult) {
        super(billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());
        this.billingResult = billingResult;
    }

    @NonNull
    public BillingResult getBillingResult() {
        return billingResult;
    }
}
