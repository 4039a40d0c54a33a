package com.cynovio.android.iap.google.billing2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;

import java.util.concurrent.CountDownLatch;

/**
 * Hands the result of an asynchronous billing call to a thread that waits for it.
 */
class SyncResult<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private BillingResult result;
    private T value;

    void set(@NonNull BillingResult result, @Nullable T value) {
        // The fields are written before countDown, so the thread returning from await sees them.
        this.result = result;
        this.value = value;
        latch.countDown();
    }

    /**
     * Waits for {@link #set}, then returns its value if the result was a success.
     */
    @Nullable
    T get() throws BillingException, InterruptedException {
        // This waits without a timeout until set has run. A non-OK result throws, and its value is
        // discarded.
        latch.await();
        if (BillingResults.isError(result)) {
            throw new BillingException(result);
        }
        return value;
    }
}
