/*
 * Builds MobillException instances from the matching MobillResults values. It offers two shared
 * prebuilt exceptions and factories for developer and internal errors.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

class MobillExceptions {
    /**
     * Created once when the class loads, so every throw of these shares that stack trace.
     */
    static final MobillException appDisabledException = new MobillException(MobillResults.appDisabledResult);
    static final MobillException unknownErrorException = new MobillException(MobillResults.unknownErrorResult);

    static MobillException newDeveloperError(@Nullable String message, @Nullable Throwable throwable) {
        return new MobillException(MobillResults.newDeveloperError(message, throwable));
    }

    static MobillException newInternalError(@Nullable String message, @Nullable Throwable throwable) {
        return new MobillException(MobillResults.newInternalError(message, throwable));
    }
}
