/*
 * Turns a purchases-updated notification into a list of IapPurchaseResult; the notification is a
 * result plus an optional list of purchase infos. A failed result or a null list ends the task
 * with a single error result after an audit error is logged. Otherwise each purchase is run
 * through processPurchase together with its Transaction. Successful purchases that belong to
 * another user are dropped. A failure is kept only when its purchase came with a transaction.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GoogleBillingService.GooglePurchaseInfo;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that updates the purchase products.
 */
class UpdatePurchasesTask extends AbstractPurchaseTask {
    /**
     * Outcome reported with the update. A failure here ends call() before any purchase is read.
     */
    @NonNull
    private final IapResult result;
    /**
     * May be null even when result succeeds; call() then reports NULL_UPDATE_PURCHASES.
     */
    @Nullable
    private final List<GooglePurchaseInfo> purchases;

    UpdatePurchasesTask(@NonNull GoogleBillingService service,
                        @Nullable GoogleUser user,
                        @NonNull IapResult result,
                        @Nullable List<GooglePurchaseInfo> purchases) {
        super(service, "UPDATE_PURCHASES", user);
        this.result = result;
        this.purchases = purchases;
    }

    @VisibleForTesting
    UpdatePurchasesTask(@NonNull GoogleBillingService service,
                        @Nullable GoogleUser user,
                        @NonNull AuditLogger auditLogger,
                        @NonNull IapResult result,
                        @Nullable List<GooglePurchaseInfo> purchases) {
        super(service, "UPDATE_PURCHASES", user, auditLogger);
        this.result = result;
        this.purchases = purchases;
    }

    @NonNull
    @Override
    @WorkerThread
    public List<IapPurchaseResult> call() throws IapException {
        // Handles the updated purchases, and also the error reported with the update.
        String logMessage = "Execute the purchases updating task.\n" +
                "resultCode: " + result.getCode() + "\n" +
                "resultMessage: " + result.getMessage() + "\n" +
                "updatedPurchases: " + purchases;
        IapLog.d("GoogleIapTask", logMessage);

        // The summary counts a null list as 0 purchases and is reused for the audit entry on every
        // path.
        logMessage = "Update purchase(code: " + result.getCode() +
                ", message: " + result.getMessage() + ", " +
                (purchases != null ? purchases.size() : 0) + " purchases).";

        final List<IapPurchaseResult> results = new ArrayList<>();
        // Checked before the null-list case, so a failed update with a null list reports the
        // update's own error.
        if (result.isFailure()) {
            logError("UPDATE_PURCHASES", logMessage, IapExceptions.newException(result));

            results.add(new IapPurchaseResult(result));
            return results;
        }
        if (purchases == null) {
            final IapException exception = IapExceptions.NULL_UPDATE_PURCHASES;

            logError("UPDATE_PURCHASES", logMessage, exception);

            results.add(new IapPurchaseResult(exception));
            return results;
        }

        logEvent("UPDATE_PURCHASES", logMessage);

        // Example: take three infos. The first succeeds for the current user, the second succeeds
        // for another user, and the third fails without a transaction. The task returns one
        // result. If the third had carried a transaction, it would add an error result.
        for (final GooglePurchaseInfo region : purchases) {
            IapLog.d("GoogleIapTask", "Updated purchase: " + region);

            final Purchase purchase = region.getPurchase();
            final Transaction transaction = region.getTransaction();

            // Shadows the result field; inside the loop, result means this per-purchase value.
            IapPurchaseResult result;
            try {
                final IapPurchase iapPurchase = processPurchase(purchase, transaction);
                // Only a purchase of the current user is added to the results.
                String userId = requireUserId();
                // The user check comes after processPurchase, so another user's purchase is still
                // processed and is only left out of the results.
                if (!iapPurchase.getUserId().equals(userId)) {
                    continue;
                }

                result = new IapPurchaseResult(IapResults.SUCCESS, iapPurchase);
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to purchase: " + e);
                // A failure with no transaction is logged but produces no result.
                if (transaction == null) {
                    continue;
                }
                result = new IapPurchaseResult(e);
            }

            results.add(result);
        }

        IapLog.d("GoogleIapTask", "Purchases updating task finished: " + results);

        return results;
    }
}
