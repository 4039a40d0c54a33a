/*
 * Wraps the Google Play BillingClient so that each operation first makes sure the billing service
 * is connected and then runs the library call, with blocking worker-thread variants built on top
 * of the asynchronous ones. setup must run on the UI thread and creates the underlying client;
 * dispose ends the connection and clears the reference, after which every operation reports
 * SERVICE_DISCONNECTED. Each asynchronous method goes through startServiceConnection and
 * ensureConnected, which answer at once, poll while connecting, or start a connection. The result
 * then reaches a per-operation callback that either reports the error to the caller's listener or
 * forwards the request. Purchase updates from the library arrive at onPurchasesUpdated and are
 * relayed on the UI thread to the optional listener.
 */
package com.cynovio.android.iap.google.billing2;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play billing client implementation.
 */
class GoogleBillingClient implements PurchasesUpdatedListener, BillingClientApi {
    /**
     * Tag passed to IapLog when a purchase update arrives.
     */
    private static final String TAG = "GoogleBillingClientImpl";

    private static final int UNSET_CODE = -1;

    /**
     * Holds the application context, taken in the constructor, so the billing client built from it
     * does not keep an Activity alive.
     */
    @NonNull
    private final Context context;

    /**
     * Receives purchase updates and launch failures. It is read at dispatch time on the UI thread,
     * so a listener set or cleared after an event is queued still decides who receives it.
     */
    @Nullable
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Stays null until setup runs and again after dispose. ensureConnected turns a null value into
     * SERVICE_DISCONNECTED for every operation.
     */
    @Nullable
    private BillingClient billingClient;

    GoogleBillingClient(@NonNull Context context) {
        this(context, null);
    }

