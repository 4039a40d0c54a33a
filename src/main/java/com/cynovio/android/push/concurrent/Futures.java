/*
 * A helper for making futures that are already complete.
 */
package com.cynovio.android.push.concurrent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Future helpers.
 */
public final class Futures {
    private Futures() {
    }

    /**
     * @return a Future already completed with the value
     */
    @NonNull
    public static <T> Future<T> immediate(@Nullable final T value) {
        FutureTask<T> future = new FutureTask<>(new Callable<T>() {
            @Override
            public T call() {
                return value;
            }
        });
        // Running the task on the calling thread completes it at once, so isDone is true on return
        // and get returns the value without blocking.
        future.run();
        return future;
    }
}
