/*
 * Runs Google Play in-app billing for one app: setup, purchase flows, reprocessing of earlier
 * purchases, and queries. IapTaskFactory builds each of these as a task around one
 * GoogleIapClientImpl. The client calls back into onPurchaseResult, which queues a reprocess task;
 * its per-purchase results reach the PurchasesUpdatedListener on the UI thread. The user ID is
 * shared state: each task captures the user when it is created, and after a successful setup a
 * changed ID starts a new reprocessing pass. dispose stops the executor, drops the listener and
 * releases the client.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.function.BiConsumer;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTaskExecutor;
import com.cynovio.android.iap.google.task.IapTaskFactory;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.Collections;
import java.util.List;

/**
 * Google Play 인앱결제 서비스 구현. 설정은 UI 스레드에서, 나머지 작업은 하나의 작업 스레드에서 차례로 실행하고
 * 결과는 UI 스레드에서 리스너로 전달한다.
 */
class GoogleIapServiceImpl extends GoogleIapService implements GoogleBillingService.PurchaseListener {
    private static final String TAG = "GoogleIapService";

    @NonNull
    private final IapTaskFactory taskFactory;
    @NonNull
    private final GoogleIapClientImpl client;
    /**
     * Queues the work tasks; dispose calls shutdownNow on it.
     */
    @NonNull
    private final IapTaskExecutor executor = new IapTaskExecutor();
    @Nullable
    private PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Set only by a successful setup and cleared by dispose; it decides whether a user ID change
     * triggers reprocessing.
     */
    private boolean setupFinished;
    @Nullable
    private String userId;

