package com.cynovio.android.logger;

import androidx.annotation.Nullable;

/**
 * Levels of SDK log records, from the least to the most severe. NONE marks a record without a severity
 * (a session log): it ranks above every level, so no level filter drops it.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL,
    NONE;

    /**
     * @return true if this level ranks below the given one
     */
    public boolean isLessPriorityThan(LogLevel level) {
        // Relies on declaration order, so reordering the constants changes every level comparison.
        return compareTo(level) < 0;
    }

    /**
     * Finds the level of the given name, ignoring case.
     *
     * @return the level of that name, or {@code defaultLevel} when the name is null or unknown
     */
    @Nullable
    public static LogLevel toLevel(@Nullable String name, @Nullable LogLevel defaultLevel) {
        if (name != null) {
            for (LogLevel level : values()) {
                // Case is ignored, so "warn" and "WARN" both give WARN.
                if (level.name().equalsIgnoreCase(name)) {
                    return level;
                }
            }
        }
        return defaultLevel;
    }
}
