package com.cynovio.android.crash;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Gives the user fields a crash log carries.
 */
public interface CrashDataAdapter {
    /**
     * Null means the crash log carries no user fields, because ExceptionLog.Builder skips a null
     * map.
     */
    @Nullable
    Map<String, Object> getUserFields();
}
