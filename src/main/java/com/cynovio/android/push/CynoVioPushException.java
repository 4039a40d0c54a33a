package com.cynovio.android.push;

import androidx.annotation.NonNull;

import com.cynovio.android.push.api.PushApiResponse;

/**
 * A failure of a push API call, with its result code.
 *
 * @see com.cynovio.android.push.api.PushErrorCode
 */
public class CynoVioPushException extends Exception {
    /**
     * Not checked against any list of codes; the value the caller or response gives is kept.
     */
    private final int code;

    public CynoVioPushException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CynoVioPushException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    /**
     * Takes the result code, message and cause of a failed server response.
     */
    public CynoVioPushException(@NonNull PushApiResponse response) {
        // The response's message becomes getMessage(), and its cause becomes getCause().
        super(response.getResultMessage(), response.getCause());
        this.code = response.getResultCode();
    }

    public int getCode() {
        return code;
    }
}
