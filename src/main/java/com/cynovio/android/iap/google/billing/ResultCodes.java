/*
 * Translates Google Play Billing response codes into the SDK's terms. It supplies a fallback
 * readable message for a code when the store gave none, and maps the code onto an IapResult
 * constant. Both switches list the same twelve billing codes, and any other code falls to a
 * generic default in each.
 */
package com.cynovio.android.iap.google.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.util.TextUtil;

/**
 * Lists all the response codes of the Google Play Billing library.
 */
public class ResultCodes {
    /**
     * Returns the given message, or a default message for the code if the message is empty.
     *
     * @param code    The response code.
     * @param message The message.
     * @return The message to use.
     */
    @NonNull
    public static String getErrorMessage(int code, @Nullable String message) {
        // A non-empty store message always wins, even for OK. The table below is used only when
        // TextUtil.isEmpty reports the message as empty.
        if (TextUtil.isEmpty(message)) {
            switch (code) {
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                    return "Timeout communicating with service.";
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    return "Requested feature is not supported.";
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    return "Store service is not connected.";
                // OK is listed so that a successful result without a message still gets text.
                case BillingClient.BillingResponseCode.OK:
                    return "Success.";
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    return "User canceled.";
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    return "Service is unavailable.";
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    return "API version is not supported.";
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    return "Requested product is unavailable.";
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    return "Developer error.";
                case BillingClient.BillingResponseCode.ERROR:
                    return "Fatal error during the API action.";
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    return "Failure to purchase since product is already owned.";
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    return "Failure to consume since product is not owned.";
                // Any code outside the twelve listed gets this generic text.
                default:
                    return "Unknown error.";
            }
        }

        // Reached only when the message is non-empty, so the caller's text comes back unchanged.
        return message;
    }

    /**
     * Converts the response code using {@link BillingClient.BillingResponseCode}.
     * Unknown codes become 9999.
     *
     * @param code The result code to convert.
     * @return The converted result code.
     */
    public static int normalizeResultCode(int code) {
        // Each listed billing code maps onto a single IapResult constant. Item codes are renamed
        // to product codes, so ITEM_ALREADY_OWNED becomes PRODUCT_ALREADY_OWNED and
        // ITEM_UNAVAILABLE becomes PRODUCT_UNAVAILABLE.
        switch (code) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return IapResult.SERVICE_TIMEOUT;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return IapResult.FEATURE_NOT_SUPPORTED;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return IapResult.SERVICE_DISCONNECTED;
            case BillingClient.BillingResponseCode.OK:
                return IapResult.OK;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return IapResult.USER_CANCELED;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return IapResult.SERVICE_UNAVAILABLE;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return IapResult.BILLING_UNAVAILABLE;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return IapResult.PRODUCT_UNAVAILABLE;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return IapResult.DEVELOPER_ERROR;
            case BillingClient.BillingResponseCode.ERROR:
                return IapResult.ERROR;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return IapResult.PRODUCT_ALREADY_OWNED;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return IapResult.PRODUCT_NOT_OWNED;
            // Any unlisted code becomes IapResult.UNDEFINED_ERROR, so this method only ever
            // returns IapResult constants and never passes a raw billing code through.
            default:
                return IapResult.UNDEFINED_ERROR;
        }
    }
}
