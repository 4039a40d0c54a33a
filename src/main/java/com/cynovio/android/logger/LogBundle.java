/*
 * Groups log records under one UUID so they can be posted, saved and removed together; the
 * constructor copies the given records into this list, and the UUID never changes.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Log records sent and stored together under one UUID.
 */
public class LogBundle extends ArrayList<LogData> {
    private static final long serialVersionUID = 1L;

    @NonNull
    private final UUID uuid;

    public LogBundle(@NonNull UUID uuid, @NonNull List<LogData> logs) {
        super(logs);
        this.uuid = uuid;
    }

    @NonNull
    public UUID getUuid() {
        return uuid;
    }
}
