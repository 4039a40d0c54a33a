// Stands in for the OneStore IAP client library (it binds the OneStore service app, absent here): the store app needs an update.
package com.cynovio.android.iap.onestore.client.api;

/**
 * The store app must be installed or updated before the call can be made.
 */
public class NeedUpdateException extends Exception {
    private static final long serialVersionUID = 1L;

    public NeedUpdateException() {
        super(OneStoreResult.RESULT_NEED_UPDATE.getMessage());
    }
}
