package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The result of a push task: code 0 is success, any other code a failure.
 */
public class PushResult {
    /**
     * Only 0 is success; any other value, negative included, makes isFailure() true.
     */
    private static final int SUCCESS = 0;

    private final int code;
    private final String message;

    public PushResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The flows pass the exception that failed them; the result keeps its code and message.
     */
    public PushResult(int code, String message, @Nullable Throwable cause) {
        this(code, message);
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

    /**
     * A result built by hand with code 0 also counts as success.
     */
    public boolean isFailure() {
        return code != SUCCESS;
    }
}
