package com.cynovio.android.logger.filter;

import java.util.Arrays;

/**
 * Crash log filter to filter crash logs.
 */
public class CrashLogFilter extends LogTypeFilter {
    private static final String NAME = "CrashLogFilter";

    /**
     * Constructs a {@link CrashLogFilter} using enabled or disabled.
     *
     * @param enabled enabled {@link CrashLogFilter} or not
     */
    public CrashLogFilter(boolean enabled) {
        // When enabled, denies logs whose type is any of these three; every other type is
        // accepted.
        super(NAME, Arrays.asList("CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"), enabled);
    }
}
