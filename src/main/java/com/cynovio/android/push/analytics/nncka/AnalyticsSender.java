/*
 * Sends one event as a JSON POST to the collector URL for the event's service zone. The boolean
 * result tells the dispatcher whether to remove the event: only a non-success HTTP status returns
 * false, which keeps the event for a retry. A missing zone or app key, an IOException, unparsable
 * JSON, or a header with isSuccessful false all return true, so those events are dropped after
 * logging.
 */
package com.cynovio.android.push.analytics.nncka;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpRequest;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.push.util.ToStringUtils;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics event sender.
 */
class AnalyticsSender {
    private static final String TAG = "nncka";

    @NonNull
    private final Context context;
    @NonNull
    private final AnalyticsEvent event;

    AnalyticsSender(@NonNull Context context, @NonNull AnalyticsEvent event) {
        this.context = context;
        this.event = event;
    }

    /**
     * Send event.
     *
     * @return false if the HTTP request was not successful, otherwise true.
     */
    @WorkerThread
    boolean send() {
        // An event without a zone or app key has no address to send to; returning true lets the
        // dispatcher remove it.
        if (event.getServiceZone() == null || event.getAppKey() == null) {
            return true;
        }

        try {
            // valueOf throws IllegalArgumentException for a zone name it does not know. Neither
            // catch block below handles that exception.
            final ServiceZone serviceZone = ServiceZone.valueOf(event.getServiceZone());
            final String url = AnalyticsUrl.buildUrl(event.getAppKey(), serviceZone);
            final String body = event.toRequestBody();

            final HttpResponse response = HttpClient.execute(
                    DefaultHttpRequest.newBuilder()
                                      .addHeader("Content-Type", "application/json")
                                      .setMethod("POST")
                                      .setUrl(url)
                                      .setBody(body)
                                      .build());

            final boolean isSuccessful = response.isSuccessful();
            if (isSuccessful) {
                final String responseBody = response.getBody();
                // The body must be a JSON object with a "header" object that holds resultCode,
                // resultMessage and isSuccessful. If any key is missing, a JSONException goes to
                // the catch below.
                final JSONObject responseHeader = new JSONObject(responseBody).getJSONObject("header");
                int resultCode = responseHeader.getInt("resultCode");
                String resultMessage = responseHeader.getString("resultMessage");
                boolean isHeaderSuccessful = responseHeader.getBoolean("isSuccessful");
                // A failure reported in the header is logged and audited, but the method still
                // returns true, so the event is removed.
                if (!isHeaderSuccessful) {
                    final String errorMessage = String.format(Locale.getDefault(), "Failed to send analytics data because of server error : code[%d] message[%s]", resultCode, resultMessage);
                    traceError(errorMessage, url, body, responseBody);
                    PushLog.e(TAG, errorMessage);
                }
            } else {
                final String errorMessage = String.format(Locale.getDefault(), "Failed to send analytics data because of http error : %s", ToStringUtils.httpErrorMessage(response));
                traceError(errorMessage, url, body, null);
                PushLog.e(TAG, errorMessage);
            }
            // The result depends only on the HTTP status, not on the header's isSuccessful flag.
            return isSuccessful;
        } catch (final IOException e) {
            PushLog.e(TAG, "Failed to send analytics data", e);
            // Network or I/O failures return true, so the event is dropped rather than retried.
            return true;
        } catch (final JSONException e) {
            PushLog.e(TAG, "Failed to parse server response from push analytics", e);
            return true;
        }
    }

    /**
     * Records the error under the "ANALYTICS" category. onResponseBody is null when there was an
     * HTTP error.
     */
    private void traceError(@NonNull String errorMessage, @NonNull String url, @NonNull String body, @Nullable String onResponseBody) {
        PushAuditLogger.traceErrorWithRequest(context, "ANALYTICS", errorMessage, url, body, onResponseBody, null);
    }
}
