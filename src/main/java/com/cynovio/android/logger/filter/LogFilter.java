package com.cynovio.android.logger.filter;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A class used to filter a log.
 */
public abstract class LogFilter {
    /** ACCEPT */
    public static final int ACCEPT = 0x00;
    /** DENY */
    public static final int DENY = 0x01;
    private final String name;
    /**
     * Not consulted here; each subclass checks it in filter, and a disabled filter returns
     * ACCEPT.
     */
    private boolean enabled;

    /**
     * Constructor.
     *
     * @param name name
     * @param enabled enabled filter or not
     */
    public LogFilter(@NonNull String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * Returns the name of this filter.
     *
     * @return the name of this filter
     */
    public @NonNull String getName() {
        return name;
    }

    /**
     * Enables or disables a filter.
     *
     * @param enabled enabled filter or not
     */
    public void setEnabled(boolean enabled) {
        // Can be flipped after construction; the change applies from the next filter call.
        this.enabled = enabled;
    }

    /**
     * Returns enabled filter or not.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Checks whether the given log should be filtered.
     *
     * @param logData a loggerData
     * @return filtering result
     */
    abstract public @FilterAnnotation int filter(@NonNull LogData logData);

    /**
     * The annotation for types of log filters.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterAnnotation {}
}
