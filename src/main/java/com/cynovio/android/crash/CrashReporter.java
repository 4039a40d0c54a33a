package com.cynovio.android.crash;

/**
 * Reports the crashes of the process once started.
 */
public interface CrashReporter {
    void start();

    /**
     * @return true while a crash is being reported
     */
    boolean isEnabled();
}
