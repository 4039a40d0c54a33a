// Stands in for Google Play Billing (the library only talks to the Play Store app, absent here); answers unpaid unless a test sets the next purchase paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to {@link PlayStore}. Every listener is called later on the main looper, never inside
 * the call; the store itself is changed at the time of the call.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public static final class Builder {
        private final Context context;
        private boolean pendingPurchases;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(context.getPackageName(), listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = ConnectionState.DISCONNECTED;

    BillingClient(String packageName, PurchasesUpdatedListener listener) {
        this.packageName = packageName;
        this.listener = listener;
    }

    /**
     * This stub never calls onBillingServiceDisconnected, unlike the library, which calls it when
     * the link to the Play Store app drops; here the connection ends only through endConnection.
     */
    public synchronized void startConnection(final BillingClientStateListener stateListener) {
        if (state == ConnectionState.CLOSED) {
            final BillingResult closed = BillingResult.of(BillingResponseCode.DEVELOPER_ERROR,
                    "Client is already closed and cannot be reused.");
            mainHandler.post(() -> stateListener.onBillingSetupFinished(closed));
            return;
        }
        if (state == ConnectionState.DISCONNECTED) {
            state = ConnectionState.CONNECTING;
        }
        mainHandler.post(() -> {
            BillingResult result;
            synchronized (BillingClient.this) {
                if (state == ConnectionState.CONNECTING) {
                    state = ConnectionState.CONNECTED;
                }
                result = state == ConnectionState.CONNECTED ? ok()
                        : BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Connection ended before setup finished.");
            }
            stateListener.onBillingSetupFinished(result);
        });
    }

    public synchronized void endConnection() {
        state = ConnectionState.CLOSED;
    }

    public synchronized int getConnectionState() {
        return state;
    }

    /**
     * Returns OK when the flow was launched (or the refusal); the outcome goes to the
     * PurchasesUpdatedListener: OK with the purchase if {@link PlayStore#setNextPurchasePaid} was
     * set, else USER_CANCELED with a null list.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> bought = new ArrayList<>();
        BillingResult refused = notConnected();
        if (refused != null) {
            result = refused;
        } else {
            // The activity argument is ignored and no purchase screen is shown, unlike the
            // library, which opens the Play Store purchase screen from that activity; here
            // PlayStore settles the outcome at once.
            result = PlayStore.purchase(packageName, params, bought);
        }
        mainHandler.post(() -> listener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought));
        int code = result.getResponseCode();
        return code == BillingResponseCode.USER_CANCELED ? ok() : result;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        BillingResult refused = notConnected();
        if (refused != null) {
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(refused, null));
            return;
        }
        final List<SkuDetails> details = PlayStore.skuDetails(params.type, params.skus);
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(ok(), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        BillingResult refused = notConnected();
        if (refused != null) {
            mainHandler.post(() -> responseListener.onQueryPurchasesResponse(refused, new ArrayList<>()));
            return;
        }
        final List<Purchase> purchases = PlayStore.purchases(params.productType);
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        BillingResult refused = notConnected();
        final BillingResult result = refused != null ? refused : PlayStore.acknowledge(params.purchaseToken);
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        BillingResult refused = notConnected();
        final BillingResult result = refused != null ? refused : PlayStore.consume(params.getPurchaseToken());
        mainHandler.post(() -> responseListener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    private synchronized BillingResult notConnected() {
        return state == ConnectionState.CONNECTED ? null
                : BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static BillingResult ok() {
        return BillingResult.of(BillingResponseCode.OK, "");
    }
}
