/*
 * An immutable set of three consent flags, made only through Builder. newBuilder fixes the
 * notification flag, the two advertisement setters are optional and chainable, and build copies
 * the builder's current values into a new instance, so later builder changes leave built
 * agreements alone.
 */
package com.cynovio.android.push;

import androidx.annotation.NonNull;

/**
 * The user's agreement to receive notifications, advertisements and night-time advertisements.
 */
public class CynoVioPushAgreement {
    private final boolean allowNotifications;
    private final boolean allowAdvertisements;
    private final boolean allowNightAdvertisements;

    private CynoVioPushAgreement(@NonNull Builder builder) {
        this.allowNotifications = builder.allowNotifications;
        this.allowAdvertisements = builder.allowAdvertisements;
        this.allowNightAdvertisements = builder.allowNightAdvertisements;
    }

    public boolean allowNotifications() {
        return allowNotifications;
    }

    public boolean allowAdvertisements() {
        return allowAdvertisements;
    }

    public boolean allowNightAdvertisements() {
        return allowNightAdvertisements;
    }

    /**
     * Notifications allowed, advertisements not.
     */
    @NonNull
    public static CynoVioPushAgreement defaultAgreement() {
        // With neither advertisement setter called, both advertisement flags keep the builder's
        // default of false.
        return newBuilder(true).build();
    }

    @NonNull
    public static Builder newBuilder(boolean allowNotifications) {
        return new Builder(allowNotifications);
    }

    public static class Builder {
        /**
         * Final and set only by the private constructor that newBuilder calls, so the notification
         * choice must be made up front and cannot change on a builder.
         */
        private final boolean allowNotifications;
        /**
         * Left unset, this and the night flag stay false, the Java default for boolean fields.
         */
        private boolean allowAdvertisements;
        private boolean allowNightAdvertisements;

        private Builder(boolean allowNotifications) {
            this.allowNotifications = allowNotifications;
        }

        public Builder setAllowAdvertisements(boolean allowAdvertisements) {
            this.allowAdvertisements = allowAdvertisements;
            return this;
        }

        public Builder setAllowNightAdvertisements(boolean allowNightAdvertisements) {
            this.allowNightAdvertisements = allowNightAdvertisements;
            return this;
        }

        public CynoVioPushAgreement build() {
            return new CynoVioPushAgreement(this);
        }
    }
}
