package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * A class that wraps a response JSON string.
 */
class AppInfoResponse extends MobillResponse {

    /**
     * Constructor.
     *
     * @param jsonText A response JSON string.
     * @throws JSONException Throws {@link JSONException} when this object has a specific problem reading JSON.
     */
    AppInfoResponse(@NonNull String jsonText) throws JSONException {
        super(jsonText);
    }

    /**
     * Return the app info from a response JSON string.
     *
     * @return The app info.
     * @throws JSONException Throw {@link JSONException} when this object has a specific problem reading JSON.
     */
    @NonNull
    AppInfo getAppInfo() throws JSONException {
        // "result" must be a JSON object. If it is missing, null or of another type, JSONException
        // is thrown. The object is passed to AppInfo without copying.
        return new AppInfo(getJSONObject().getJSONObject("result"));
    }
}
