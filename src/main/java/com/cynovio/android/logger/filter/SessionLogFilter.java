package com.cynovio.android.logger.filter;

/**
 * Session log filter to filter session logs.
 */
public class SessionLogFilter extends LogTypeFilter {
    private static final String NAME = "SessionLogFilter";

    /**
     * Constructs a {@link SessionLogFilter} using enabled or disabled.
     *
     * @param enabled enabled {@link SessionLogFilter} or not
     */
    public SessionLogFilter(boolean enabled) {
        // When enabled, denies only logs whose type is exactly SESSION; others pass.
        super(NAME, "SESSION", enabled);
    }
}
