/*
 * Starts the Google Play purchase flow for one product. The steps run in a fixed order: check the
 * user, look up and check the product, settle any earlier purchase of the same product, get its
 * SkuDetails, reserve a purchase on the server with the device country code and optional payload
 * and extras, then launch the flow on the given activity. Any step that throws stops every later
 * step, so no reservation is made for a product that fails an earlier check.
 */
package com.cynovio.android.iap.google.task;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.util.IapHelper;

import java.util.Map;

class LaunchPurchaseFlowTask extends PurchaseReprocessTask {

    private static final String TAG = "LaunchPurchaseFlowTask";

    @NonNull
    private final Activity activity;
    @NonNull
    private final String productId;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;

    @Override
    @NonNull
    @WorkerThread
    public Object call() throws IapException {
        return runTask();
    }

    LaunchPurchaseFlowTask(@NonNull GoogleBillingService billingService, @NonNull Activity activity, @Nullable GoogleUser user,
                           @NonNull String productId, @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        super(billingService, "LAUNCH_PURCHASE", user);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @VisibleForTesting
    LaunchPurchaseFlowTask(@NonNull GoogleBillingService billingService, @NonNull AuditLogger auditLogger,
                           @NonNull Activity activity, @Nullable GoogleUser user,
                           @NonNull String productId, @Nullable String developerPayload, @Nullable Map<String, String> extras) {
        super(billingService, "LAUNCH_PURCHASE", user, auditLogger);

        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @NonNull
    @WorkerThread
    public Void runTask() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task." + "\n"
                + "productId: " + productId + "\n"
                + "developerPayload: " + developerPayload);

        checkUserId();

        IapProduct product = queryProduct(productId);
        checkProduct(product);

        checkProductActivated(product);

        SkuDetails skuDetails = querySkuDetails(product);

        String countryCode = IapHelper.getCountryCode(activity.getApplicationContext());
        IapReservation reservation = reservePurchase(product, skuDetails, countryCode, developerPayload, extras);

        launchPurchaseFlow(activity, skuDetails, reservation);

        IapLog.i(TAG, "Purchase flow launching was successful.");
        return null;
    }

    @VisibleForTesting
    @WorkerThread
    void checkProductActivated(@NonNull IapProduct product) throws IapException {
        if (IapHelper.isConsumable(product)) {
            try {
                reprocessPurchase(BillingClient.SkuType.INAPP, product.getProductId());
            } catch (IapException ignored) {
                // Ignored.
            }
        } else if (IapHelper.isAutoRenewable(product) || IapHelper.isConsumableAutoRenewable(product)) {
            reprocessPurchase(BillingClient.SkuType.SUBS, product.getProductId());
        }
    }
}
