/*
 * Builds log records: the Builder collects a type, a level and a message, and build puts them into
 * a new field map that the LogData constructor copies and stamps with the creation time. After
 * building, setData adds any other field, and subclasses can set a transaction ID under its own
 * key.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A log record made by a {@link Builder} from a type, a level and a message; more fields may be set on it.
 */
public class LogEntry extends LogData {
    private static final long serialVersionUID = 1L;

    private static final String TRANSACTION_ID = "transactionID";

    private LogEntry(@NonNull Map<String, Object> fields) {
        super(fields);
    }

    protected LogEntry(@NonNull LogEntry entry) {
        super(entry);
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public void setData(@NonNull String key, @Nullable Object value) {
        // A key equal to one of the fixed field names, such as body or logLevel, replaces that
        // field.
        put(key, value);
    }

    /**
     * @return the ID that {@link #setTransactionId} gave this record, or null
     */
    @Nullable
    public String getTransactionId() {
        return (String) getFields().get(TRANSACTION_ID);
    }

    /**
     * Passing null keeps the key with a null value, and getTransactionId then returns null.
     */
    protected void setTransactionId(@Nullable String transactionId) {
        put(TRANSACTION_ID, transactionId);
    }

    public static class Builder {
        private String logType;
        private LogLevel logLevel;
        private String logMessage;

        private Builder() {
        }

        @NonNull
        public Builder setLogType(@NonNull String logType) {
            this.logType = logType;
            return this;
        }

        @NonNull
        public Builder setLogLevel(@NonNull LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        @NonNull
        public Builder setLogMessage(@NonNull String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        @NonNull
        public LogEntry build() {
            Map<String, Object> fields = new HashMap<>();
            fields.put(LOG_TYPE, logType);
            // The level is stored by its enum name, so WARN becomes "WARN", which LogData.getLevel
            // parses back; a builder without a level stores null.
            fields.put(LOG_LEVEL, logLevel != null ? logLevel.name() : null);
            fields.put(BODY, logMessage);
            return new LogEntry(fields);
        }
    }
}
