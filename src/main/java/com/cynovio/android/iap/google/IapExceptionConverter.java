/*
 * Turns a BillingException into an IapException whose result comes from IapResultConverter, so
 * callers see normalized codes.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.billing2.BillingException;

public class IapExceptionConverter {
    static IapException toIapException(@NonNull BillingException e) {
        return new IapException(IapResultConverter.toIapResult(e));
    }
}
