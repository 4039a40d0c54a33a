package com.cynovio.android.logger;

/**
 * Versions of the log collector's API.
 */
public enum ApiVersion {
    /**
     * Its lowercase name is the version segment of the collector and settings URLs.
     */
    V3
}
