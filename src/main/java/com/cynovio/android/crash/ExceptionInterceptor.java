package com.cynovio.android.crash;

import androidx.annotation.NonNull;

/**
 * Catches the exceptions that would end the process and tells its listener.
 */
public interface ExceptionInterceptor {
    void register(@NonNull Listener listener);

    /**
     * @return true while an exception is being handled
     */
    boolean isHandling();

    interface Listener {
        /**
         * Receives the throwable that would have ended the process.
         */
        void onException(@NonNull Throwable throwable);
    }
}
