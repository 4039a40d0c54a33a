package com.cynovio.android.iap.google.task;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GooglePaymentParams;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.AuditContext;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.billing.BillingUtils;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;
import com.cynovio.android.iap.google.transaction.TransactionFactory;
import com.cynovio.android.iap.google.transaction.UnreservedTransaction;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Shared base for the Google billing tasks. Each store step goes through the billing service,
 * writes a device log line and an audit entry tagged with this task's name and user, and on
 * failure rethrows the same IapException after logging it.
 */
abstract class AbstractGoogleIapTask<T> extends IapTask<T> {
    public static final String TAG = "GoogleIapTask";

    @NonNull
    private final AuditLogger eventLogger;
    @NonNull
    private final String taskName;
    @Nullable
    private final GoogleUser user;
    @NonNull
    private final GoogleBillingService service;

    AbstractGoogleIapTask(@NonNull GoogleBillingService service, @NonNull String taskName, @Nullable GoogleUser user) {
        // Production constructor. It builds the audit logger from the service; tests use the
        // constructor below to inject a logger.
        this(service, taskName, user, AuditLogger.create(service));
    }

    @VisibleForTesting
    AbstractGoogleIapTask(
            @NonNull GoogleBillingService service,
            @NonNull String taskName,
            @Nullable GoogleUser user,
            @NonNull AuditLogger eventLogger) {
        this.service = service;
        this.taskName = taskName;
        this.user = user;
        this.eventLogger = eventLogger;
    }

    /**
     * Checks whether the product type is supported.
     *
     * @param productType the product type
     * @return {@code true} if the product type is supported; {@code false} otherwise
     */
    boolean isProductTypeSupported(@NonNull String productType) {
        return service.isSupportedProductType(productType);
    }

    /**
     * Returns the supported product types.
     *
     * @return the supported product type list
     */
    @NonNull
    String[] getSupportedProductTypes() {
        return service.getSupportedProductTypes();
    }

    /**
     * After checking whether the product is activated and the product type, an exception is thrown if it is not valid.
     *
     * @param product the product
     * @throws IapException when product is not activated, or product-type is not supported
     */
    void checkProduct(@NonNull IapProduct product) throws IapException {
        // Activation is checked before the product type, so an inactive product of an unsupported
        // type reports the not-activated error.
        checkProductActivated(product);
        checkProductType(product.getProductType());
    }

    /**
     * After checking whether the product is activated, an exception is thrown if it is not valid.
     *
     * @param product the product
     * @throws IapException when product is not activated
     */
    private void checkProductActivated(@NonNull IapProduct product) throws IapException {
        if (!product.isActivated()) {
            IapException e = IapExceptions.newProductNotActivated(product.getProductId());
            logError("CHECK_PRODUCT", e, AuditContext.builder().setProduct(product).build());
            throw e;
        }
    }

    /**
     * After checking whether the product type is supported, an exception is thrown if not valid.
     *
     * @param productType the product type
     * @throws IapException if the service does not support the product type
     */
    void checkProductType(@NonNull String productType) throws IapException {
        if (!isProductTypeSupported(productType)) {
            IapException e = IapExceptions.newProductTypeNotSupported(productType);
            logError("CHECK_PRODUCT", e);
            throw e;
        }
    }

    /**
     * Returns the app key of the billing service.
     *
     * @return the app key
     */
    @NonNull
    String getAppKey() {
        return service.getAppKey();
    }

