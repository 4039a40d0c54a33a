package com.cynovio.android.push.analytics.nncka;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.analytics.queue.UrlUtils;

/**
 * Utility class for creating a serving URL.
 */
public class AnalyticsUrl {
    private static final String SCHEME = "https";

    private AnalyticsUrl() {
    }

    static String buildUrl(@NonNull String appKey, @NonNull ServiceZone serviceZone) {
        final String host;
        // Any zone other than ALPHA or BETA uses the default host.
        if (serviceZone == ServiceZone.ALPHA) {
            host = CollectorHost.ALPHA_HOST;
        } else if (serviceZone == ServiceZone.BETA) {
            host = CollectorHost.BETA_HOST;
        } else {
            host = CollectorHost.DEFAULT_HOST;
        }

        // appendPath encodes the app key as a single path segment.
        final String url =
                new Uri.Builder().scheme(SCHEME)
                                 .authority(host)
                                 .appendPath("push")
                                 .appendPath("v2.0")
                                 .appendPath("appkeys")
                                 .appendPath(appKey)
                                 .appendPath("message-delivery-receipts")
                                 .build()
                                 .toString();
        return UrlUtils.toUrlString(url);
    }
}
