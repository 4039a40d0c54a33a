/*
 * Installs itself as the process-wide default uncaught exception handler, hands each throwable to
 * one listener and then chains to the handler that was installed before it. An AtomicBoolean marks
 * an exception as in progress. A throwable that arrives during that time is only logged, and
 * neither the listener nor the previous handler sees it.
 */
package com.cynovio.android.crash;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;

import java.util.concurrent.atomic.AtomicBoolean;

class UncaughtExceptionInterceptor implements ExceptionInterceptor, Thread.UncaughtExceptionHandler {
    private static final String TAG = "UncaughtExceptionHandler";

    @NonNull
    private final AtomicBoolean handling = new AtomicBoolean(false);

    @Nullable
    private Thread.UncaughtExceptionHandler defaultHandler;
    @Nullable
    private Listener listener;

    @Override
    public void register(@NonNull Listener listener) {
        // The earlier handler is saved before it is replaced so it can still run after the
        // listener.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.listener = listener;

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public boolean isHandling() {
        return handling.get();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CynoVioLog.d(TAG, "uncaughtException: {" + "\n"
                + "Thread: " + thread + "\n"
                + "Throwable: " + throwable + "\n"
                + "StackTrace: " + Log.getStackTraceString(throwable) + "\n"
                + "}");

        // getAndSet both tests and claims the flag atomically, so only one caller gets past this
        // line at a time.
        if (handling.getAndSet(true)) {
            return;
        }

        // An Exception from the listener is logged here, and the finally block still chains to the
        // previous handler and clears the flag.
        try {
            if (listener != null) {
                listener.onException(throwable);
            }
        } catch (Exception e) {
            CynoVioLog.e(TAG, "An error occurred in the uncaught exception handler.", e);
        } finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }

            handling.set(false);
        }
    }
}
