package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The result of a push task: code 0 is success, any other code a failure.
 */
public class PushResult {
    private static final int SUCCESS = 0;

    private final int code;
    private final String message;
    @Nullable
    private final Throwable cause;

    public PushResult(int code, String message) {
        this(code, message, null);
    }

    public PushResult(int code, String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    @NonNull
    public static PushResult newSuccess() {
        return new PushResult(SUCCESS, "Success");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    public boolean isFailure() {
        return code != SUCCESS;
    }
}
