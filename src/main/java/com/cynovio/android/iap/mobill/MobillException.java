package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This class defines an exception that occurs during operations performed in the In-App Purchase SDK.
 */
public class MobillException extends Exception {
    /**
     * Fixed so that serialized forms stay compatible.
     */
    private static final long serialVersionUID = 3909623645210498193L;

    @NonNull
    private final MobillResult mResult;

    /**
     * Creates an {@link MobillException}.
     *
     * @param result The result of the operation.
     */
    public MobillException(@NonNull MobillResult result) {
        // The message is formatted as "code:message"; for example, code 5 with message "bad" gives
        // "5:bad".
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    /**
     * Package-private shortcuts that wrap the code and message in a new MobillResult.
     */
    MobillException(int code, @Nullable String message, @Nullable Throwable throwable) {
        this(new MobillResult(code, message, throwable));
    }

    MobillException(int code, @Nullable String message) {
        this(new MobillResult(code, message, null));
    }

    /**
     * Gets the result of the operation.
     *
     * @return The result of the operation
     * @see MobillResult
     */
    @NonNull
    public MobillResult getResult() {
        return mResult;
    }
}
