package com.cynovio.android.collector.provider;

import androidx.annotation.NonNull;

/**
 * Packages left out of the installed-apps field: none.
 */
class ExcludedPackages {
    private ExcludedPackages() {
    }

    @NonNull
    static String[] getPackages() {
        // Always an empty array, never null, so callers can loop without a null check.
        return new String[0];
    }
}
