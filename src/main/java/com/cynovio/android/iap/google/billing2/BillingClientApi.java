/*
 * Wraps the Google Play Billing library behind one interface: setup and disposal, the
 * purchases-updated listener, launching a billing flow, and four operations (product details,
 * purchases, consume, acknowledge). Each operation comes in a blocking form and an async form.
 * Blocking forms throw BillingException on a failed result and InterruptedException when the
 * waiting thread is interrupted. Instances come from Builder.
 */
package com.cynovio.android.iap.google.billing2;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Google Play 결제 라이브러리를 감싼 클라이언트. 블로킹 메소드는 작업 스레드에서만 호출한다.
 */
public interface BillingClientApi {

    void setup(@NonNull SetupListener listener);

    void dispose();

    /**
     * Null detaches the listener.
     */
    void setPurchasesUpdatedListener(@Nullable PurchasesUpdatedListener listener);

    void launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params);

    @NonNull
    List<SkuDetails> querySkuDetails(@NonNull SkuDetailsParams params) throws BillingException, InterruptedException;

    void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsResponseListener listener);

    @NonNull
    List<Purchase> queryPurchases(@NonNull String productType) throws BillingException, InterruptedException;

    void queryPurchasesAsync(@NonNull String productType, @NonNull PurchasesResponseListener listener);

    void consumePurchase(@NonNull ConsumeParams params) throws BillingException, InterruptedException;

    void consumeAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener listener);

    void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params) throws BillingException, InterruptedException;

    void acknowledgePurchaseAsync(@NonNull AcknowledgePurchaseParams params,
                                  @NonNull AcknowledgePurchaseResponseListener listener);

    @NonNull
    String getVersion();

    /**
     * Receives the library's BillingResult when connecting finishes; BillingResults can classify
     * it.
     */
    interface SetupListener {
        void onSetupFinished(@NonNull BillingResult result);
    }

    class Builder {
        @NonNull
        private final Context context;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Each call creates a separate GoogleBillingClient for the stored context.
         */
        @NonNull
        public BillingClientApi build() {
            return new GoogleBillingClient(context);
        }
    }
}
