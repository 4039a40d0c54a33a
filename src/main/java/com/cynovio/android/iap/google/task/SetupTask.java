/*
 * Starts setup of the billing client from the UI thread and reports completion to the listener
 * given at construction.
 */
package com.cynovio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.AuditLogger;
import com.cynovio.android.util.Validate;

/**
 * A task that sets up the Google Play Billing library in the app.
 */
class SetupTask extends AbstractGoogleIapTask {
    /**
     * Handed to startSetup. The setup outcome reaches the caller through this listener, not
     * through the value call() returns.
     */
    @NonNull
    private final IapService.SetupFinishedListener setupListener;

    SetupTask(@NonNull GoogleBillingService service, @Nullable GoogleUser user, @NonNull IapService.SetupFinishedListener setupListener) {
        super(service, "SETUP", user);
        this.setupListener = setupListener;
    }

    @VisibleForTesting
    SetupTask(@NonNull GoogleBillingService service, @Nullable GoogleUser user, @NonNull AuditLogger auditLogger, @NonNull IapService.SetupFinishedListener setupListener) {
        super(service, "SETUP", user, auditLogger);
        this.setupListener = setupListener;
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        // Must be run on the UI thread.
        Validate.runningOnUiThread();

        // Start setup billing client.
        startSetup(setupListener);

        // call() always returns null, whatever the setup outcome turns out to be.
        return null;
    }
}
