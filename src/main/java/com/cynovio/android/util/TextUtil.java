/*
 * Null-safe string helpers: null and "" both count as empty, and emptyStringIfNull turns null into
 * "" while returning other strings unchanged.
 */
package com.cynovio.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TextUtil {
    public static boolean isEmpty(@Nullable String string) {
        return string == null || string.isEmpty();
    }

    @NonNull
    public static String emptyStringIfNull(@Nullable String string) {
        return string == null ? "" : string;
    }
}
