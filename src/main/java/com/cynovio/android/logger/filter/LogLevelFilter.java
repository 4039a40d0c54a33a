package com.cynovio.android.logger.filter;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

/**
 * This class is used to filter a specific log level into logs to be logged.
 */
public class LogLevelFilter extends LogFilter {
    private static final String NAME = "LogLevelFilter";
    /**
     * Differs from the WARN default used by the settings classes.
     */
    private static final LogLevel DEFAULT_LEVEL = LogLevel.DEBUG;
    private @NonNull LogLevel level;

    /**
     * Constructor
     *
     * @param name name
     * @param level level
     * @param enabled enabled filter or not
     */
    LogLevelFilter(@NonNull String name, @NonNull LogLevel level, boolean enabled) {
        super(name, enabled);
        this.level = level;
    }

    /**
     * Constructor
     *
     * @param level level
     * @param enabled enabled filter or not
     */
    LogLevelFilter(@NonNull LogLevel level, boolean enabled) {
        this(NAME, level, enabled);
    }

    /**
     * Constructor
     *
     * @param enabled enabled filter or not
     */
    public LogLevelFilter(boolean enabled) {
        this(NAME, DEFAULT_LEVEL, enabled);
    }

    /**
     * Sets the log level of this filter.
     *
     * @param level log level
     */
    public void setLevel(@NonNull LogLevel level) {
        // Takes effect on the next filter call; the filter keeps no per-log state.
        this.level = level;
    }

    /**
     * Returns log levels
     */
    @NonNull
    LogLevel getLevel() {
        return level;
    }

    /**
     * {@inheritDoc}
     *
     * @param logData a loggerData
     * @return filtering result
     */
    @Override
    public @FilterAnnotation int filter(@NonNull LogData logData) {
        LogLevel logLevel = logData.getLevel();
        // A log without a level, or a disabled filter, always passes.
        if (logLevel != null && isEnabled()) {
            // Denied only when LogLevel ranks the log below the configured level.
            return logLevel.isLessPriorityThan(level) ? DENY : ACCEPT;
        }

        return ACCEPT;
    }
}
