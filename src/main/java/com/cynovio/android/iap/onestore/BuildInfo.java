/*
 * Compile-time build constants for this module: its package name, a release build type, and
 * debugging switched off.
 */
package com.cynovio.android.iap.onestore;

public final class BuildInfo {
    public static final String packageName = "com.cynovio.android.iap.onestore";
    public static final String buildType = "release";
    public static final boolean DEBUG = false;
}
