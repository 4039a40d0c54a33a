/*
 * Queries the user's subscription statuses from the server and returns them. The subscribed flag
 * chosen at construction is passed through unchanged to querySubscriptionsStatus. The user id must
 * pass checkUserId before the query runs. An audit event is written only when the list is
 * non-empty, while an empty list is still returned to the caller.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.iap.google.audit.AuditContext;

import java.util.List;

class SubscriptionsStatusQueryTask extends AbstractGoogleIapTask {

    /**
     * Fixed for the life of the task, so one instance always sends the same flag on every run.
     */
    private final boolean subscribed;

    @Override
    @NonNull
    @WorkerThread
    public Object call() throws IapException {
        return runTask();
    }

    SubscriptionsStatusQueryTask(@NonNull GoogleBillingService billingService,
                                 @Nullable GoogleUser user,
                                 boolean subscribed) {
        super(billingService, "QUERY_SUBSCRIPTIONS_STATUS", user);
        this.subscribed = subscribed;
    }

    @VisibleForTesting
    SubscriptionsStatusQueryTask(@NonNull GoogleBillingService billingService,
                                 @Nullable GoogleUser user,
                                 @NonNull AuditLogger auditLogger,
                                 boolean subscribed) {
        super(billingService, "QUERY_SUBSCRIPTIONS_STATUS", user, auditLogger);
        this.subscribed = subscribed;
    }

    @NonNull
    @WorkerThread
    public List<IapSubscriptionStatus> runTask() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the subscriptions status query task.");

        // A failed user check throws before any status query is sent.
        checkUserId();

        List<IapSubscriptionStatus> subscriptionStatusList = querySubscriptionsStatus(subscribed);

        IapLog.d("GoogleIapTask", "Subscriptions status query was successful: " + subscriptionStatusList);

        if (!subscriptionStatusList.isEmpty()) {
            AuditContext eventLog = AuditContext.builder().setSubscriptionStatuses(subscriptionStatusList).build();
            logEvent("QUERY_SUBSCRIPTIONS_STATUS",
                    "Subscriptions status query was successful(" + subscriptionStatusList.size() + " purchases).", eventLog);
        }

        return subscriptionStatusList;
    }
}
