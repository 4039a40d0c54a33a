// Stands in for the OneStore IAP client library (it binds the OneStore service app, absent here): a failed store call.
package com.cynovio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;

/**
 * A store call that did not succeed, with the store's result.
 */
public class OneStoreException extends Exception {
    private static final long serialVersionUID = 1L;

    @NonNull
    private final OneStoreResult result;

    public OneStoreException(@NonNull OneStoreResult result) {
        super(result.getCode() + ":" + result.getMessage());
        this.result = result;
    }

    @NonNull
    public OneStoreResult getResult() {
        return result;
    }
}
