package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class defines the response body of the in-app purchase server.
 */
class MobillResponse {
    private static final String headerKey = "header";
    private static final String resultKey = "result";
    private static final String traceErrorKey = "traceError";

    private static final String resultCodeKey = "resultCode";
    private static final String resultMessageKey = "resultMessage";
    private static final String codeKey = "code";
    private static final String messageKey = "message";
    private static final String isSuccessfulKey = "isSuccessful";

    @NonNull
    private final String rawJson;
    @NonNull
    private final JSONObject json;

    //------------------------------------------------------------------------------------------------------------------
    // Header
    //------------------------------------------------------------------------------------------------------------------

    @NonNull
    private final JSONObject header;

    /**
     * A body without a "header" object throws JSONException, so every constructed response has a
     * header.
     */
    MobillResponse(@NonNull String rawJson) throws JSONException {
        this.rawJson = rawJson;
        json = new JSONObject(this.rawJson);
        header = json.getJSONObject(headerKey);

        // A missing or non-object "result" leaves traceError null, and hasTraceError() then
        // reports false.
        JSONObject result = json.optJSONObject(resultKey);
        if (result != null) {
            traceError = result.optJSONObject(traceErrorKey);
        }
    }

    /**
     * Returns the result code.
     * <p>
     * The result code is {@link MobillResultCodes#RESULT_OK}, an error code, or
     * {@link MobillResultCodes#DEVELOPER_ERROR} when no result code is available.
     */
    int getCode() {
        // A missing, null or non-integer result code counts as DEVELOPER_ERROR, never as success.
        return !header.isNull(resultCodeKey) ? header.optInt(resultCodeKey, MobillResultCodes.DEVELOPER_ERROR) : MobillResultCodes.DEVELOPER_ERROR;
    }

    /**
     * Returns the result message.
     * <p>
     * The message can describe the result and therefore can be meaningful.
     *
     * @return The result message or null when not message is available.
     */
    @Nullable
    String getMessage() {
        return !header.isNull(resultMessageKey) ? header.optString(resultMessageKey, null) : null;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Result.traceError
    //------------------------------------------------------------------------------------------------------------------

    @Nullable
    private JSONObject traceError;

    /**
     * Returns whether the payment channel result has a trace error.
     * <p>
     * You can check the information of the payment channel that processed the payment based on the trace error.
     *
     * @return Whether the payment channel result has a trace error.
     */
    boolean hasTraceError() {
        return traceError != null;
    }

    /**
     * Returns the result code of the payment channel.
     * <p>
     * Refer to the documentation for the payment channel for more information about the error codes.
     *
     * @return The result code of the payment channel.
     */
    int getTraceErrorCode() {
        if (traceError != null) {
            // If a trace error exists but has no usable code, -1 is returned, which is kept apart
            // from the 0 used when there is no trace error.
            return !traceError.isNull(codeKey) ? traceError.optInt(codeKey, -1) : -1;
        }

        // trace error가 없다면 0으로 처리한다.
        return 0;
    }

    /**
     * Returns the result message of the payment channel.
     *
     * @return The result message of the payment channel or null when not message is available.
     */
    @Nullable
    String getTraceErrorMessage() {
        // Null when there is no trace error or its message is missing or JSON null.
        return traceError != null && !traceError.isNull(messageKey) ? traceError.optString(messageKey, null) : null;
    }

    /**
     * Returns whether the request is successful.
     *
     * @return Whether the request is successful.
     */
    boolean isSuccessful() {
        // Success needs both result code 0 and a true "isSuccessful"; a missing flag counts as
        // false.
        return getCode() == MobillResultCodes.RESULT_OK && header.optBoolean(isSuccessfulKey);
    }

    /**
     * Returns whether the request is failed.
     *
     * @return Whether the request is failed.
     */
    boolean isFailure() {
        return !isSuccessful();
    }

    /**
     * Returns the JSON-format object.
     *
     * @return The JSON-format object.
     */
    @NonNull
    public JSONObject getJSONObject() {
        return json;
    }

    /**
     * Returns this {@link MobillResponse} object as a formatted {@code String} in the JSON format.
     *
     * @param indentSpaces The number of spaces to indent for each level of nesting.
     * @return The formatted {@code String} in the JSON format or null when a problem is encountered.
     */
    @Nullable
    public String toJsonString(int indentSpaces) {
        try {
            return json.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the body exactly as received, not the reparsed JSON.
        return rawJson;
    }
}
