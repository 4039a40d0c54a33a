package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpRequest;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.logger.ApiVersion;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

/**
 * Asks the log collector's settings API for the logger settings of an app key.
 */
public class SettingsApi {
    /**
     * One host serves every zone, as for the logs themselves (see indicator.LoggerConfig).
     */
    private static final String BASE_URL = "https://api-logncrash.cloud.pridalio.com";
    private static final int TIMEOUT_MS = 5000;

    private SettingsApi() {
    }

    /**
     * GET {@code /{apiVersion}/appkeys/{appKey}/settings}; the answer is {@code {header, result}}.
     *
     * @throws SettingsException if the server can't be reached or does not answer with success
     * @throws JSONException     if the answer is not the expected JSON
     */
    @NonNull
    @WorkerThread
    public static SettingsResponse requestSettings(@NonNull ApiVersion apiVersion, @NonNull ServiceZone zone,
                                                   @NonNull String appKey) throws SettingsException, JSONException {
        HttpResponse response;
        try {
            response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                    .setUrl(BASE_URL + "/" + apiVersion.name().toLowerCase(Locale.US) + "/appkeys/" + appKey + "/settings")
                    .setMethod("GET")
                    .setConnectTimeout(TIMEOUT_MS)
                    .setReadTimeout(TIMEOUT_MS)
                    .build());
        } catch (IOException e) {
            throw new SettingsException("Failed to request the settings.", e);
        }

        // An HTTP failure or a missing body throws before any parsing.
        if (!response.isSuccessful() || response.getBody() == null) {
            throw new SettingsException("The settings request failed with HTTP " + response.getCode() + ".");
        }

        JSONObject json = new JSONObject(response.getBody());
        // A missing header or result throws JSONException, not SettingsException.
        JSONObject header = json.getJSONObject("header");
        // HTTP success is not enough: the header's isSuccessful must also be true, and a missing
        // flag counts as failure.
        if (!header.optBoolean("isSuccessful", false)) {
            // -1 and the empty message stand for fields the header lacks.
            throw new SettingsException("The settings request failed: " + header.optInt("resultCode", -1) + ":"
                    + header.optString("resultMessage", ""));
        }
        return new SettingsResponse(json.getJSONObject("result"));
    }
}
