/*
 * Describes one request for HttpClient: URL, method, timeouts in milliseconds, and optional
 * headers and body, where null means none.
 */
package com.cynovio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URL;
import java.util.Map;

/**
 * What {@link HttpClient} needs to send one request.
 */
public interface HttpRequest {
    @NonNull
    URL getUrl();

    @NonNull
    String getMethod();

    int getReadTimeout();

    int getConnectTimeout();

    @Nullable
    Map<String, String> getHeaders();

    @Nullable
    String getBody();
}
