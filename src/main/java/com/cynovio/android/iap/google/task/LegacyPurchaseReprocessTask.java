/*
 * Replays purchase records stored in a LegacyDatabase through the shared processPurchase path and
 * returns one IapPurchaseResult per record. Records are loaded once and processed in stored order.
 * A record is deleted from the database only when processing succeeded or reported
 * PRODUCT_NOT_OWNED; any other failure leaves it stored, so a later run sees it again. A null load
 * gives an empty result list.
 */
package com.cynovio.android.iap.google.task;

import android.content.Context;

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
import com.cynovio.android.iap.google.legacy.LegacyDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that reprocesses legacy purchased products.
 */
class LegacyPurchaseReprocessTask extends AbstractPurchaseTask {
    /**
     * Taken from the service at construction so that call() can open the LegacyDatabase.
     */
    @NonNull
    private final Context context;

    LegacyPurchaseReprocessTask(@NonNull GoogleBillingService service, @NonNull String requestId, @Nullable GoogleUser user) {
        super(service, requestId, user);
        context = service.getContext();
    }

    @VisibleForTesting
    LegacyPurchaseReprocessTask(@NonNull GoogleBillingService service, @NonNull String requestId, @Nullable GoogleUser user, @NonNull AuditLogger auditLogger) {
        super(service, requestId, user, auditLogger);
        context = service.getContext();
    }

    @NonNull
    @Override
    @WorkerThread
    public List<IapPurchaseResult> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the legacy purchases reprocessing task.");

        // A new LegacyDatabase is opened on each call. loadPurchases may return null, and the rest
        // of call() treats that like an empty table.
        final LegacyDatabase database = new LegacyDatabase(context);
        final List<LegacyDatabase.PurchaseRecord> noAckPurchases = database.loadPurchases();
        IapLog.d("GoogleIapTask", (noAckPurchases != null ? noAckPurchases.size() : 0) + " legacy purchases exist.");

        final List<IapPurchaseResult> results = new ArrayList<>();
        if (noAckPurchases != null) {
            if (!noAckPurchases.isEmpty()) {
                // The audit event is written once per run and only when at least one record
                // exists, so an empty table leaves no audit entry.
                logEvent("REPROCESS_LEGACY_PURCHASES", "Reprocess legacy purchases(" + noAckPurchases.size() + " purchases).");
            }

            for (final LegacyDatabase.PurchaseRecord record : noAckPurchases) {
                final Purchase p = record.getPurchase();
                IapLog.d("GoogleIapTask", "Legacy purchase: " + p);

                IapPurchaseResult result;
                try {
                    // Legacy records are processed with no transaction. An IapException becomes an
                    // error result instead of ending the loop, so one bad record does not stop the
                    // records after it.
                    result = new IapPurchaseResult(IapResult.newSuccess(), processPurchase(p, null));
                } catch (IapException e) {
                    IapLog.e("GoogleIapTask", "Failed to reprocess legacy purchase: " + e);
                    result = new IapPurchaseResult(e);
                }

                // Deletion rule: with three records where the second fails with a code other than
                // PRODUCT_NOT_OWNED, the first and third are deleted and the second stays stored.
                if (result.isSuccess() || result.getCode() == IapResult.PRODUCT_NOT_OWNED) {
                    final String payload = record.getPayload();
                    IapLog.d("GoogleIapTask", "Delete the legacy purchase(" + payload + ") in the database.");
                    logEvent("REPROCESS_LEGACY_PURCHASES", "Delete the legacy purchase(" + payload + ") in the database.");

                    // Records are deleted by their payload, so the payload serves as the record's
                    // key in the database.
                    database.deletePurchase(payload);
                }

                // Every record adds a result whether or not it was deleted, so the list has as
                // many entries as records were loaded.
                results.add(result);
            }
        }

        IapLog.d("GoogleIapTask", "Legacy purchases reprocessing task finished: " + results);
        return results;
    }
}
