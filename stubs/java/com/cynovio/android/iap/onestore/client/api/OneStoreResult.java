// Stands in for the OneStore IAP client library (it binds the OneStore service app, absent here): the store's result codes.
package com.cynovio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;

/**
 * The results the store reports, each with its code and a message.
 */
public enum OneStoreResult {
    RESULT_OK(0, "Success."),
    RESULT_USER_CANCELED(1, "The user canceled."),
    RESULT_SERVICE_UNAVAILABLE(2, "The store service is unavailable."),
    RESULT_ITEM_UNAVAILABLE(4, "The product is not for sale."),
    RESULT_ERROR(6, "An error occurred in the store."),
    RESULT_ITEM_NOT_OWNED(8, "The purchase is not owned."),
    RESULT_NEED_LOGIN(10, "The user must log in to the store."),
    RESULT_NEED_UPDATE(11, "The store app must be installed or updated."),
    RESULT_SECURITY_ERROR(12, "The request is not allowed."),
    RESULT_SERVICE_DISCONNECTED(13, "The store service is not connected."),
    IAP_ERROR_DATA_PARSING(14, "The store's answer cannot be read.");

    private final int code;
    private final String message;

    OneStoreResult(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return this == RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * The result of that code; an unknown code is RESULT_ERROR.
     */
    @NonNull
    public static OneStoreResult fromCode(int code) {
        for (OneStoreResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return RESULT_ERROR;
    }
}
