/*
 * Runs the login step, which consists only of reprocessing every outstanding purchase through the
 * inherited reprocessAllPurchases. Unlike the query tasks, it does not call checkUserId itself,
 * and it returns no value once reprocessing completes.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.AuditLogger;

class LoginTask extends PurchaseListReprocessTask {

    @Override
    @NonNull
    @WorkerThread
    public Object call() throws IapException {
        return runTask();
    }

    LoginTask(@NonNull GoogleBillingService billingService, @Nullable GoogleUser user) {
        super(billingService, "LOGIN", user);
    }

    @VisibleForTesting
    LoginTask(@NonNull GoogleBillingService billingService, @Nullable GoogleUser user, @NonNull AuditLogger auditLogger) {
        super(billingService, "LOGIN", user, auditLogger);
    }

    @NonNull
    @WorkerThread
    public Void runTask() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the login task.");

        reprocessAllPurchases();

        return null;
    }
}
