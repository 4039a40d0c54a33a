/*
 * Launches a OneStore purchase on a worker thread in three steps. First it fetches the product
 * details through PreparePurchaseTask. Then it reserves a payment through ReservationTask. Finally
 * it hands the activity, the details, the reservation's payment sequence and the user ID to
 * OneStoreClient.purchase. All inputs are fixed at construction, and one OneStoreClient is shared
 * by both sub-tasks and by PurchaseLogger. Only the final launch step logs an error before
 * rethrowing; exceptions from the earlier steps leave launchPurchaseFlow without being logged
 * here.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.util.TextUtil;

import java.util.Map;

class LaunchPurchaseFlowTask extends IapTask {
    private static final String TAG = "LaunchPurchaseFlowTask";
    @NonNull
    private final Activity activity;
    private final String productId;
    private final String userId;
    private final String developerPayload;
    private final Map<String, String> extraParams;

    @NonNull
    private final OneStoreClient oneStoreClient;

    LaunchPurchaseFlowTask(@NonNull Activity activity,
                           @NonNull OneStoreClient oneStoreClient,
                           @NonNull String productId,
                           @Nullable String userId,
                           @Nullable String developerPayload,
                           @Nullable Map<String, String> extraParams) {
        this.activity = activity;
        this.oneStoreClient = oneStoreClient;
        this.productId = productId;
        this.userId = userId;
        this.developerPayload = developerPayload;
        this.extraParams = extraParams;
    }

    @Override
    @WorkerThread
    @NonNull
    public Object call() throws IapException {
        // Always returns null through launchPurchaseFlow, so a caller learns of success only
        // because no exception was thrown.
        return launchPurchaseFlow();
    }

    @WorkerThread
    @NonNull
    public Void launchPurchaseFlow() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task."
                              + "\nproductId: " + productId
                              + "\nuserId: " + userId
                              + "\ndeveloperPayload: " + developerPayload);
        // The DEBUG entry under action LAUNCH_PURCHASE is written before any other step, so the
        // attempt is recorded even when a later step fails.
        logAction("Launch purchase flow(" + productId + ").");
        final IapProductDetails productDetails = fetchProductDetails(productId, userId);
        // This check runs after the details fetch, so a null or empty userId still performs that
        // fetch (its user parameter accepts null) before failing here with an unchecked exception.
        if (TextUtil.isEmpty(userId)) {
            throw new IllegalArgumentException("User ID cannot be null or empty.");
        }
        // Of the reservation, only its payment sequence is passed on to the purchase call.
        final IapReservation reservation = reserveProduct(productDetails, userId, developerPayload, extraParams);
        launchPurchase(activity, productDetails, reservation.getPaymentSeq(), userId);
        IapLog.i(TAG, "Purchase flow launching was successful.");
        return null;
    }

    @WorkerThread
    @NonNull
    private IapProductDetails fetchProductDetails(@NonNull String productId,
                                                  @Nullable String userId) throws IapException {
        return new PreparePurchaseTask(oneStoreClient, productId, userId).prepare();
    }

    @WorkerThread
    @NonNull
    private IapReservation reserveProduct(@NonNull IapProductDetails productDetails,
                                          @NonNull String userId,
                                          @Nullable String developerPayload,
                                          @Nullable Map<String, String> extraParams) throws IapException {
        return new ReservationTask(oneStoreClient, productDetails, userId, developerPayload, extraParams).reserve();
    }

    /**
     * Note that OneStoreClient.purchase takes the user ID before the payment sequence, the reverse
     * of this method's parameter order.
     */
    private void launchPurchase(@NonNull Activity activity,
                                @NonNull IapProductDetails productDetails,
                                @NonNull String paymentSeq,
                                @NonNull String userId) throws IapException {
        try {
            oneStoreClient.purchase(activity, productDetails, userId, paymentSeq);
        } catch (IapException e) {
            // The product details are logged as an IapProduct, so their sequence, ID, type and
            // activation flag go into the log extras; the same exception is then rethrown
            // unchanged.
            logError(e, productDetails);
            throw e;
        }
    }

    private void logAction(@NonNull String debugMessage) {
        PurchaseLogger.debug(oneStoreClient, "LAUNCH_PURCHASE", debugMessage, userId);
    }

    /**
     * The exception's IapResult supplies the error code and message, and if its cause is a
     * MobillException or OneStoreException, PurchaseLogger adds that store's detail fields as
     * well.
     */
    private void logError(@NonNull IapException e, @Nullable IapProduct product) {
        PurchaseLogger.error(oneStoreClient,
                             "LAUNCH_PURCHASE",
                             e.getMessage(),
                             userId,
                             e.getResult(),
                             product);
    }
}
