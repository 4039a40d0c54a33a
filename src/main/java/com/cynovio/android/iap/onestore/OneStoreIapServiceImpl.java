/*
 * Adapts a OneStore client to the generic IapService callbacks for setup, user id, product and
 * purchase queries, and launching purchases. Each store-backed operation first goes through
 * runWithLogin, which connects on a lazily created single-thread executor. When the store reports
 * that the user is not logged in, it either asks through a dialog or goes straight to the store
 * login. The blocking task objects then run on that same executor, and their results are posted
 * back to the UI thread. Purchase updates arrive through onResult, are resolved by a
 * HandlePurchaseTask and are delivered to purchasesUpdatedListener; dispose clears that listener,
 * stops the executor and disconnects.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;
import com.cynovio.android.iap.onestore.client.PurchaseClientHelper;
import com.cynovio.android.iap.onestore.ui.DialogHelper;
import com.cynovio.android.usage.UsageReporter;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The type One store iap service impl.
 */
class OneStoreIapServiceImpl extends OneStoreIapService
        implements PurchaseClientHelper.PurchaseListener {
    private static final String TAG = "OneStoreIapService";

    /**
     * Created in the constructor with this object as its purchase listener, so store purchase
     * updates reach onResult below.
     */
    @NonNull
    private final OneStoreClient oneStoreClient;
    @NonNull
    private Context context;
    /**
     * Set by the constructor and cleared by dispose; notifyPurchaseResult reads it only when the
     * UI-thread runnable executes, so results posted after dispose are dropped.
     */
    @Nullable
    private IapService.PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Created on demand by getExecutor and shut down and cleared by dispose; any later getExecutor
     * call builds a fresh single-thread executor.
     */
    @Nullable
    private ExecutorService executorService;
    /**
     * Becomes true when the setup callback fires, whether setup succeeded or failed; setUserId
     * uses it to decide whether to start a purchase sync immediately.
     */
    private boolean setupFinished;

    @Nullable
    private String userId;

    /**
     * Instantiates a new OneStore iap service implementation.
     *
     * @param context                    the context
     * @param appKey                     the app key
     * @param purchasesUpdatedListener   the purchases updated listener
     * @param serviceZone                the service zone
     */
    OneStoreIapServiceImpl(@NonNull Context context,
                           @NonNull String appKey,
                           @NonNull IapService.PurchasesUpdatedListener purchasesUpdatedListener,
                           @NonNull ServiceZone serviceZone) {
        this.context = context;
        // Passing this registers this object as the PurchaseClientHelper.PurchaseListener for the
        // client.
        this.oneStoreClient = new OneStoreClient(context, appKey, serviceZone, this);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @UiThread
    @Override
    public void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        IapLog.d(TAG, "Start setup the OneStore service.\n"
                + "- appKey: " + oneStoreClient.getAppKey() + "\n"
                + "- serviceZone: " + oneStoreClient.getServiceZone());
        Validate.runningOnUiThread("OneStoreIapServiceImpl#startSetup() method should be called"
                + " from the UI thread");

        // Captures the id at call time; the setup callback syncs this captured value, not one set
        // while setup is still running.
        final String userId = this.userId;
        this.oneStoreClient.setup(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "OneStore setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to OneStore setup: " + result);
                    IapException iapException = new IapException(result);
                    PurchaseLogger.error(oneStoreClient, "SETUP", iapException.getMessage(),
                            userId, iapException.getResult());
                }

                // Set before the sync and the listener call, and also on failure, so later
                // setUserId calls start syncing even if setup failed.
                setupFinished = true;
                // A null or empty id skips the sync; the sync itself only queues work on the
                // executor, so the caller's listener is notified without waiting for it.
                if (!TextUtil.isEmpty(userId)) {
                    syncPurchases(userId);
                }
                listener.onSetupFinished(result);
            }
        });
        // Reported as soon as setup is requested, without waiting for its outcome.
        UsageReporter.report(context, "iap-onestore");
    }

    @UiThread
    @Override
    public void dispose() {
        IapLog.i(TAG, "Dispose the OneStore service.");
        Validate.runningOnUiThread("OneStoreIapServiceImpl#dispose() method should be called"
                + " from the UI thread");

        setupFinished = false;
        purchasesUpdatedListener = null;
        if (executorService != null) {
            // shutdownNow interrupts the running task and discards queued ones, so pending query,
            // purchase or sync work may never deliver a result.
            executorService.shutdownNow();
            executorService = null;
        }
        oneStoreClient.disconnect();
        userId = null;
    }

    @Override
    public void setUserId(@Nullable String userId) {
        IapLog.d(TAG, "Set the user id: " + userId);
        // TextUtils.equals treats two nulls as equal, so setting the same id, or null twice,
        // neither stores anything nor triggers a second sync.
        if (TextUtils.equals(this.userId, userId)) {
            return;
        }

        this.userId = userId;
        // Before setup finishes, the id is only stored; the sync for it then depends on what the
        // setup callback captured.
        if (setupFinished && !TextUtil.isEmpty(userId)) {
            syncPurchases(userId);
        }
    }

    /**
     * Synchronize purchases.
     *
     * @param userId the user id
     */
    private void syncPurchases(final @NonNull String userId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Only the "inapp" product type is reprocessed.
                String[] productTypeList = { "inapp" };
                try {
                    // A failed sync is swallowed because nothing waits on this runnable.
                    new SyncPurchasesTask(oneStoreClient, productTypeList, userId).reprocessPurchases();
                } catch (IapException ignored) {
                    // ignored
                }
            }
        };
        // Runs on the shared single-thread executor, so it is serialized with queries and purchase
        // handling submitted before or after it.
        getExecutor().execute(runnable);
    }

    @Nullable
    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Runs task with onestore login.
     *
     * @param activity  the activity
     * @param callback  the callback
     * @param showLoginDialog true if shows login dialog when the user is not logged in.
     */
    private void runWithLogin(@NonNull final Activity activity,
                              @NonNull final OneStoreClient.ResultListener callback,
                              boolean showLoginDialog) {
        // Starts the store login and forwards its result straight to the caller's callback; it is
        // invoked either from a dialog button or directly from the executor task.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                oneStoreClient.launchLogin(activity, new OneStoreClient.ResultListener() {
                    @Override
                    public void onResult(@NonNull IapResult result) {
                        callback.onResult(result);
                    }
                });
            }
        };

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking connect on the executor thread; on success the callback gets a
                    // plain success result on this same thread.
                    oneStoreClient.connect();
                    callback.onResult(IapResult.newSuccess());
                } catch (IapException e) {
                    final IapResult iapResult = e.getResult();
                    DialogInterface.OnClickListener onClickListener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // proceed to the OneStore login.
                                    runnable.run();
                                }
                            };

                    DialogInterface.OnClickListener onClickListener1 =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining the dialog reports the original not-logged-in
                                    // result instead of a new cancel result.
                                    callback.onResult(iapResult);
                                }
                            };

                    // 301: the OneStore login is required.
                    if (iapResult.getCode() == IapResult.ONESTORE_SERVICE_NOT_LOGGED_IN) {
                        if (showLoginDialog) {
                            // Asks for confirmation before logging in: the positive button runs
                            // the login runnable and the negative button reports the failure.
                            DialogHelper.showConfirmDialog(activity, "로그인",
                                    "상품 조회를 위해 원스토어 로그인이 필요합니다.\n로그인 하시겠습니까?", "예",
                                    onClickListener, "아니요", onClickListener1, false);
                        } else {
                            // Without a dialog the login starts immediately; the purchase flow
                            // uses this path.
                            runnable.run();
                        }
                    } else {
                        callback.onResult(iapResult);
                    }
                }
            }
        };

        getExecutor().execute(task);
    }

    @Override
    public void queryProductDetails(@NonNull final Activity activity,
                                    @NonNull final IapService.ProductDetailsResponseListener listener) {
        IapLog.i(TAG, "Query the product details.");

        // Captured at call time, so a later setUserId does not affect this query.
        final String userId = this.userId;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced by the exception's result on failure, in which
                // case both lists stay null.
                IapResult iapResult = IapResult.newSuccess(
                        "Product details query was successful."
                );

                List<IapProductDetails> productDetailsList = null;
                List<IapProduct> invalidProductList = null;

                QueryProductDetailsTask task = new QueryProductDetailsTask(oneStoreClient, userId);
                try {
                    QueryProductDetailsTask.ProductDetailsResult productDetailsResult =
                            task.execute();
                    productDetailsList = productDetailsResult.getProductDetails();
                    invalidProductList = productDetailsResult.getInvalidProducts();
                } catch (IapException ex) {
                    iapResult = ex.getResult();
                }
                final IapResult finalIapResult = iapResult;
                final List<IapProductDetails> finalProductDetailsList = productDetailsList;
                final List<IapProduct> finalInvalidProductList = invalidProductList;
                // Results are computed on the executor but delivered on the UI thread.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProductDetailsResponse(finalIapResult, finalProductDetailsList,
                                finalInvalidProductList);
                    }
                });
            }
        };

        OneStoreClient.ResultListener callback = new OneStoreClient.ResultListener() {
            @Override
            public void onResult(@NonNull final IapResult result) {
                if (result.isSuccess()) {
                    // Queued rather than run inline; when this callback itself runs on the
                    // executor, the query starts after the current connect task ends.
                    getExecutor().execute(runnable);
                } else {
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A connect or login failure reports null lists with the failing
                            // result.
                            listener.onProductDetailsResponse(result, null, null);
                        }
                    });
                }
            }
        };

        // true: a not-logged-in user is asked through a dialog before the login opens.
        runWithLogin(activity, callback, true);
    }

    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity,
                                   @NonNull final IapPurchaseFlowParams params) {
        IapLog.d(TAG, "Launch the purchase flow: " + params);
        // Captured now and passed to LaunchPurchaseFlowTask once login succeeds.
        final String userId = this.userId;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    launchPurchase(activity, params, userId);
                } catch (IapException e) {
                    // Failures to launch are not returned to the caller; they go to
                    // purchasesUpdatedListener as a failed purchase result.
                    notifyPurchaseResult(new IapPurchaseResult(e));
                }
            }
        };
        OneStoreClient.ResultListener callback = new OneStoreClient.ResultListener() {
            @Override
            public void onResult(@NonNull final IapResult result) {
                if (result.isSuccess()) {
                    getExecutor().execute(runnable);
                } else {
                    // A login or connect failure is reported the same way, as a purchase update.
                    notifyPurchaseResult(new IapPurchaseResult(result));
                }
            }
        };

        // false: the login opens without asking, since the user has already chosen to buy.
        runWithLogin(activity, callback, false);
    }

    /**
     * Launches purchase flow.
     *
     * @param activity      the activity
     * @param params        the purchase flow params
     * @param userId        the user id
     * @throws IapException the iap exception
     */
    @WorkerThread
    private void launchPurchase(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params,
                                @Nullable String userId) throws IapException {
        // Receives the product id, developer payload and extras from the flow params; this method
        // returns no purchase result.
        LaunchPurchaseFlowTask task = new LaunchPurchaseFlowTask(activity, oneStoreClient,
                params.getProductId(), userId, params.getDeveloperPayload(), params.getExtras());
        task.launchPurchaseFlow();
    }

    @Override
    public void queryConsumablePurchases(@NonNull final Activity activity,
                                         @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the consumable purchases.");

        // Captured at call time; QueryConsumablePurchasesTask rejects a null or empty id.
        final String userId = this.userId;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Replaced by the exception's result on failure, leaving purchaseList null for the
                // listener.
                IapResult iapResult = IapResult.newSuccess(
                        "Consumable purchases query was successful.");
                List<IapPurchase> purchaseList = null;
                QueryConsumablePurchasesTask task =
                        new QueryConsumablePurchasesTask(oneStoreClient, userId);
                try {
                    purchaseList = task.execute();
                } catch (IapException ex) {
                    iapResult = ex.getResult();
                }
                final IapResult finalIapResult = iapResult;
                final List<IapPurchase> finalPurchaseList = purchaseList;
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(finalIapResult, finalPurchaseList);
                    }
                });
            }
        };

        OneStoreClient.ResultListener callback = new OneStoreClient.ResultListener() {
            @Override
            public void onResult(@NonNull final IapResult result) {
                if (result.isSuccess()) {
                    getExecutor().execute(runnable);
                } else {
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPurchasesResponse(result, null);
                        }
                    });
                }
            }
        };

        // true: a not-logged-in user is asked through a dialog first.
        runWithLogin(activity, callback, true);
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity,
                                        @NonNull final IapService.PurchasesResponseListener listener) {
        IapLog.i(TAG, "Query the activated purchases.");
        // Always answers FEATURE_NOT_SUPPORTED on the UI thread, without connecting, and ignores
        // the activity.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResults.FEATURE_NOT_SUPPORTED;
                listener.onPurchasesResponse(result, null);
            }
        });
    }

    @Override
    public void querySubscriptionsStatus(@NonNull Activity activity, boolean allowDeferredItem,
                                         @NonNull final IapService.SubscriptionsStatusResponseListener listener) {
        IapLog.i(TAG, "Query the subscriptions status.");

        // Always answers FEATURE_NOT_SUPPORTED with a null status list, ignoring the activity and
        // allowDeferredItem.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IapResult result = IapResults.FEATURE_NOT_SUPPORTED;
                listener.onSubscriptionsStatusResponse(result, null);
            }
        });
    }

    @NonNull
    private ExecutorService getExecutor() {
        // A single thread runs every task in submission order, so connect, queries, syncs and
        // purchase handling never overlap.
        if (this.executorService == null) {
            this.executorService = Executors.newSingleThreadExecutor();
        }
        return this.executorService;
    }

    @Override
    public void onResult(@NonNull final OneStoreResult result,
                         @Nullable final OneStorePurchase purchases) {
        IapLog.d(TAG, "Purchases updated.\n"
                + "- result: " + result + "\n"
                + "- purchases: " + purchases);

        // Captured now, so the purchase is attributed to the id current when the update arrived.
        final String userId = this.userId;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                IapPurchaseResult purchaseResult;
                try {
                    // Receives the raw store result code and the possibly null purchase; the task
                    // decides how to turn them into an IapPurchase or an IapException.
                    HandlePurchaseTask task = new HandlePurchaseTask(oneStoreClient, userId,
                            result.getCode(), purchases);
                    IapPurchase purchase = task.updatePurchase();
                    purchaseResult =
                            new IapPurchaseResult(IapResult.newSuccess(), purchase);
                } catch (IapException e) {
                    // Either outcome is delivered the same way, as a single-element list to the
                    // purchases-updated listener.
                    purchaseResult = new IapPurchaseResult(e);
                }
                notifyPurchaseResult(purchaseResult);
            }
        };

        getExecutor().execute(runnable);
    }

    private void notifyPurchaseResult(@NonNull final IapPurchaseResult purchaseResult) {
        final List<IapPurchaseResult> purchaseResultList =
                Collections.singletonList(purchaseResult);

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so results arriving after
                // dispose are discarded.
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(purchaseResultList);
                }
            }
        });
    }
}
