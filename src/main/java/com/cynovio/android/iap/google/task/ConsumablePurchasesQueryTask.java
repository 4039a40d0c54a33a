/*
 * Lists the user's consumable purchases from the server. Before the query, it reprocesses the
 * in-app purchases held by the billing client, so that those are reflected in the result. An audit
 * event is logged only when the list is non-empty.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.BillingClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.audit.AuditContext;

import java.util.List;

class ConsumablePurchasesQueryTask extends PurchaseListReprocessTask {

    @Override
    @NonNull
    @WorkerThread
    public Object call() throws IapException {
        return runTask();
    }

    ConsumablePurchasesQueryTask(@NonNull GoogleBillingService billingService, @Nullable GoogleUser user) {
        super(billingService, "QUERY_CONSUMABLE_PURCHASES", user);
    }

    @VisibleForTesting
    ConsumablePurchasesQueryTask(@NonNull GoogleBillingService billingService, @Nullable GoogleUser user, @NonNull AuditLogger auditLogger) {
        super(billingService, "QUERY_CONSUMABLE_PURCHASES", user, auditLogger);
    }

    @NonNull
    @WorkerThread
    public List<IapPurchase> runTask() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the consumable purchases query task.");

        checkUserId();
        // This reprocessing must finish before the query. If it runs after, outstanding in-app
        // purchases would be missing from the returned list.
        reprocessPurchases(BillingClient.SkuType.INAPP);

        List<IapPurchase> purchases = queryConsumablePurchases();

        IapLog.d("GoogleIapTask", "Consumable purchases query was successful: " + purchases);

        if (!purchases.isEmpty()) {
            AuditContext eventLog = AuditContext.builder().setPurchases(purchases).build();
            logEvent("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was successful(" + purchases.size() + " purchases).", eventLog);
        }

        return purchases;
    }
}
