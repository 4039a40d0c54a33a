/*
 * Defines a log entry that records a session ID under the data key "SessionID". The type and
 * message are always "SESSION" and the level is NONE. It can only be created through Builder.
 */
package com.cynovio.android.crash.nncca;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.Validate;

/**
 * 세션 로그.
 */
public class SessionLog extends LogEntry {
    /**
     * SessionLog 생성자.
     *
     * @param builder SessionLog 빌더.
     */
    private SessionLog(@NonNull Builder builder) {
        super(newBuilder()
                .setLogType("SESSION")
                .setLogLevel(LogLevel.NONE)
                .setLogMessage("SESSION")
                .build());

        // The ID is stored as a data field after the superclass has built the fixed entry.
        setData("SessionID", builder.sessionId);
    }

    public static final class Builder {
        private String sessionId;

        public Builder() {
        }

        public Builder setSessionId(@NonNull String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public SessionLog build() {
            // The ID is checked with notNull here, not with the notNullOrEmpty check that
            // CrashLog's builder uses.
            Validate.notNull(sessionId, "Session id cannot be null.");

            return new SessionLog(this);
        }
    }
}
