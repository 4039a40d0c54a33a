/*
 * Maps results from the OneStore client onto the SDK's IapResult codes so callers see one error
 * vocabulary. A raw OneStoreResult is first wrapped in a OneStoreException so that both entry
 * points funnel into the same private switch, and the IapResult built there keeps that exception
 * as its cause.
 */
package com.cynovio.android.iap.onestore;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.onestore.client.api.OneStoreException;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;

/**
 * OneStore results as IAP results.
 */
class OneStoreErrors {
    /**
     * Converts store results to IAP results; a failed result keeps the store's exception as its cause.
     */
    static class Converter {
        @NonNull
        static IapResult toIapResult(@NonNull OneStoreResult result) {
            return toIapResult(new OneStoreException(result));
        }

        @NonNull
        static IapException toIapException(@NonNull OneStoreException e) {
            return new IapException(toIapResult(e));
        }

        @NonNull
        private static IapResult toIapResult(@NonNull OneStoreException e) {
            // Only RESULT_OK returns early with a success result; every other branch sets code and
            // falls through to the shared constructor call below.
            int code;
            switch (e.getResult()) {
                case RESULT_OK:
                    return IapResult.newSuccess();
                case RESULT_USER_CANCELED:
                    code = IapResult.USER_CANCELED;
                    break;
                case RESULT_NEED_LOGIN:
                    code = IapResult.ONESTORE_SERVICE_NOT_LOGGED_IN;
                    break;
                case RESULT_NEED_UPDATE:
                    code = IapResult.ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED;
                    break;
                case RESULT_SECURITY_ERROR:
                    code = IapResult.ONESTORE_SECURITY_ERROR;
                    break;
                case RESULT_SERVICE_DISCONNECTED:
                    code = IapResult.SERVICE_DISCONNECTED;
                    break;
                case RESULT_SERVICE_UNAVAILABLE:
                    code = IapResult.SERVICE_UNAVAILABLE;
                    break;
                // Any result without its own case becomes ONESTORE_PURCHASE_FAILED, so an unlisted
                // store result still yields a failure result instead of an exception.
                default:
                    code = IapResult.ONESTORE_PURCHASE_FAILED;
                    break;
            }
            // The message is looked up from the chosen code, so store results mapped to the same
            // code share one message; e is passed along so the original store result stays
            // reachable.
            return new IapResult(code, IapResult.getResultMessages(code), e);
        }
    }
}
