/*
 * Finds the owned purchase of one product within a product type and reprocesses only that
 * purchase. reprocessPurchase queries the type and compares each purchase's product id with the
 * requested one. It hands the first match to processPurchase with no transaction and returns null
 * when nothing matches. Query and processing failures propagate as IapException.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.AuditLogger;

import java.util.List;

/**
 * A task that reprocesses purchased products.
 */
abstract class PurchaseReprocessTask<T> extends AbstractPurchaseTask<T> {
    PurchaseReprocessTask(@NonNull GoogleBillingService service, @NonNull String taskTag, @Nullable GoogleUser user) {
        super(service, taskTag, user);
    }

    @VisibleForTesting
    PurchaseReprocessTask(@NonNull GoogleBillingService service, @NonNull String taskTag, @Nullable GoogleUser user, @NonNull AuditLogger auditLogger) {
        super(service, taskTag, user, auditLogger);
    }

    @Nullable
    @WorkerThread
    IapPurchase reprocessPurchase(@NonNull String itemType, @NonNull String productId) throws IapException {
        final List<Purchase> purchases = queryPurchases(itemType);

        for (final Purchase purchase : purchases) {
            final String productIdFromPurchase = findProductIdFromPurchase(purchase);

            // Only the first match in query order is processed; later purchases with the same
            // product id are ignored. productId is non-null, so a null id from a purchase just
            // fails to match.
            if (productId.equals(productIdFromPurchase)) {
                logEvent("REPROCESS_PURCHASE", "Reprocess purchases(productType: " + itemType + ").");
                return processPurchase(purchase, null);
            }
        }

        // No matching product purchases
        return null;
    }
}
