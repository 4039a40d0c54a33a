package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 인앱결제 요청 시 발생된 오류를 나타내는 예외 클래스이다.
 */
public class IapException extends Exception {
    /**
     * Fixed serialVersionUID; changing it breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = -5986015274432632336L;
    private final IapResult mResult;

    /**
     * Instantiates a new Iap exception.
     *
     * @param result the result
     */
    public IapException(@NonNull IapResult result) {
        // The message takes the form "code:message", e.g. code 3 with message "Timeout" gives
        // "3:Timeout"; the result's cause becomes the exception cause.
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    /**
     * Instantiates a new Iap exception.
     *
     * @param code    the code
     * @param message the message
     * @param cause   the cause
     */
    public IapException(int code, @NonNull String message, @Nullable Throwable cause) {
        this(new IapResult(code, message, cause));
    }

    /**
     * Instantiates a new Iap exception.
     *
     * @param code    the code
     * @param message the message
     */
    public IapException(int code, @NonNull String message) {
        // Builds a result with no cause, so getCause() returns null.
        this(new IapResult(code, message, null));
    }

    /**
     * Gets result of exception for iap command.
     *
     * @return the result
     */
    @NonNull
    public IapResult getResult() {
        return mResult;
    }
}
