package com.cynovio.android.logger.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogBundle;

/**
 * Persistence for log bundles. A bundle is identified by its UUID, which is what removeLog uses to
 * find it.
 */
public interface LogStorage {
    /**
     * Search the log bundle stored in the log storage and return it.
     * If there is no log data, return null.
     */
    @Nullable
    LogBundle pollLog() throws Exception;

    /**
     * Save log bundle.
     */
    void saveLog(@NonNull final LogBundle logBundle) throws Exception;

    /**
     * Removes log bundle of the specified UUID.
     *
     * @return true when succeed in removing, false otherwise
     */
    boolean removeLog(@NonNull LogBundle logBundle);

    /**
     * Get count of log bundle stored in the storage.
     *
     * @return Count of log bundle.
     */
    int getLogCount();
}
