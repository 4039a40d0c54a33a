/*
 * Turns purchase events into structured log entries. Every debug and error overload passes its
 * arguments, with nulls for the unused ones, to a single private log method. That method always
 * records the action and the client's app key, service-zone name and store code. It then adds the
 * user, result, cause detail, purchase fields and caller extras when each is present. The finished
 * map goes to InternalLogger, obtained from the client's context, along with the message and
 * level.
 */
package com.cynovio.android.iap.onestore;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillResult;
import com.cynovio.android.iap.onestore.client.api.OneStoreException;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.internal.InternalLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a map of context fields and sends it to the internal logger under tag "cynovio-iap".
 */
class PurchaseLogger {
    private static final String LOG_TAG = "cynovio-iap";

    static void debug(@NonNull OneStoreClient client, @NonNull String action,
                      @NonNull String message, @Nullable String userId) {
        PurchaseLogger.log(client, LogLevel.DEBUG, action, message, userId, null, null, null);
    }

    static void debug(@NonNull OneStoreClient client, @NonNull String action,
                      @NonNull String message, @Nullable String userId, @Nullable Map<String, Object> logExtras) {
        PurchaseLogger.log(client, LogLevel.DEBUG, action, message, userId, null, null, logExtras);
    }

    static void debug(@NonNull OneStoreClient client, @NonNull String action,
                      @NonNull String message, @Nullable String userId, @Nullable OneStorePurchase purchase) {
        PurchaseLogger.log(client, LogLevel.DEBUG, action, message, userId, null, purchase, null);
    }

    /**
     * The product is flattened into four extras (sequence, ID, type, activation), because log
     * itself accepts only a purchase or a map.
     */
    static void error(@NonNull OneStoreClient client, @NonNull String action, @NonNull String message,
                      @Nullable String userId, @Nullable IapResult result, @Nullable IapProduct product) {
        Map<String, Object> productInfo = null;
        if (product != null) {
            productInfo = new HashMap<>();
            productInfo.put("productSeq", product.getProductSequence());
            productInfo.put("productID", product.getProductId());
            productInfo.put("productType", product.getProductType());
            productInfo.put("productActivated", product.isActivated());
        }
        PurchaseLogger.log(client, LogLevel.ERROR, action, message, userId, result, null, productInfo);
    }

    static void error(@NonNull OneStoreClient client, @NonNull String action, @NonNull String message,
                      @Nullable String userId, @Nullable IapResult result, @Nullable OneStorePurchase purchase) {
        PurchaseLogger.log(client, LogLevel.ERROR, action, message, userId, result, purchase, null);
    }

    static void error(@NonNull OneStoreClient client, @NonNull String action, @NonNull String message,
                      @Nullable String userId, @Nullable IapResult result) {
        PurchaseLogger.log(client, LogLevel.ERROR, action, message, userId, result, null, null);
    }

    private static void log(@NonNull OneStoreClient client, @NonNull LogLevel level, @NonNull String action,
                            @NonNull String message, @Nullable String userId, @Nullable IapResult result,
                            @Nullable OneStorePurchase purchase, @Nullable Map<String, Object> logExtras) {
        // A new map is built on each call, so no state is shared between log calls.
        final Map<String, Object> extra = new HashMap<>();

        extra.put("action", action);
        extra.put("appKey", client.getAppKey());
        // name() is called on the zone directly, so the client must return a non-null service
        // zone.
        extra.put("serviceZone", client.getServiceZone().name());
        extra.put("storeCode", client.getStoreCode());
        if (userId != null) {
            extra.put("userID", userId);
        }

        // Only the IapResult's cause is examined; without a result, no error or detail fields and
        // no source are added.
        Throwable cause = null;
        if (result != null) {
            extra.put("errorCode", result.getCode());
            extra.put("errorMessage", result.getMessage());
            cause = result.getCause();
        }

        // The detail code, detail message and source come from the store-specific result wrapped
        // in the cause. Source is MOBILL for a MobillException and ONESTORE for a
        // OneStoreException; any other cause type adds nothing.
        if (cause != null) {
            if (cause instanceof MobillException) {
                final MobillResult mobillResult = ((MobillException)cause).getResult();
                extra.put("detailErrorCode", mobillResult.getCode());
                extra.put("detailErrorMessage", mobillResult.getMessage());
                extra.put("source", "MOBILL");
            }
            if (cause instanceof OneStoreException) {
                final OneStoreResult onestoreResult = ((OneStoreException)cause).getResult();
                extra.put("detailErrorCode", onestoreResult.getCode());
                extra.put("detailErrorMessage", onestoreResult.getMessage());
                extra.put("source", "ONESTORE");
            }
        }

        if (purchase != null) {
            extra.put("paymentID", purchase.getPaymentId());
            extra.put("productID", purchase.getProductId());
            extra.put("txtReceipt", purchase.getTxReceipt());
            try {
                String developerPayload = purchase.getDeveloperPayload();
                if (!TextUtils.isEmpty(developerPayload)) {
                    // The payload is decoded from unwrapped Base64 and re-serialised as JSON
                    // indented by two spaces. If it is not JSON, the stack trace is printed to
                    // standard error and only this field is left out.
                    extra.put("developerPayload", new JSONObject(new String(Base64.decode(developerPayload, Base64.NO_WRAP))).toString(2));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (logExtras != null) {
            // Caller extras are merged last, so any of their keys replaces a value set above, such
            // as action or productID.
            extra.putAll(logExtras);
        }

        InternalLogger.getInstance(client.getContext())
                .log(LOG_TAG,
                     level,
                     message,
                     extra);
    }
}
