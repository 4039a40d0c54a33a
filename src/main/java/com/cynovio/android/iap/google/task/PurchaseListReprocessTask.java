/*
 * Re-runs the purchases the billing service reports through processPurchase and collects one
 * result per purchase. reprocessAllPurchases walks the "inapp" type and then the "subs" type.
 * reprocessPurchases handles one type; for "inapp" only, it also appends the results of the legacy
 * reprocessing task after the queried purchases. A failure on a single purchase becomes an error
 * result rather than an exception.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.AuditLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that reprocesses purchased products.
 */
abstract class PurchaseListReprocessTask<T> extends AbstractPurchaseTask<T> {
    PurchaseListReprocessTask(@NonNull GoogleBillingService service, @NonNull String taskTag, @Nullable GoogleUser user) {
        super(service, taskTag, user);
    }

    @VisibleForTesting
    PurchaseListReprocessTask(@NonNull GoogleBillingService service, @NonNull String taskTag, @Nullable GoogleUser user, @NonNull AuditLogger auditLogger) {
        super(service, taskTag, user, auditLogger);
    }

    @NonNull
    @WorkerThread
    List<IapPurchaseResult> reprocessAllPurchases() {
        final List<IapPurchaseResult> results = new ArrayList<>();

        // A failing type is dropped whole. If the "inapp" query throws, neither its purchases nor
        // the legacy results appear, but "subs" is still processed.
        for (String productType : new String[]{"inapp", "subs"}) {
            try {
                results.addAll(reprocessPurchases(productType));
            } catch (IapException ignore) {
                // Ignore the failure of a product type
            }
        }

        return results;
    }

    @NonNull
    @WorkerThread
    List<IapPurchaseResult> reprocessPurchases(@NonNull String itemType) throws IapException {
        // An IapException from the query leaves this method before any purchase is processed, and
        // no legacy reprocessing runs.
        final List<Purchase> purchases = queryPurchases(itemType);

        if (!purchases.isEmpty()) {
            logEvent("REPROCESS_PURCHASES", "Reprocess purchases(productType: " + itemType + ", " + purchases.size() + " purchases).");
        }

        final List<IapPurchaseResult> results = new ArrayList<>();
        for (final Purchase p : purchases) {
            IapLog.d("GoogleIapTask", "Purchase: " + p);

            final IapPurchaseResult result;
            try {
                // No transaction is passed because these purchases come from a query. A failure is
                // recorded as an error result, and the loop moves on to the next purchase.
                result = new IapPurchaseResult(IapResult.newSuccess(), processPurchase(p, null));
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to reprocess purchase: " + e);
                results.add(new IapPurchaseResult(e));
                continue;
            }

            results.add(result);
        }

        // Processing legacy purchase in-app item.
        if ("inapp".equals(itemType)) {
            // The legacy task's results follow the queried ones. If that task throws, a single
            // error result is appended instead, and the queried results are still returned.
            try {
                final List<IapPurchaseResult> legacyResults = getLegacyPurchaseReprocessor().createTask().call();
                results.addAll(legacyResults);
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to reprocess purchase: " + e);
                results.add(new IapPurchaseResult(e));
            }
        }

        return results;
    }
}
