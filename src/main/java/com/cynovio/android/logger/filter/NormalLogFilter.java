package com.cynovio.android.logger.filter;

/**
 * Normal log filter to filter normal logs.
 */
public class NormalLogFilter extends LogTypeFilter {
    private static final String NAME = "NormalLogFilter";

    /**
     * Constructs a {@link NormalLogFilter} using enabled or disabled.
     *
     * @param enabled enabled {@link NormalLogFilter} or not
     */
    public NormalLogFilter(boolean enabled) {
        // When enabled, denies only logs whose type is exactly NORMAL.
        super(NAME, "NORMAL", enabled);
    }
}
