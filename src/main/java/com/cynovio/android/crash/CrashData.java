/*
 * Carries one crash's message, crash style, symbol method and raw dump bytes as an immutable
 * value. It is assembled through its Builder and handed to a crash log sender.
 */
package com.cynovio.android.crash;

import androidx.annotation.NonNull;

/**
 * What is known of one crash: the message, how it was caught and symbolicated, and the dump.
 */
public class CrashData {
    @NonNull
    private final String message;
    @NonNull
    private final String crashStyle;
    @NonNull
    private final String crashSymbolMethod;
    @NonNull
    private final byte[] dumpData;

    /**
     * Copies the builder's fields as they are. build does not check that every setter was called,
     * so a field left unset stays null despite the NonNull annotations.
     */
    private CrashData(@NonNull Builder builder) {
        this.message = builder.message;
        this.crashStyle = builder.crashStyle;
        this.crashSymbolMethod = builder.crashSymbolMethod;
        this.dumpData = builder.dumpData;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    public String getCrashStyle() {
        return crashStyle;
    }

    @NonNull
    public String getCrashSymbolMethod() {
        return crashSymbolMethod;
    }

    /**
     * Returns the same array given to setDumpData, not a copy. A change to that array by either
     * side shows through here.
     */
    @NonNull
    public byte[] getDumpData() {
        return dumpData;
    }

    /**
     * Setters return the builder so calls chain. Each build makes a separate CrashData from the
     * current values, so one builder can produce several of them.
     */
    public static class Builder {
        private String message;
        private String crashStyle;
        private String crashSymbolMethod;
        private byte[] dumpData;

        private Builder() {
        }

        @NonNull
        public Builder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        @NonNull
        public Builder setCrashStyle(@NonNull String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        @NonNull
        public Builder setCrashSymbolMethod(@NonNull String crashSymbolMethod) {
            this.crashSymbolMethod = crashSymbolMethod;
            return this;
        }

        @NonNull
        public Builder setDumpData(@NonNull byte[] dumpData) {
            this.dumpData = dumpData;
            return this;
        }

        /**
         * Call this only after all four setters. Later setter calls do not affect a CrashData
         * already built.
         */
        @NonNull
        public CrashData build() {
            return new CrashData(this);
        }
    }
}
