package com.cynovio.android.push.concurrent;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one at a time, in order, on a thread of the given name. The thread ends after a few
 * idle seconds.
 */
public class NamedExecutor {
    private static final long KEEP_ALIVE_SECONDS = 5;

    @NonNull
    private final Executor executor;

    public NamedExecutor(@NonNull final String name) {
        // No core threads, at most one, and an unbounded queue. One thread starts when none runs,
        // and other tasks wait in order. After five idle seconds the thread ends, and the next
        // task starts a new one with the same name.
        executor = new ThreadPoolExecutor(0, 1, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                return new Thread(runnable, name);
            }
        });
    }

    @NonNull
    public Executor getExecutor() {
        return executor;
    }
}
