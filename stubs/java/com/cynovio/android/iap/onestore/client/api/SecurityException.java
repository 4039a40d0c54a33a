// Stands in for the OneStore IAP client library (it binds the OneStore service app, absent here): the store refused a call.
package com.cynovio.android.iap.onestore.client.api;

/**
 * The store refused the call as not allowed.
 */
public class SecurityException extends Exception {
    private static final long serialVersionUID = 1L;

    public SecurityException() {
        super(OneStoreResult.RESULT_SECURITY_ERROR.getMessage());
    }
}
