/*
 * Builds the Google billing tasks, each bound to the single GoogleBillingService that forService
 * captured. Every create method passes that shared service and the caller's arguments to a new
 * task object and returns it as an IapTask, without running it. A caller gets a factory from
 * forService, then asks it for one new task per operation.
 */
package com.cynovio.android.iap.google.task;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GoogleUser;

import java.util.List;

public class IapTaskFactory {
    @NonNull
    private final GoogleBillingService service;

    /**
     * Private, so forService is the only way to get a factory, and the service is fixed for its
     * lifetime.
     */
    private IapTaskFactory(@NonNull GoogleBillingService service) {
        this.service = service;
    }

    @NonNull
    public IapTask<Void> createSetupTask(@Nullable GoogleUser user, @NonNull IapService.SetupFinishedListener listener) {
        return new SetupTask(service, user, listener);
    }

    @NonNull
    public IapTask<Void> createUserTask(@Nullable GoogleUser user) {
        return new LoginTask(service, user);
    }

    @NonNull
    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> createProductDetailsTask(@Nullable GoogleUser user) {
        return new ProductsDetailsQueryTask(service, user);
    }

    @NonNull
    public IapTask<Void> createPurchaseFlowTask(@NonNull Activity activity, @Nullable GoogleUser user, @NonNull IapPurchaseFlowParams params) {
        // Only the product ID, developer payload and extras are taken from params; the task gets
        // them as separate arguments.
        return new LaunchPurchaseFlowTask(service, activity, user, params.getProductId(), params.getDeveloperPayload(), params.getExtras());
    }

    @NonNull
    public IapTask<List<IapPurchaseResult>> createReprocessTask(@Nullable GoogleUser user, @NonNull IapResult result, @Nullable List<GoogleBillingService.GooglePurchaseInfo> purchases) {
        return new UpdatePurchasesTask(service, user, result, purchases);
    }

    @NonNull
    public IapTask<List<IapPurchase>> createConsumablePurchasesTask(@Nullable GoogleUser user) {
        return new ConsumablePurchasesQueryTask(service, user);
    }

    @NonNull
    public IapTask<List<IapPurchase>> createActivatedPurchasesTask(@Nullable GoogleUser user) {
        return new ActivatedPurchasesQueryTask(service, user);
    }

    @NonNull
    public IapTask<List<IapSubscriptionStatus>> createSubscriptionsStatusTask(@Nullable GoogleUser user, boolean includeExpiredSubscriptions) {
        return new SubscriptionsStatusQueryTask(service, user, includeExpiredSubscriptions);
    }

    public static IapTaskFactory forService(@NonNull GoogleBillingService service) {
        return new IapTaskFactory(service);
    }
}
