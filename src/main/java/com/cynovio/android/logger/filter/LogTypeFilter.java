package com.cynovio.android.logger.filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class is used to filter a particular log type into logs to be logged.
 */
public class LogTypeFilter extends LogFilter {
    private static final String NAME = "LogTypeFilter";
    /**
     * A copy-on-write set: duplicate types collapse into one, and filter iterates a snapshot, so
     * types can change while another thread filters.
     */
    private final @NonNull Set<String> types = new CopyOnWriteArraySet<>();

    /**
     * Constructor
     *
     * @param name name
     * @param type type
     * @param enabled enabled or disabled
     */
    LogTypeFilter(@NonNull String name, @Nullable String type, boolean enabled) {
        // A null type becomes an empty set, which accepts every log.
        this(name, type != null ? Collections.singletonList(type) : null, enabled);
    }

    /**
     * Constructor
     *
     * @param name name
     * @param types types
     * @param enabled enabled or disabled
     */
    public LogTypeFilter(@NonNull String name, @Nullable List<String> types, boolean enabled) {
        super(name, enabled);

        if (types != null) {
            this.types.addAll(types);
        }
    }

    /**
     * Constructor
     *
     * @param type type
     * @param enabled enabled or disabled
     */
    LogTypeFilter(@NonNull String type, boolean enabled) {
        this(NAME, type, enabled);
    }

    /**
     * Constructor
     *
     * @param types types
     * @param enabled enabled or disabled
     */
    LogTypeFilter(@NonNull List<String> types, boolean enabled) {
        this(NAME, types, enabled);
    }

    /**
     * Constructs a {@link LogTypeFilter} using enabled or disabled.
     *
     * @param enabled enabled {@link LogTypeFilter} or not
     */
    public LogTypeFilter(boolean enabled) {
        this(NAME, (String)null, enabled);
    }

    /**
     * Returns types
     */
    @Nullable List<String> getTypes() {
        if (types.isEmpty()) {
            // An empty set is reported as null, never as an empty list.
            return null;
        }

        // Returns a copy; changing it does not touch the filter.
        return new ArrayList<>(types);
    }

    /**
     * Sets the log type of this filter.
     *
     * @param type log type
     */
    private void setSingleType(@Nullable String type) {
        setTypes(type != null ? Collections.singletonList(type) : null);
    }

    /**
     * Sets the log types of this filter.
     *
     * @param types log types
     */
    public void setTypes(@Nullable List<String> types) {
        // Replaces rather than merges: old types are dropped first, and a null list leaves the
        // filter with no types.
        if (!this.types.isEmpty()) {
            this.types.clear();
        }

        if (types != null) {
            this.types.addAll(types);
        }
    }

    /**
     * Adds a log type to this filter.
     *
     * @param type log type
     */
    void addType(@NonNull String type) {
        types.add(type);
    }

    /**
     * Adds a log types to this log type filter.
     *
     * @param types log types
     */
    void addTypes(@NonNull List<String> types) {
        this.types.addAll(types);
    }

    /**
     * Removes a log type to this log type filter.
     *
     * @param type log type
     */
    void removeType(@NonNull String type) {
        types.remove(type);
    }

    /**
     * {@inheritDoc}
     *
     * @param logData a loggerData
     * @return filtering result
     */
    @Override
    public @FilterAnnotation int filter(@NonNull LogData logData) {
        if (!isEnabled()) {
            return ACCEPT;
        }

        for (String type : types) {
            // Comparing from the stored type lets a log with a null type fall through and be
            // accepted.
            if (type.equals(logData.getType())) {
                return DENY;
            }
        }

        return ACCEPT;
    }
}
