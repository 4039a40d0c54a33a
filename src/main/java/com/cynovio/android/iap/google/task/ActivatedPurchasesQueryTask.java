/*
 * Lists the user's activated subscriptions from the server, after first processing any
 * subscription the billing client holds but the server does not yet report. Each such purchase
 * goes through processPurchase, and a failure on one does not stop the others. The server is
 * queried a second time only when at least one purchase was processed, so that the returned list
 * reflects those purchases.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.audit.AuditContext;

import java.util.ArrayList;
import java.util.List;

class ActivatedPurchasesQueryTask extends PurchaseReprocessTask {

    /**
     * Delegates to runTask, so this task runs the same way when executed as a callable.
     */
    @Override
    @NonNull
    @WorkerThread
    public Object call() throws IapException {
        return runTask();
    }

    ActivatedPurchasesQueryTask(@NonNull GoogleBillingService billingService, @Nullable GoogleUser user) {
        super(billingService, "QUERY_ACTIVATED_PURCHASES", user);
    }

    @VisibleForTesting
    ActivatedPurchasesQueryTask(@NonNull GoogleBillingService billingService,
                                @Nullable GoogleUser user,
                                @NonNull AuditLogger auditLogger) {
        super(billingService, "QUERY_ACTIVATED_PURCHASES", user, auditLogger);
    }

    @NonNull
    @WorkerThread
    public List<IapPurchase> runTask() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the activated purchase query task.");

        checkUserId();

        List<Purchase> subsPurchases = queryPurchases(BillingClient.SkuType.SUBS);
        List<IapPurchase> purchasesFromServer = queryActivatedPurchases();

        // Example: the billing client holds subscriptions for products A and B, and the server
        // reports A. Only the B purchase is processed.
        List<Purchase> newSubsPurchases = filterNewPurchases(subsPurchases, purchasesFromServer);

        for (Purchase purchase : newSubsPurchases) {
            try {
                processPurchase(purchase, null);
            } catch (IapException ignored) {
                // Ignored.
            }
        }

        // When nothing was new, the first server answer is reused and the second query is skipped.
        List<IapPurchase> activatedPurchases = newSubsPurchases.isEmpty() ? purchasesFromServer : queryActivatedPurchases();

        IapLog.d("GoogleIapTask", "Activated purchases query was successful: " + activatedPurchases);

        // An audit event is written only for a non-empty result. An empty list is still returned.
        if (!activatedPurchases.isEmpty()) {
            AuditContext eventLog = AuditContext.builder().setPurchases(activatedPurchases).build();
            logEvent("QUERY_ACTIVATED_PURCHASES",
                    "Activated purchases query was successful(" + activatedPurchases.size() + " purchases).", eventLog);
        }

        return activatedPurchases;
    }

    @NonNull
    @VisibleForTesting
    List<Purchase> filterNewPurchases(@NonNull List<Purchase> subsPurchases, @NonNull List<IapPurchase> purchasesFromServer) {
        List<Purchase> newSubsPurchases = new ArrayList<>();
        boolean found;
        for (Purchase purchase : subsPurchases) {
            found = false;
            for (IapPurchase iapPurchase : purchasesFromServer) {
                if (iapPurchase.getProductId().equals(findProductIdFromPurchase(purchase))) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                newSubsPurchases.add(purchase);
            }
        }
        return newSubsPurchases;
    }
}
