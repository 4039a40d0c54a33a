package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Information that can be set in the In-App Purchase SDK.
 *
 * @see MobillClient
 */
public class MobillConfig {
    /**
     * Static and shared by every client in the process; null means no forced URL is set.
     */
    @Nullable
    private static URL forcedUrl;

    /**
     * Sets the URL forcibly.<br>
     * You can use a URL other than the URL corresponding to the service zone.
     *
     * @param url The URL to forcibly set.
     * @throws MalformedURLException if the URL is malformed
     */
    public static void setForcedUrl(@Nullable String url) throws MalformedURLException {
        // A null string clears the forced URL; a malformed string throws and leaves the previous
        // value unchanged.
        setForcedUrl(url != null ? new URL(url) : null);
    }

    /**
     * Sets the URL forcibly.<br>
     * You can use a URL other than the URL corresponding to the service zone.
     *
     * @param url The URL to forcibly set.
     */
    public static void setForcedUrl(@Nullable URL url) {
        // Plain static write with no synchronization, so it should be set before clients begin
        // making requests.
        forcedUrl = url;
    }

    /**
     * Gets the URL that is forcibly set in the current SDK.
     *
     * @return The URL that is forcibly set in the current SDK
     */
    @Nullable
    public static URL getForcedUrl() {
        return forcedUrl;
    }
}
