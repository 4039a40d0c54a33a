package com.cynovio.android.push.analytics.queue;

import androidx.annotation.NonNull;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * URL helpers.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * @return the URL with its non-ASCII characters encoded, or as given when it is not a valid URI
     */
    @NonNull
    public static String toUrlString(@NonNull String url) {
        try {
            // Non-ASCII characters become UTF-8 percent escapes, so "é" becomes "%C3%A9"; ASCII
            // characters stay as they are.
            return new URI(url).toASCIIString();
        } catch (URISyntaxException e) {
            return url;
        }
    }
}
