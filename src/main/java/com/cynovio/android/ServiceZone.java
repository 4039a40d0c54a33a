package com.cynovio.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The zone of the servers the SDK talks to.
 */
public enum ServiceZone {
    ALPHA,
    BETA,
    REAL;

    /**
     * Finds the zone of the given name, ignoring case.
     *
     * @param name         zone name
     * @param defaultValue zone returned when the name is null or unknown
     * @return the zone of that name, or {@code defaultValue}
     */
    public static ServiceZone toServiceZone(@Nullable String name, @NonNull ServiceZone defaultValue) {
        if (name != null) {
            for (ServiceZone zone : values()) {
                // Case is ignored, so "real", "Real" and "REAL" all give REAL.
                if (zone.name().equalsIgnoreCase(name)) {
                    return zone;
                }
            }
        }
        // Null and unknown names both fall back to the caller's default.
        return defaultValue;
    }
}
