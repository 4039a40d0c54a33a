package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * In-app purchase API result.
 */
@SuppressWarnings("WeakerAccess")
public class MobillResult {
    /**
     * Any value other than RESULT_OK, including codes not listed in MobillResultCodes, counts as a
     * failure.
     */
    private final int code;
    @Nullable
    private final String message;
    @Nullable
    private final Throwable cause;

    /**
     * Create an object of the {@link MobillResult} with the result code and message.
     *
     * @param code    The result code.
     * @param message The result message.
     */
    MobillResult(int code, @Nullable String message) {
        this(code, message, null);
    }

    /**
     * Create an object of the {@link MobillResult} with the result code, message, and exception.
     *
     * @param code    The result code.
     * @param message The result message.
     * @param cause   The result exception.
     */
    MobillResult(int code, @Nullable String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * Returns whether the result was successful.
     *
     * @return Whether the result was successful.
     */
    public boolean isSuccess() {
        // Success depends only on the code; a message or cause does not change it.
        return code == MobillResultCodes.RESULT_OK;
    }

    /**
     * Returns whether the result failed.
     *
     * @return Whether the result failed.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Returns the result code.
     * <p>
     * The result code is {@link MobillResultCodes#RESULT_OK} or an error code.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the result message.
     *
     * @return The result message or null when the available message is not available.
     */
    @Nullable
    public String getMessage() {
        return message;
    }

    /**
     * Returns the result exception.
     *
     * @return The result exception or null if it does not exist.
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    @NonNull
    @Override
    public String toString() {
        // A null message or cause prints as "null".
        return "code: " + code + ", message: " + message + ", cause: " + cause;
    }
}
