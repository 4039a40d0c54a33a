/*
 * Declares a Google Play billing client that pairs store calls with server verification: product
 * lookups, starting a purchase, verifying reserved or unreserved purchases, querying purchases,
 * and acknowledging or consuming them. Methods marked @WorkerThread block and belong off the UI
 * thread. Purchase-flow results are not returned; they arrive later through PurchaseListener as
 * GooglePurchaseInfo entries.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.function.Predicate;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;

import java.util.List;

/**
 * Google Play 결제와 인앱결제 서버 검증을 함께 제공하는 클라이언트.
 */
public interface GoogleBillingService extends IapClient {

    String getBillingVersion();

    @NonNull
    @WorkerThread
    List<SkuDetails> querySkuDetails(@NonNull String productType, @NonNull List<String> productIds) throws IapException;

    @NonNull
    @WorkerThread
    SkuDetails getSkuDetails(@NonNull String productType, @NonNull String productId) throws IapException;

    /**
     * 결제 화면을 띄운다. 결과는 {@link PurchaseListener}로 전달된다.
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull SkuDetails productDetails,
                            @NonNull ReservedTransaction transaction);

    /**
     * Takes the payment sequence of a reservation made before the flow.
     */
    @NonNull
    IapPurchase verifyReservedPurchase(@NonNull Purchase purchase, @NonNull String productId,
                                       @NonNull String paymentSequence) throws IapException;

    /**
     * With no reservation, the product's price, currency code and the user ID are passed in for
     * the check instead.
     */
    @NonNull
    IapPurchase verifyUnreservedPurchase(@NonNull Purchase purchase, @NonNull String productId, float price,
                                         @NonNull String priceCurrencyCode, @NonNull String userId) throws IapException;

    @NonNull
    @WorkerThread
    List<Purchase> queryPurchases(@NonNull String productType) throws IapException;

    /**
     * Like queryPurchases, but takes a Predicate over each Purchase as the condition.
     */
    @NonNull
    @WorkerThread
    List<Purchase> queryPurchasesMatching(@NonNull String productType, @NonNull Predicate<Purchase> cond) throws IapException;

    @WorkerThread
    void acknowledgePurchase(@NonNull Purchase purchase) throws IapException;

    @WorkerThread
    void consumePurchase(@NonNull Purchase purchase) throws IapException;

    /**
     * 결제 결과: Google 구매 내역과, 결제 예약으로 시작된 구매라면 그 거래.
     */
    class GooglePurchaseInfo {
        @NonNull
        private final Purchase purchase;
        /**
         * Null when the purchase did not start from a reservation.
         */
        @Nullable
        private final Transaction transaction;

        public GooglePurchaseInfo(@NonNull Purchase purchase, @Nullable Transaction transaction) {
            this.purchase = purchase;
            this.transaction = transaction;
        }

        @NonNull
        public Purchase getPurchase() {
            return purchase;
        }

        @Nullable
        public Transaction getTransaction() {
            return transaction;
        }

        @NonNull
        @Override
        public String toString() {
            return "GooglePurchaseInfo: " + purchase + ", " + transaction;
        }
    }

    /**
     * 결제 화면의 결과를 받는 리스너.
     */
    interface PurchaseListener {
        /**
         * purchases is nullable, so a listener must handle a result that carries no list.
         */
        void onPurchaseResult(@NonNull IapResult result, @Nullable List<GooglePurchaseInfo> purchases);
    }
}
