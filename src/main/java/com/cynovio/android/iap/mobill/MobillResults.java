package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

/**
 * In-app purchase API results.
 * <p>
 * This class has several success result codes and developer error result codes.
 *
 * @see MobillResultCodes
 */
class MobillResults {

    /**
     * Shared constant results; a MobillResult has no setters, so one instance can be handed to any
     * number of callers.
     */
    static final MobillResult reservationResult = MobillResultBuilder.create()
            .code(MobillResultCodes.RESULT_OK)
            .message("Purchase reservation was successful.")
            .build();

    static final MobillResult productDetailsResult = MobillResultBuilder.create()
            .code(MobillResultCodes.RESULT_OK)
            .message("Product details query was successful.")
            .build();

    static final MobillResult verifyResult = MobillResultBuilder.create()
            .code(MobillResultCodes.RESULT_OK)
            .message("Purchase verification was successful.")
            .build();

    static final MobillResult consumableListResult = MobillResultBuilder.create()
            .code(MobillResultCodes.RESULT_OK)
            .message("Consumable purchases query was successful.")
            .build();

    static final MobillResult activatedListResult = MobillResultBuilder.create()
            .code(MobillResultCodes.RESULT_OK)
            .message("Activated purchases query was successful.")
            .build();

    static final MobillResult consumeResult = MobillResultBuilder.create()
            .code(MobillResultCodes.RESULT_OK)
            .message("Purchase consumption was successful.")
            .build();

    static final MobillResult changeStatusResult = MobillResultBuilder.create()
            .code(MobillResultCodes.RESULT_OK)
            .message("Purchase status change was successful.")
            .build();

    static final MobillResult statusResult = MobillResultBuilder.create()
            .code(MobillResultCodes.RESULT_OK)
            .message("Purchase status query was successful.")
            .build();

    static final MobillResult restoreResult = MobillResultBuilder.create()
            .code(MobillResultCodes.RESULT_OK)
            .message("Reservation restore was successful.")
            .build();

    /**
     * A failure result: INACTIVATED_APP is not RESULT_OK.
     */
    static final MobillResult appDisabledResult = MobillResultBuilder.create()
            .code(MobillResultCodes.INACTIVATED_APP)
            .message("This app is disabled.")
            .build();

    /**
     * A failure result, reported as a developer error.
     */
    static final MobillResult invalidPackageResult = MobillResultBuilder.create()
            .code(MobillResultCodes.DEVELOPER_ERROR)
            .message("The package name is invalid.")
            .build();

    static final MobillResult subscriptionsResult = MobillResultBuilder.create()
            .code(MobillResultCodes.RESULT_OK)
            .message("Subscriptions status query was successful.")
            .build();

    static final MobillResult unknownErrorResult = MobillResultBuilder.create()
            .code(MobillResultCodes.UNKNOWN)
            .message("Unknown error.")
            .build();

    /**
     * Returns the {@link MobillResult} object with an error inside the SDK, such as a response it cannot
     * parse.
     */
    static MobillResult newInternalError(@Nullable String message, @Nullable Throwable cause) {
        return MobillResultBuilder.create()
                .code(MobillResultCodes.UNKNOWN)
                .message(message)
                .cause(cause)
                .build();
    }

    /**
     * Returns the {@link MobillResult} object with the developer error.
     *
     * @param message The error message. With this message, you can analyze the actual cause.
     * @param cause   The error exception.
     * @return The {@link MobillResult} object with the developer error.
     */
    static MobillResult newDeveloperError(@Nullable String message, @Nullable Throwable cause) {
        // Creates a new result on each call, because the message and cause vary.
        return MobillResultBuilder.create()
                .code(MobillResultCodes.DEVELOPER_ERROR)
                .message(message)
                .cause(cause)
                .build();
    }

    /**
     * Returns the {@link MobillResult} object with the network error.
     *
     * @param message The error message.
     * @param cause   The error exception.
     * @return The {@link MobillResult} object with the network error.
     */
    static MobillResult networkError(@Nullable String message, @Nullable Throwable cause) {
        return MobillResultBuilder.create()
                .code(MobillResultCodes.NETWORK_ERROR)
                .message(message)
                .cause(cause)
                .build();
    }

    /**
     * Builds a {@link MobillResult} object.
     */
    private static class MobillResultBuilder {
        /**
         * The code defaults to 0, which is RESULT_OK, so a build that never sets the code yields a
         * success.
         */
        private int code;
        @Nullable
        private String message;
        @Nullable
        private Throwable cause;

        /**
         * Creates a {@link MobillResultBuilder} object.
         *
         * @return The {@link MobillResultBuilder} object.
         */
        private static MobillResultBuilder create() {
            return new MobillResultBuilder();
        }

        /**
         * Sets the result code.
         *
         * @param code The result code.
         * @return The {@link MobillResultBuilder} object.
         */
        private MobillResultBuilder code(int code) {
            this.code = code;
            return this;
        }

        /**
         * Sets the result message.
         *
         * @param message The result message.
         * @return The {@link MobillResultBuilder} object.
         */
        private MobillResultBuilder message(@Nullable String message) {
            this.message = message;
            return this;
        }

        /**
         * Sets the result error.
         *
         * @param cause The result error.
         * @return The {@link MobillResultBuilder} object.
         */
        private MobillResultBuilder cause(@Nullable Throwable cause) {
            this.cause = cause;
            return this;
        }

        /**
         * Returns a {@link MobillResult} object.
         *
         * @return The {@link MobillResult} object.
         */
        private MobillResult build() {
            return new MobillResult(code, message, cause);
        }
    }
}
