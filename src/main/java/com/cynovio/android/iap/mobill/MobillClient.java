package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.HttpRequest;
import com.cynovio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * MobillClient helps you interact with the MOBILL IAP service.
 * <p>
 * It provides methods to query product details, reserve and verify purchases,
 * query purchases and subscriptions status, consume purchases and change purchase statuses.
 */
public interface MobillClient {
    /**
     * Gets the app key.
     *
     * @return The app key.
     */
    @NonNull
    String getAppKey();

    /**
     * Gets the store code.
     *
     * @return The store code.
     */
    @NonNull
    String getStoreCode();

    /**
     * Gets the package name.
     *
     * @return The package name.
     */
    @NonNull
    String getPackageName();

    /**
     * Gets the service zone.
     *
     * @return The service zone.
     */
    @NonNull
    ServiceZone getServiceZone();

    /**
     * @return {@code true} if the acceleration domain should be requested.
     */
    boolean isEnabledAccelerationDomain();

    /**
     * Sets whether to request the acceleration domain.
     *
     * @param enabled {@code true} to request the acceleration domain
     */
    void setEnabledAccelerationDomain(boolean enabled);

    /**
     * Throws MalformedURLException when the endpoint URL cannot be formed.
     */
    URL getUrl() throws MalformedURLException;