    GoogleIapServiceImpl(@NonNull Context context,
                         @NonNull String appKey,
                         @NonNull ServiceZone serviceZone,
                         @NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
        // The client reports the purchase flow's results to this service through onPurchaseResult.
        this.client = new GoogleIapClientImpl(context, appKey, serviceZone, this);
        this.taskFactory = IapTaskFactory.forService(client);
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @UiThread
    @Override
    public void startSetup(@NonNull final SetupFinishedListener listener) {
        Validate.runningOnUiThread();
        // The setup task runs through its own execute, not the shared executor. getUser is read
        // now, so an ID set later is not part of setup but triggers reprocessing once
        // setupFinished is true.
        taskFactory.createSetupTask(getUser(), new SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                // Once billing is connected, the purchases left over from earlier runs are processed.
                if (result.isSuccess()) {
                    // Set before the caller hears of success, so a setUserId made from inside the
                    // listener callback already reprocesses.
                    setupFinished = true;
                    reprocessPurchases();
                }
                listener.onSetupFinished(result);
            }
        }).execute(new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void unused) {
                // Reports a failure of the task itself; success is reported through the setup
                // listener above.
                if (result.isFailure()) {
                    listener.onSetupFinished(result);
                }
            }
        });
    }

    @UiThread
    @Override
    public void dispose() {
        Validate.runningOnUiThread();
        // Cleared first so later setUserId calls stop queuing reprocessing.
        setupFinished = false;
        // UI-thread posts still pending then find null and drop their results.
        purchasesUpdatedListener = null;
        executor.shutdownNow();
        client.dispose();
    }

    @Nullable
    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(@Nullable String userId) {
        // TextUtils.equals treats two nulls as equal, so setting the same ID, or null twice,
        // changes nothing and queues no work.
        if (TextUtils.equals(this.userId, userId)) {
            return;
        }
        IapLog.d(TAG, "Set the user id: " + userId);
        this.userId = userId;
        // Before setup the ID is only stored; setup picks it up through getUser.
        if (setupFinished) {
            reprocessPurchases();
        }
    }

    @Nullable
    private GoogleUser getUser() {
        // An empty ID maps to no user, the same as null.
        return TextUtil.isEmpty(userId) ? null : GoogleUser.of(userId);
    }

    private void reprocessPurchases() {
        executor.execute(taskFactory.createUserTask(getUser()), new BiConsumer<IapResult, Void>() {
            @Override
            public void accept(IapResult result, Void unused) {
                // The outcome is only logged; no listener hears of it.
                IapLog.d(TAG, "Purchases reprocessed: " + result);
            }
        });
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams purchaseFlowParams) {
        IapLog.d(TAG, "Launch the purchase flow: " + purchaseFlowParams);
        executor.execute(taskFactory.createPurchaseFlowTask(activity, getUser(), purchaseFlowParams),
                new BiConsumer<IapResult, Void>() {
                    @Override
                    public void accept(IapResult result, Void unused) {
                        // A launched flow reports through onPurchaseResult; only a failure to launch ends here.
                        if (result.isFailure()) {
                            // The failure is wrapped as a one-element list, so the update listener
                            // receives it in the same form as purchase results.
                            notifyPurchasesUpdated(Collections.singletonList(new IapPurchaseResult(result)));
                        }
                    }
                });
    }

    @Override
    public void onPurchaseResult(@NonNull IapResult result, @Nullable List<GoogleBillingService.GooglePurchaseInfo> purchases) {
        // Queued on the executor so handling of flow results is ordered with other tasks; the user
        // is the one current at callback time.
        executor.execute(taskFactory.createReprocessTask(getUser(), result, purchases),
                new BiConsumer<IapResult, List<IapPurchaseResult>>() {
                    @Override
                    public void accept(IapResult taskResult, List<IapPurchaseResult> purchaseResults) {
                        // On task failure the listener gets one result carrying that failure
                        // instead of the per-purchase list.
                        notifyPurchasesUpdated(taskResult.isSuccess()
                                ? purchaseResults
                                : Collections.singletonList(new IapPurchaseResult(taskResult)));
                    }
                });
    }

    @Override
    public void queryProductDetails(@NonNull Activity activity, @NonNull final ProductDetailsResponseListener listener) {
        executor.execute(taskFactory.createProductDetailsTask(getUser()),
                new BiConsumer<IapResult, Pair<List<IapProductDetails>, List<IapProduct>>>() {
                    @Override
                    public void accept(final IapResult result, final Pair<List<IapProductDetails>, List<IapProduct>> details) {
                        UiThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null pair passes null for both lists.
                                listener.onProductDetailsResponse(result,
                                        details != null ? details.first : null,
                                        details != null ? details.second : null);
                            }
                        });
                    }
                });
    }

    @Override
    public void queryConsumablePurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener) {
        // The consumable and activated queries share toUiThread for delivery.
        executor.execute(taskFactory.createConsumablePurchasesTask(getUser()), toUiThread(listener));
    }

    @Override
    public void queryActivatedPurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener) {
        executor.execute(taskFactory.createActivatedPurchasesTask(getUser()), toUiThread(listener));
    }

    @Override
    public void querySubscriptionsStatus(@NonNull Activity activity, boolean includeHold,
                                         @NonNull final SubscriptionsStatusResponseListener listener) {
        executor.execute(taskFactory.createSubscriptionsStatusTask(getUser(), includeHold),
                new BiConsumer<IapResult, List<IapSubscriptionStatus>>() {
                    @Override
                    public void accept(final IapResult result, final List<IapSubscriptionStatus> statuses) {
                        UiThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSubscriptionsStatusResponse(result, statuses);
                            }
                        });
                    }
                });
    }

    @NonNull
    private static BiConsumer<IapResult, List<IapPurchase>> toUiThread(@NonNull final PurchasesResponseListener listener) {
        return new BiConsumer<IapResult, List<IapPurchase>>() {
            @Override
            public void accept(final IapResult result, final List<IapPurchase> purchases) {
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesResponse(result, purchases);
                    }
                });
            }
        };
    }

    private void notifyPurchasesUpdated(@NonNull final List<IapPurchaseResult> purchaseResults) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is read when the post runs, not when it was queued, so a dispose in
                // between suppresses the update.
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(purchaseResults);
                }
            }
        });
    }
}