    GoogleBillingClient(@NonNull Context context, @Nullable PurchasesUpdatedListener purchasesUpdatedListener) {
        // Only the application context is kept, whatever kind of Context the caller passes.
        this.context = context.getApplicationContext();
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @Override
    @UiThread
    public void setup(@NonNull SetupListener listener) {
        log("Starting setup.");

        Validate.runningOnUiThread();

        billingClient = createBillingClient();

        startServiceConnection(new ResultCallback() {
            @Override
            @AnyThread
            public void onResult(@NonNull final BillingResult result) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSetupFinished(result);
                    }
                });
            }
        });
    }

    @Override
    @UiThread
    public void dispose() {
        log("Disposing the billing client.");

        Validate.runningOnUiThread();

        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    @Override
    public void setPurchasesUpdatedListener(@Nullable PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    @Override
    @UiThread
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        IapLog.i(TAG, "Purchase updated.");

        // A failure is always forwarded, but a success is forwarded only with a non-empty list.
        // For example, OK with an empty or null list is dropped, while USER_CANCELED with a null
        // list is passed on.
        if (!BillingResults.isSuccess(result) || (purchases != null && !purchases.isEmpty())) {
            notifyPurchasesUpdated(result, purchases);
        }
    }

    @Override
    @AnyThread
    public void launchBillingFlow(@NonNull final Activity activity, @NonNull final BillingFlowParams params) {
        startServiceConnection(new ResultCallback() {
            @Override
            @AnyThread
            public void onResult(@NonNull BillingResult result) {
                if (BillingResults.isError(result)) {
                    notifyPurchasesUpdated(result, null);
                    return;
                }

                // Re-checks the client after connecting, because dispose may have cleared it while
                // the connection was pending.
                if (billingClient == null) {
                    notifyPurchasesUpdated(BillingErrors.SERVICE_DISCONNECTED, null);
                    return;
                }

                // Launching the flow is moved to the UI thread because the connection result may
                // arrive on any thread.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        billingClient.launchBillingFlow(activity, params);
                    }
                });
            }
        });
    }

    @Override
    @NonNull
    @WorkerThread
    public List<SkuDetails> querySkuDetails(@NonNull SkuDetailsParams params)
            throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final SyncResult<List<SkuDetails>> syncResult = new SyncResult<>();
        querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            @AnyThread
            public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
                syncResult.set(result, skuDetailsList);
            }
        });

        List<SkuDetails> productList = syncResult.get();
        if (productList == null) {
            throw new BillingException(BillingErrors.EMPTY_RESULT);
        }

        return productList;
    }

    @Override
    @AnyThread
    public void querySkuDetailsAsync(@NonNull final SkuDetailsParams skuDetailsParams,
                                     @NonNull final SkuDetailsResponseListener listener) {
        startServiceConnection(new ResultCallback() {
            @Override
            @AnyThread
            public void onResult(@NonNull BillingResult result) {
                if (BillingResults.isError(result)) {
                    listener.onSkuDetailsResponse(result, null);
                    return;
                }

                if (billingClient == null) {
                    listener.onSkuDetailsResponse(BillingErrors.SERVICE_DISCONNECTED, null);
                    return;
                }

                billingClient.querySkuDetailsAsync(skuDetailsParams, listener);
            }
        });
    }

    @Override
    @NonNull
    @WorkerThread
    public List<Purchase> queryPurchases(@NonNull String productType) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();
        final SyncResult<List<Purchase>> syncResult = new SyncResult<>();
        queryPurchasesAsync(productType, new PurchasesResponseListener() {
            @Override
            @AnyThread
            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                syncResult.set(result, purchases);
            }
        });

        List<Purchase> purchaseList = syncResult.get();
        // The async path always hands over a list, possibly empty, so this branch only guards
        // against SyncResult.get returning null.
        if (purchaseList == null) {
            throw new BillingException(BillingErrors.EMPTY_RESULT);
        }

        return purchaseList;
    }

    @Override
    @AnyThread
    public void queryPurchasesAsync(@NonNull final String productType,
                                    @NonNull final PurchasesResponseListener listener) {
        startServiceConnection(new ResultCallback() {
            @Override
            @AnyThread
            public void onResult(@NonNull BillingResult result) {
                if (BillingResults.isError(result)) {
                    listener.onQueryPurchasesResponse(result, new ArrayList<>());
                    return;
                }

                if (billingClient == null) {
                    listener.onQueryPurchasesResponse(BillingErrors.SERVICE_DISCONNECTED, new ArrayList<>());
                    return;
                }

                // Only the product type is set on the query.
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                                                  .setProductType(productType)
                                                                  .build();
                billingClient.queryPurchasesAsync(params, listener);
            }
        });
    }

    @Override
    @WorkerThread
    public void consumePurchase(@NonNull ConsumeParams params)
            throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final SyncResult<Void> syncResult = new SyncResult<>();
        consumeAsync(params, new ConsumeResponseListener() {
            @Override
            @AnyThread
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                syncResult.set(billingResult, null);
            }
        });

        syncResult.get();
    }

    @Override
    @AnyThread
    public void consumeAsync(@NonNull final ConsumeParams consumeParams,
                             @NonNull final ConsumeResponseListener listener) {
        startServiceConnection(new ResultCallback() {
            @Override
            @AnyThread
            public void onResult(@NonNull BillingResult result) {
                if (BillingResults.isError(result)) {
                    listener.onConsumeResponse(result, consumeParams.getPurchaseToken());
                    return;
                }

                if (billingClient == null) {
                    listener.onConsumeResponse(BillingErrors.SERVICE_DISCONNECTED, consumeParams.getPurchaseToken());
                    return;
                }

                billingClient.consumeAsync(consumeParams, listener);
            }
        });
    }

    @Override
    @WorkerThread
    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params)
            throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final SyncResult<Void> syncResult = new SyncResult<>();
        acknowledgePurchaseAsync(params, new AcknowledgePurchaseResponseListener() {
            @Override
            @AnyThread
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                syncResult.set(result, null);
            }
        });

        syncResult.get();
    }

    @Override
    @AnyThread
    public void acknowledgePurchaseAsync(@NonNull final AcknowledgePurchaseParams acknowledgeParams,
                                         @NonNull final AcknowledgePurchaseResponseListener listener) {
        startServiceConnection(new ResultCallback() {
            @Override
            @AnyThread
            public void onResult(@NonNull BillingResult result) {
                if (BillingResults.isError(result)) {
                    listener.onAcknowledgePurchaseResponse(result);
                    return;
                }

                if (billingClient == null) {
                    listener.onAcknowledgePurchaseResponse(BillingErrors.SERVICE_DISCONNECTED);
                    return;
                }

                billingClient.acknowledgePurchase(acknowledgeParams, listener);
            }
        });
    }

    @NonNull
    @VisibleForTesting
    BillingClient createBillingClient() {
        Validate.runningOnUiThread();

        return BillingClient.newBuilder(context)
                            .enablePendingPurchases()
                            .setListener(this)
                            .build();
    }

    @AnyThread
    private void notifyPurchasesUpdated(@NonNull final BillingResult result,
                                        @Nullable final List<Purchase> purchases) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
                }
            }
        });
    }

    @AnyThread
    private void startServiceConnection(@NonNull final ResultCallback callback) {
        log("Start service connection.");

        ensureConnected(new BillingClientStateListener() {
            @Override
            @AnyThread
            public void onBillingSetupFinished(@NonNull final BillingResult result) {
                callback.onResult(result);
            }

            @Override
            @AnyThread
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @AnyThread
    @VisibleForTesting
    void ensureConnected(@NonNull final BillingClientStateListener listener) {
        if (billingClient == null) {
            listener.onBillingSetupFinished(BillingErrors.SERVICE_DISCONNECTED);
            return;
        }

        final int connectionState = billingClient.getConnectionState();
        // The state name is computed before the switch, so an unknown state throws here first.
        log("Current connection state: " + connectionStateName(connectionState));

        switch (connectionState) {
            case BillingClient.ConnectionState.CONNECTED:
                log("Billing service is already connected.");
                listener.onBillingSetupFinished(BillingErrors.OK);
                break;
            case BillingClient.ConnectionState.CONNECTING:
                log("Billing service is connecting.");
                // Check again shortly until the pending connection attempt completes.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ensureConnected(listener);
                    }
                }, 10L);
                break;
            // Each operation that finds the client disconnected starts its own connection attempt.
            // Callers that arrive while it is pending take the CONNECTING branch and poll.
            case BillingClient.ConnectionState.DISCONNECTED:
                log("Try connecting to a billing service.");

                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult result) {
                        log("Billing setup is finished. Response code: " + result.getResponseCode());

                        if (BillingResults.isSuccess(result)) {
                            log("Billing service connection succeeded.");
                        } else {
                            log("Billing service connection failed.");
                        }

                        listener.onBillingSetupFinished(result);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        log("Billing service has been disconnected.");

                        listener.onBillingServiceDisconnected();
                    }
                });

                break;
            // Every state other than the three above ends up here, CLOSED included. That state
            // follows endConnection, which dispose normally hides by clearing the reference.
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    @NonNull
    private String connectionStateName(int state) {
        switch (state) {
            case BillingClient.ConnectionState.CONNECTED:
                return "CONNECTED";
            case BillingClient.ConnectionState.CONNECTING:
                return "CONNECTING";
            case BillingClient.ConnectionState.CLOSED:
                return "CLOSED";
            case BillingClient.ConnectionState.DISCONNECTED:
                return "DISCONNECTED";
            default:
                throw new IllegalStateException("Invalid connection state.");
        }
    }

    @VisibleForTesting
    void postDelayed(@NonNull Runnable runnable, long delayMillis) {
        UiThreadHelper.runOnUiThreadDelayed(runnable, delayMillis);
    }

    private static void log(@NonNull String message) {
    }

    @NonNull
    @Override
    public String getVersion() {
        return "5.0.0";
    }

    /**
     * Narrows BillingClientStateListener to the setup result, which is all each operation's
     * continuation needs.
     */
    private interface ResultCallback {
        void onResult(@NonNull BillingResult result);
    }
}