    /**
     * Queries product details.
     *
     * @param params   The parameters to query product details.
     * @param listener {@link ProductDetailsResponseListener} object to receive results.
     */
    void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params,
                                  @NonNull ProductDetailsResponseListener listener);

    /**
     * Queries product details. Blocking method, call from a worker thread only.
     *
     * @param params The parameters to query product details.
     * @return The list of product details.
     * @throws MobillException may occur on network failure, etc.
     */
    @NonNull
    @WorkerThread
    List<MobillProductDetails> queryProductDetails(@NonNull QueryProductDetailsParams params)
            throws MobillException;

    /**
     * Queries activated purchases.
     *
     * @param params   The parameters to query activated purchases.
     * @param listener {@link PurchasesResponseListener} object to receive results.
     */
    void queryActivatedPurchasesAsync(@NonNull QueryActivatedPurchasesParams params,
                                      @NonNull PurchasesResponseListener listener);

    /**
     * Queries activated purchases. Blocking method, call from a worker thread only.
     *
     * @param params The parameters to query activated purchases.
     * @return The list of purchases.
     * @throws MobillException may occur on network failure, etc.
     */
    @NonNull
    @WorkerThread
    List<MobillPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params)
            throws MobillException;

    /**
     * Queries consumable purchases.
     *
     * @param params   The parameters to query consumable purchases.
     * @param listener {@link PurchasesResponseListener} object to receive results.
     */
    void queryConsumablePurchasesAsync(@NonNull QueryConsumablePurchasesParams params,
                                       @NonNull PurchasesResponseListener listener);

    /**
     * Queries consumable purchases. Blocking method, call from a worker thread only.
     *
     * @param params The parameters to query consumable purchases.
     * @return The list of purchases.
     * @throws MobillException may occur on network failure, etc.
     */
    @NonNull
    @WorkerThread
    List<MobillPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params)
            throws MobillException;

    /**
     * Consumes a purchase.
     *
     * @param params   The parameters to consume purchase.
     * @param listener {@link ConsumeResponseListener} object to receive results.
     */
    void consumePurchaseAsync(@NonNull ConsumptionParams params, @NonNull ConsumeResponseListener listener);

    /**
     * Consumes a purchase. Blocking method, call from a worker thread only.
     *
     * @param params The parameters to consume purchase.
     * @throws MobillException may occur on network failure, etc.
     */
    @WorkerThread
    void consumePurchase(@NonNull ConsumptionParams params) throws MobillException;

    /**
     * Changes the purchase status.
     *
     * @param params   The parameters to change purchase status.
     * @param listener {@link ChangeStatusFinishedListener} object to receive results.
     */
    void changePurchaseStatusAsync(@NonNull ChangeStatusParams params, @NonNull ChangeStatusFinishedListener listener);

    /**
     * Changes the purchase status. Blocking method, call from a worker thread only.
     *
     * @param params The parameters to change purchase status.
     * @throws MobillException may occur on network failure, etc.
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException;

    /**
     * Reserves a purchase.
     *
     * @param params   The parameters to reserve purchase.
     * @param listener {@link ReserveFinishedListener} object to receive results.
     */
    void reservePurchaseAsync(@NonNull ReservationParams params, @NonNull ReserveFinishedListener listener);

    /**
     * Reserves a purchase. Blocking method, call from a worker thread only.
     *
     * @param params The parameters to reserve purchase.
     * @return The information about the reservation.
     * @throws MobillException may occur on network failure, etc.
     */
    @NonNull
    @WorkerThread
    MobillReservation reservePurchase(@NonNull ReservationParams params) throws MobillException;

    /**
     * Verifies a reserved purchase.
     *
     * @param params   The parameters to verify reserved purchase.
     * @param listener {@link VerifyResponseListener} object to receive results.
     */
    void verifyReservedPurchaseAsync(@NonNull ReservedVerificationParams params,
                                     @NonNull VerifyResponseListener listener);

    /**
     * Verifies a reserved purchase. Blocking method, call from a worker thread only.
     *
     * @param params The parameters to verify reserved purchase.
     * @return The verified purchase.
     * @throws MobillException may occur on network failure, etc.
     */
    @NonNull
    @WorkerThread
    MobillPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params) throws MobillException;

    /**
     * Verifies an unreserved purchase.
     *
     * @param params   The parameters to verify unreserved purchase.
     * @param listener {@link VerifyResponseListener} object to receive results.
     */
    void verifyUnreservedPurchaseAsync(@NonNull UnreservedVerificationParams params,
                                       @NonNull VerifyResponseListener listener);

    /**
     * Verifies an unreserved purchase. Blocking method, call from a worker thread only.
     *
     * @param params The parameters to verify unreserved purchase.
     * @return The verified purchase.
     * @throws MobillException may occur on network failure, etc.
     */
    @NonNull
    @WorkerThread
    MobillPurchase verifyUnreservedPurchase(@NonNull UnreservedVerificationParams params)
            throws MobillException;

    /**
     * Queries the subscriptions status.
     *
     * @param params   The parameters to query subscriptions status.
     * @param listener {@link SubscriptionsStatusResponseListener} object to receive results.
     */
    void querySubscriptionsStatusAsync(@NonNull QuerySubscriptionsStatusParams params,
                                       @NonNull SubscriptionsStatusResponseListener listener);

    /**
     * Queries the subscriptions status. Blocking method, call from a worker thread only.
     *
     * @param params The parameters to query subscriptions status.
     * @return The list of MobillSubscriptionStatus.
     * @throws MobillException may occur on network failure, etc.
     */
    @NonNull
    @WorkerThread
    List<MobillSubscriptionStatus> querySubscriptionsStatus(@NonNull QuerySubscriptionsStatusParams params)
            throws MobillException;

    <T extends MobillResponse> T request(@NonNull HttpRequest request, @NonNull Class<T> responseType)
            throws MobillException;

    /**
     * Interface to implement to get the results of reservations made.
     */
    interface ReserveFinishedListener {
        /**
         * The reservation is non-null only on success; check the result before using it.
         */
        void onReserveFinished(@NonNull MobillResult result, @Nullable MobillReservation reservation);
    }

    /**
     * Interface to implement to get product details query completion information.
     */
    interface ProductDetailsResponseListener {
        /**
         * The product details list may be null when the result is a failure.
         */
        void onProductDetailsResponse(@NonNull MobillResult result,
                                      @Nullable List<MobillProductDetails> productDetails);
    }

    /**
     * Interface to implement to get purchase query information.
     */
    interface PurchasesResponseListener {
        /**
         * The purchases list may be null when the result is a failure.
         */
        void onPurchasesResponse(@NonNull MobillResult result, @Nullable List<MobillPurchase> purchases);
    }

    /**
     * Interface to implement to get verification confirmation information.
     */
    interface VerifyResponseListener {
        /**
         * The verified purchase may be null when the result is a failure.
         */
        void onVerifyResponse(@NonNull MobillResult result, @Nullable MobillPurchase verifiedPurchase);
    }

    /**
     * Interface to implement to get subscriptions status query information.
     */
    interface SubscriptionsStatusResponseListener {
        /**
         * The status list may be null when the result is a failure.
         */
        void onSubscriptionsStatusResponse(@NonNull MobillResult result,
                                           @Nullable List<MobillSubscriptionStatus> subscriptionStatuses);
    }

    /**
     * Interface to implement to get the result of a consumption.
     */
    interface ConsumeResponseListener {
        /**
         * Only a result is delivered, since consumption returns no data.
         */
        void onConsumeResponse(@NonNull MobillResult result);
    }

    /**
     * Interface to implement to get the result of a purchase status change.
     */
    interface ChangeStatusFinishedListener {
        /**
         * Only a result is delivered, since a status change returns no data.
         */
        void onChangeStatusFinished(@NonNull MobillResult result);
    }

    /**
     * Builder for {@link MobillClient} instances.
     */
    class Builder {
        /**
         * The app key, store code and package name start as null and must be set before build(),
         * or it throws.
         */
        private String appKey;
        private String storeCode;
        private String packageName;
        /**
         * Defaults to REAL, so a zone is always present unless setServiceZone is explicitly passed
         * null.
         */
        private ServiceZone serviceZone = ServiceZone.REAL;

        /**
         * Sets the app key.
         *
         * @param appKey The app key.
         * @return {@link Builder} object.
         */
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets the store code.
         *
         * @param storeCode The store code.
         * @return {@link Builder} object.
         */
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * Sets the package name.
         *
         * @param packageName The package name.
         * @return {@link Builder} object.
         */
        public Builder setPackageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Sets the service zone to use.<br>
         * If it is not set, it uses {@link ServiceZone#REAL}.
         *
         * @param serviceZone The service zone.
         * @return {@link Builder} object.
         * @see ServiceZone
         */
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Provides a {@link MobillClient} object using the set value.
         *
         * @return {@link MobillClient} instance.
         */
        public MobillClient build() {
            // Validated in this order, so the first missing value determines the error message.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNullOrEmpty(packageName, "Package name cannot be null or empty.");
            // Guards against setServiceZone having been called with null.
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            return new MobillClientImpl(appKey, storeCode, packageName, serviceZone);
        }
    }
}
