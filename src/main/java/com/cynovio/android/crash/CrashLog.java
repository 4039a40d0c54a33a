/*
 * Defines the crash log entry that the crash sender passes to the logger: an ExceptionLog whose
 * level is always FATAL. Callers fill a CrashLog.Builder and call build, which checks the required
 * strings and then calls the protected constructor. That constructor copies every value into an
 * ExceptionLog.Builder, builds an ExceptionLog and hands it to the superclass constructor. Session
 * ID and user fields are optional, while type, message, crash style, symbol method, dump data and
 * transaction ID are required.
 */
package com.cynovio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * Crash 로그.
 */
public class CrashLog extends ExceptionLog {
    /**
     * CrashLog 생성자.
     *
     * @param logType           로그 타입
     * @param message           Crash 메시지
     * @param crashStyle        Crash style (ex. android-java)
     * @param crashSymbolMethod Crash Symbol Method (ex. proguard)
     * @param dumpData          덤프 데이터
     * @param transactionId     트랜젝션 ID
     * @param sessionId         세션 ID
     * @param userFields        사용자 필드
     */
    protected CrashLog(@NonNull String logType,
                       @NonNull String message,
                       @NonNull String crashStyle,
                       @NonNull String crashSymbolMethod,
                       @NonNull String dumpData,
                       @NonNull String transactionId,
                       @Nullable String sessionId,
                       @Nullable Map<String, Object> userFields) {
        // The level is set here and not taken from the builder, so every CrashLog is FATAL no
        // matter who creates it.
        super(new ExceptionLog.Builder()
                .setLogType(logType)
                .setLogLevel(LogLevel.FATAL)
                .setLogMessage(message)
                .setCrashStyle(crashStyle)
                .setCrashSymbolMethod(crashSymbolMethod)
                .setCrashDumpData(dumpData)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build());
    }

    /**
     * Wraps an ExceptionLog that was already built, so none of the Builder's checks run and the
     * level and fields are the ones that log already carries.
     */
    CrashLog(@NonNull ExceptionLog exceptionLog) {
        super(exceptionLog);
    }

    /**
     * A mutable builder. Each setter stores its value and returns the same builder so calls can be
     * chained, and any field that is never set stays null.
     */
    public static final class Builder {
        private @Nullable String logType;
        private @Nullable String logMessage;
        private @Nullable String crashStyle;
        private @Nullable String crashSymbolMethod;
        private @Nullable String crashDumpData;
        private @Nullable String transactionId;
        private @Nullable String sessionId;
        private @Nullable Map<String, Object> userFields;

        public Builder setLogType(@NonNull String type) {
            this.logType = type;
            return this;
        }

        public Builder setLogMessage(@NonNull String message) {
            this.logMessage = message;
            return this;
        }

        public Builder setCrashStyle(@NonNull String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        public Builder setCrashSymbolMethod(@NonNull String crashSymbolMethod) {
            this.crashSymbolMethod = crashSymbolMethod;
            return this;
        }

        public Builder setCrashDumpData(@NonNull String dumpData) {
            this.crashDumpData = dumpData;
            return this;
        }

        public Builder setTransactionId(@NonNull String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /**
         * Session ID and user fields are the only values build leaves unchecked. For example, a
         * sender with no active session passes null here and the log is still built.
         */
        public Builder setSessionId(@Nullable String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setUserFields(@Nullable Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        public CrashLog build() {
            // The six required strings are each checked with their own message before anything is
            // built, and the logType check comes first. Session ID and user fields are not checked
            // here.
            Validate.notNullOrEmpty(logType, "Log type cannot be null or empty.");
            Validate.notNullOrEmpty(logMessage, "Log message cannot be null or empty.");
            Validate.notNullOrEmpty(crashStyle, "Crash style cannot be null or empty.");
            Validate.notNullOrEmpty(crashSymbolMethod, "Crash symbol method cannot be null or empty.");
            Validate.notNullOrEmpty(crashDumpData, "Crash dump data cannot be null or empty.");
            Validate.notNullOrEmpty(transactionId, "Transaction ID cannot be null or empty.");

            // The arguments are positional, and the constructor takes transactionId before
            // sessionId. Both are Strings, so swapping them would still compile and would mix the
            // two values up.
            return new CrashLog(logType, logMessage, crashStyle, crashSymbolMethod, crashDumpData, transactionId, sessionId, userFields);
        }
    }
}
