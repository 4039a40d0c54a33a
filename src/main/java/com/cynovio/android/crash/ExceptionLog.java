/*
 * Builds the log entry sent for an exception. The standard log fields go to a LogEntry builder.
 * The crash style, symbol method, dump text, session ID and user fields become data fields of the
 * built entry, and the transaction ID is set on it directly.
 */
package com.cynovio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;

import java.util.Map;

/**
 * The log of an exception: a log entry with the crash style, the symbol method, the dump (Base64), the
 * session ID, a transaction ID and the user fields.
 */
public class ExceptionLog extends LogEntry {
    private static final long serialVersionUID = 1L;

    /**
     * These keys name the crash fields in the entry's data. The user fields share that same data,
     * so a user key equal to one of these names is written first and then set again with the crash
     * value.
     */
    private static final String CRASH_STYLE = "crashStyle";
    private static final String CRASH_SYMBOL_METHOD = "crashSymbolMethod";
    private static final String DUMP_DATA = "dumpData";
    private static final String SESSION_ID = "SessionID";

    /**
     * Protected so that subclasses can build from an existing exception log. The private
     * constructor below only wraps a freshly built LogEntry.
     */
    protected ExceptionLog(@NonNull ExceptionLog log) {
        super(log);
    }

    private ExceptionLog(@NonNull LogEntry entry) {
        super(entry);
    }

    public static class Builder {
        /**
         * Holds the log type, level and message. These reach the entry only through its build()
         * call in this builder's build.
         */
        private final LogEntry.Builder entry = LogEntry.newBuilder();
        private String crashStyle;
        private String crashSymbolMethod;
        private String crashDumpData;
        private String sessionId;
        private String transactionId;
        private Map<String, Object> userFields;

        @NonNull
        public Builder setLogType(@NonNull String logType) {
            entry.setLogType(logType);
            return this;
        }

        @NonNull
        public Builder setLogLevel(@NonNull LogLevel logLevel) {
            entry.setLogLevel(logLevel);
            return this;
        }

        @NonNull
        public Builder setLogMessage(@NonNull String logMessage) {
            entry.setLogMessage(logMessage);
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
        public Builder setCrashDumpData(@NonNull String crashDumpData) {
            this.crashDumpData = crashDumpData;
            return this;
        }

        @NonNull
        public Builder setSessionId(@Nullable String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        @NonNull
        public Builder setTransactionId(@NonNull String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /**
         * The user fields are sent as fields of the log.
         */
        @NonNull
        public Builder setUserFields(@Nullable Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        @NonNull
        public ExceptionLog build() {
            // The order matters. User fields are set first and the crash fields after them, so the
            // four crash keys always hold the builder's values. A crash field never set on the
            // builder is passed to setData as null.
            ExceptionLog log = new ExceptionLog(entry.build());
            if (userFields != null) {
                for (Map.Entry<String, Object> field : userFields.entrySet()) {
                    log.setData(field.getKey(), field.getValue());
                }
            }
            log.setData(CRASH_STYLE, crashStyle);
            log.setData(CRASH_SYMBOL_METHOD, crashSymbolMethod);
            log.setData(DUMP_DATA, crashDumpData);
            log.setData(SESSION_ID, sessionId);
            // The transaction ID goes on the entry itself, not into its data fields.
            log.setTransactionId(transactionId);
            return log;
        }
    }
}
