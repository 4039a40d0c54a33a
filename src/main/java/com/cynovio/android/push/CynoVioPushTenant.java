/*
 * An immutable tenant made by its Builder: the constructor takes the required ID, setUserId
 * optionally adds a user ID, and build copies both into a new instance.
 */
package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A tenant: its ID is added to the token, and its user ID replaces the instance's.
 */
public class CynoVioPushTenant {
    private final String id;
    @Nullable
    private final String userId;

    private CynoVioPushTenant(@NonNull Builder builder) {
        this.id = builder.id;
        this.userId = builder.userId;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private final String id;
        @Nullable
        private String userId;

        public Builder(@NonNull String id) {
            this.id = id;
        }

        /**
         * Null is accepted here, and it is also the value when setUserId is never called.
         */
        public Builder setUserId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        public CynoVioPushTenant build() {
            return new CynoVioPushTenant(this);
        }
    }
}
