/*
 * Holds one cached thread pool, created when the class loads, and gives the same instance to every
 * caller; threads are made on demand and idle ones are reused.
 */
package com.cynovio.android.push.concurrent;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push SDK's shared pool for background work.
 */
public final class DefaultExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private DefaultExecutor() {
    }

    @NonNull
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