    /**
     * Get a registered user.
     *
     * @return the registered user
     * @throws IapException If the user is not registered
     */
    @NonNull
    GoogleUser getRegisteredUser() throws IapException {
        // A null user fails here. requireUserId goes further and also rejects a user whose ID is
        // null or empty, so the two checks are not interchangeable.
        if (user == null) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            logError("CHECK_USER_ID", e);
            throw e;
        }
        return user;
    }

    /**
     * Checks if the user ID has been registered before executing the task.
     *
     * @throws IapException If the user ID is not registered
     */
    void checkUserId() throws IapException {
        // The returned ID is discarded; only the thrown exception matters to callers.
        requireUserId();
    }

    /**
     * Get the user ID registered with the service.
     *
     * @return the user ID registered with the service
     * @throws IapException If the user ID is not registered
     */
    @AnyThread
    @NonNull
    String requireUserId() throws IapException {
        String userId = findUserId();
        // Both null and empty count as unregistered, so a GoogleUser holding an empty ID is
        // rejected the same as no user.
        if (TextUtil.isEmpty(userId)) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            logError("CHECK_USER_ID", e);
            throw e;
        }
        return userId;
    }

    /**
     * Returns the ID of the registered user.
     *
     * @return User ID or {@code null}
     */
    @Nullable
    private String findUserId() {
        return user != null ? user.getUserId() : null;
    }

    /**
     * Starts the billing setup.
     *
     * @param listener The listener listening about setup status.
     */
    @UiThread
    void startSetup(@NonNull IapService.SetupFinishedListener listener) {
        // Setup failures are audited but not thrown. The result is always passed to the listener,
        // success or not, and the caller must inspect it.
        service.startSetup(new IapClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "Billing setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to billing setup: " + result);
                    IapException e = new IapException(result);
                    logError("SETUP", e);
                }

                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Query the list of sellable products.
     *
     * @return The {@link List} of sellable products
     * @throws IapException If failed to query product list
     */
    @NonNull
    @WorkerThread
    List<IapProduct> queryProducts() throws IapException {
        // Activated is set to false, which appears to mean the list is not restricted to activated
        // products. Activation is enforced separately by checkProduct.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .build();
        try {
            return service.queryProducts(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);
            logError("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    /**
     * Query information about the product with the given product ID.
     *
     * @param productId The product ID
     * @return The product
     */
    @NonNull
    @WorkerThread
    IapProduct queryProduct(@NonNull String productId) throws IapException {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .build();

        try {
            // The lookup goes through the service's cached product query rather than a fresh list
            // query. The product ID is attached to the audit entry because no product object
            // exists on failure.
            return service.queryCachedProduct(params, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logError("QUERY_PRODUCT", e, AuditContext.builder().setProductId(productId).build());
            throw e;
        }
    }

    /**
     * Query information about the price of the given product from the store.
     *
     * @param product The product
     * @return The product price information
     */
    @NonNull
    @WorkerThread
    SkuDetails querySkuDetails(@NonNull IapProduct product) throws IapException {
        try {
            return service.getSkuDetails(BillingUtils.getBillingType(product.getProductType()), product.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logError("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    /**
     * Query information about the prices of products with the given product ID list from the store.
     *
     * @return The list of product price information
     */
    @NonNull
    @WorkerThread
    List<SkuDetails> querySkuDetailsList(@NonNull String productType, @NonNull List<String> productIds) throws IapException {
        try {
            return service.querySkuDetails(productType, productIds);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logError("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    /**
     * Query information about the detailed product with the specified ID.
     *
     * @param productId ID of the product for which information is required
     * @return The detailed product
     * @throws IapException If the product or its price information could not be queried
     */
    @NonNull
    @WorkerThread
    IapProductDetails queryProductDetails(@NonNull String productId) throws IapException {
        // The local product record is fetched first because its type picks the billing type for
        // the store query. A failure in either call propagates with its own audit category.
        IapProduct localProduct = queryProduct(productId);
        SkuDetails details = querySkuDetails(localProduct);
        return toProductDetails(localProduct, details);
    }

    /**
     * Query the purchases of a specific product type.
     *
     * @param productType Type of the product for which you want to query the purchase
     * @return The purchase information
     */
    @NonNull
    @WorkerThread
    List<Purchase> queryPurchases(@NonNull String productType) throws IapException {
        try {
            return service.queryPurchases(productType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            logError("QUERY_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Request reservation issuance for product purchase.
     *
     * @param extras Extra data for the reservation
     * @return The reserved information object
     */
    @NonNull
    @WorkerThread
    IapReservation reservePurchase(@NonNull IapProduct product, @NonNull SkuDetails details, @NonNull String countryCode, @Nullable String developerPayload, @Nullable Map<String, String> extras)
            throws IapException {
        // The store price is validated here through toProductDetails, so a reservation is never
        // requested for a non-positive price.
        return reservePurchase(toProductDetails(product, details), countryCode, developerPayload, extras);
    }

    /**
     * Request reservation issuance for product purchase.
     *
     * @param productDetails the product details object
     * @param countryCode    User's country code
     * @param extras         Extra data for the reservation
     * @return The issued reservation information
     */
    @NonNull
    @VisibleForTesting
    @WorkerThread
    IapReservation reservePurchase(@NonNull IapProductDetails productDetails, @NonNull String countryCode, @Nullable String developerPayload, @Nullable Map<String, String> extras)
            throws IapException {
        // The user ID is resolved before the try block. An unregistered user is logged under
        // CHECK_USER_ID, not under RESERVE_PURCHASE.
        String userId = requireUserId();
        try {
            ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productDetails.getProductId())
                    .setProductType(productDetails.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(productDetails.getPriceAmountMicros()))
                    .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(countryCode)
                    .setExtras(extras)
                    .build();
            IapReservation reservation = service.reservePurchase(params);
            IapLog.d(TAG, "Purchase reservation was successful: " + productDetails.getProductId());
            logEvent("RESERVE_PURCHASE", "Purchase reservation was successful.", AuditContext.builder().setReservation(reservation).build());
            return reservation;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to reserve purchase." + e);
            logError("RESERVE_PURCHASE", e, AuditContext.builder().setProductDetails(Collections.singletonList(productDetails)).build());
            throw e;
        }
    }

    /**
     * Launch the purchase flow.
     *
     * @param reservation The reservation to launch purchase flow
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull SkuDetails details, @NonNull IapReservation reservation) throws IapException {
        AuditContext auditEvent = AuditContext.builder()
                .setReservation(reservation)
                .build();

        // The launch is audited before the payment params are built, so a launch attempt is
        // recorded even if the JSON step below fails.
        logEvent("LAUNCH_PURCHASE", "Launch purchase flow(" + details.getSku() + ").", auditEvent);

        GooglePaymentParams paymentParams;
        try {
            paymentParams = GooglePaymentParams.builder()
                    .setProductType(reservation.getProductType())
                    .setPaymentSequence(reservation.getPaymentSeq())
                    .build();
        } catch (JSONException e) {
            // A JSONException from building the payment params is wrapped as an IapException, so
            // callers only deal with IapException.
            IapException iapException = IapExceptions.newJsonParsingError(e);
            logError("LAUNCH_PURCHASE", iapException, auditEvent);
            throw iapException;
        }

        // The reserved transaction carries the reservation's product ID and payment sequence, and
        // verifyPurchase later uses these to verify. getRegisteredUser throws here if no user is
        // set, after the launch has already been audited.
        ReservedTransaction transaction = TransactionFactory
                .newReservedTransactionBuilder(paymentParams)
                .setProductId(reservation.getProductId())
                .setObfuscatedAccountId(getRegisteredUser().getObfuscatedAccountId())
                .build();

        service.launchPurchaseFlow(activity, details, transaction);
    }

    /**
     * Acknowledges the purchase.
     *
     * @param purchase Purchase to acknowledge
     */
    @WorkerThread
    void acknowledgePurchase(@NonNull Purchase purchase) throws IapException {
        AuditContext auditEvent = AuditContext.builder()
                .setGooglePurchase(purchase)
                .build();

        try {
            service.acknowledgePurchase(purchase);
            IapLog.d(TAG, "Purchase acknowledgement was successful: " + purchase.getProducts());
            logEvent("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.", auditEvent);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to acknowledge purchase: " + e);
            logError("ACKNOWLEDGE_PURCHASE", e, auditEvent);
            throw e;
        }
    }

    /**
     * Verify the purchase.
     *
     * @param purchase    The purchase to verify
     * @param transaction The launched transaction for purchase
     * @return The result of the purchase verification
     */
    @NonNull
    @WorkerThread
    IapPurchase verifyPurchase(@NonNull Purchase purchase, @NonNull Transaction transaction) throws IapException {
        // Dispatches on the concrete transaction type: reserved purchases verify by payment
        // sequence, unreserved ones by price and user. Any other Transaction subtype is a
        // programming error and throws IllegalStateException, which is not logged.
        if (transaction instanceof ReservedTransaction) {
            return verifyPurchase(purchase, (ReservedTransaction) transaction);
        } else if (transaction instanceof UnreservedTransaction) {
            return verifyPurchase(purchase, (UnreservedTransaction) transaction);
        } else {
            throw new IllegalStateException("Transaction could not be processed.");
        }
    }

    /**
     * Verify the purchase.
     *
     * @param purchase    The purchase to verify
     * @param transaction The launched transaction for purchase
     * @return The result of the purchase verification
     */
    @NonNull
    @VisibleForTesting
    @WorkerThread
    IapPurchase verifyPurchase(@NonNull Purchase purchase, @NonNull ReservedTransaction transaction) throws IapException {
        AuditContext auditEvent = AuditContext.builder()
                .setGooglePurchase(purchase)
                .build();

        try {
            IapPurchase verified = service.verifyReservedPurchase(purchase, transaction.getProductId(), transaction.getPaymentSequence());
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logEvent("VERIFY_PURCHASE", "Purchase verification was successful.", auditEvent);
            return verified;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logError("VERIFY_PURCHASE", e, auditEvent);
            throw e;
        }
    }

    /**
     * Verify the purchase.
     *
     * @param purchase    The purchase to verify
     * @param transaction The launched transaction for purchase
     * @return The result of the purchase verification
     */
    @NonNull
    @VisibleForTesting
    @WorkerThread
    IapPurchase verifyPurchase(@NonNull Purchase purchase, @NonNull UnreservedTransaction transaction) throws IapException {
        AuditContext auditEvent = AuditContext.builder()
                .setGooglePurchase(purchase)
                .build();

        try {
            // Without a reservation, the server is given the product, price, currency and user ID
            // recorded on the transaction instead of a payment sequence.
            IapPurchase verified = service.verifyUnreservedPurchase(
                    purchase,
                    transaction.getProductId(),
                    IapHelper.priceFloatValueOfMicros(transaction.getPriceAmountMicros()),
                    transaction.getPriceCurrencyCode(),
                    transaction.getUserId());
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logEvent("VERIFY_PURCHASE", "Purchase verification was successful.", auditEvent);
            return verified;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logError("VERIFY_PURCHASE", e, auditEvent);
            throw e;
        }
    }

    /**
     * Update the status of the purchase.
     *
     * @param purchase The purchase
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull IapPurchase purchase) throws IapException {
        AuditContext auditEvent = AuditContext.builder()
                .setPurchase(purchase)
                .build();

        ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setAccessToken(purchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED")
                .build();

        try {
            service.changePurchaseStatus(params);
            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());
            logEvent("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", auditEvent);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to change purchase status: " + e);
            logError("CHANGE_PURCHASE_STATUS", e, auditEvent);

            // Only result code 104 is swallowed; it is still logged as an error first. Every other
            // failure is rethrown.
            if (e.getResult().getCode() == IapResult.PURCHASE_ALREADY_CONSUMED) {
                // Result code 104 is not rethrown; the task continues as if the status change succeeded.
            } else {
                throw e;
            }
        }
    }

    /**
     * Consumes the purchase.
     *
     * @param purchase The purchase to consume
     */
    @WorkerThread
    void consumePurchase(@NonNull Purchase purchase) throws IapException {
        AuditContext auditEvent = AuditContext.builder()
                .setGooglePurchase(purchase)
                .build();

        try {
            service.consumePurchase(purchase);
            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getProducts());
            logEvent("CONSUME_PURCHASE", "Purchase consumption was successful.", auditEvent);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);
            logError("CONSUME_PURCHASE", e, auditEvent);
            throw e;
        }
    }

    /**
     * Query for consumable product purchase history.
     *
     * @return The consumable product purchased product list
     */
    @NonNull
    @WorkerThread
    List<IapPurchase> queryConsumablePurchases() throws IapException {
        // As in the other server queries, the user check runs first and its failure is audited
        // under CHECK_USER_ID.
        String userId = requireUserId();
        QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder()
                .setUserId(userId)
                .build();

        try {
            return service.queryConsumablePurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            logError("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Query history of purchased activated products.
     *
     * @return The purchased activated product list
     */
    @NonNull
    @WorkerThread
    List<IapPurchase> queryActivatedPurchases() throws IapException {
        String userId = requireUserId();
        QueryActivatedPurchasesParams params = new QueryActivatedPurchasesParams.Builder()
                .setUserId(userId)
                .build();

        try {
            return service.queryActivatedPurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query activated purchases: " + e);
            logError("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Query subscription history.
     *
     * @param includeExpiredSubscriptions Whether expired subscriptions are included or not
     * @return The subscription history list
     * @throws IapException If the user ID is not registered or the query fails
     */
    @NonNull
    @WorkerThread
    List<IapSubscriptionStatus> querySubscriptionsStatus(boolean includeExpiredSubscriptions)
            throws IapException {

        String userId = requireUserId();
        QuerySubscriptionsStatusParams params = QuerySubscriptionsStatusParams.newBuilder()
                .setUserId(userId)
                .setIncludeExpiredSubscriptions(includeExpiredSubscriptions)
                .build();

        try {
            return service.querySubscriptionsStatus(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query subscriptions status: " + e);
            logError("QUERY_SUBSCRIPTIONS_STATUS", e);
            throw e;
        }
    }

    @NonNull
    IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull SkuDetails details) throws IapException {
        // A zero or negative store price is treated as the service being unavailable, which blocks
        // conversion and reservation with an unusable price. This error is thrown without an audit
        // entry.
        if (details.getPriceAmountMicros() <= 0) {
            throw IapExceptions.SERVICE_UNAVAILABLE;
        }
        return BillingUtils.toProductDetails(product, details);
    }

    @NonNull
    String getProductIdFromPurchase(@NonNull Purchase purchase) throws IapException {
        try {
            // Fails when the purchase does not map to exactly one product ID. The failure is
            // audited with the purchase attached.
            return BillingUtils.getSingleProductId(purchase);
        } catch (IapException e) {
            logError("CHECK_PRODUCT_ID_IN_PURCHASE", e, AuditContext.builder()
                    .setGooglePurchase(purchase)
                    .build());
            throw e;
        }
    }

    @Nullable
    String findProductIdFromPurchase(@NonNull Purchase purchase) {
        // Lenient variant. A failure still produces the audit entry from getProductIdFromPurchase,
        // but the caller gets null instead of an exception.
        try {
            return getProductIdFromPurchase(purchase);
        } catch (IapException e) {
            return null;
        }
    }

    void logEvent(@NonNull String eventCategory, @NonNull String message) {
        eventLogger.log(taskName, eventCategory, message, user);
    }

    void logEvent(@NonNull String eventCategory, @NonNull String message, @NonNull AuditContext auditEvent) {
        eventLogger.log(taskName, eventCategory, message, user, auditEvent);
    }

    private void logError(@NonNull String eventCategory, @NonNull IapException e) {
        // A null exception message is logged as an empty string so the logger always receives a
        // message.
        eventLogger.log(taskName, eventCategory, TextUtil.emptyStringIfNull(e.getMessage()), user, e);
    }

    void logError(@NonNull String eventCategory, @NonNull String message, @NonNull IapException e) {
        eventLogger.log(taskName, eventCategory, message, user, e);
    }

    void logError(@NonNull String eventCategory, @NonNull IapException e, @NonNull AuditContext auditEvent) {
        eventLogger.log(taskName, eventCategory, TextUtil.emptyStringIfNull(e.getMessage()), user, e, auditEvent);
    }

    LegacyPurchaseReprocessor getLegacyPurchaseReprocessor() {
        return new LegacyPurchaseReprocessor();
    }

    /**
     * Inner class, so the task it creates shares this task's service and user. The task name is
     * fixed rather than inherited.
     */
    class LegacyPurchaseReprocessor {
        IapTask<List<IapPurchaseResult>> createTask() {
            return new LegacyPurchaseReprocessTask(service, "REPROCESS_LEGACY_PURCHASES", user);
        }
    }
}
