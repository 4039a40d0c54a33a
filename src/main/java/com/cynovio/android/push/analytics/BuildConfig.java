package com.cynovio.android.push.analytics;

/**
 * Constants describing the build of this library.
 */
public final class BuildConfig {
    /**
     * Debug build indicator
     */
    public static final boolean DEBUG = false;

    /**
     * Library package name.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.cynovio.android.push.analytics";

    /**
     * Build type of the library.
     */
    public static final String BUILD_TYPE = "release";
}
