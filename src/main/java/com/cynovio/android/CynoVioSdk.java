package com.cynovio.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.List;

/**
 * Helper methods for using CynoVioSdk.
 * <p></p>
 * After {@linkplain #initialize(Context) initialization},
 * you can use this class to set optional policies.
 */
public class CynoVioSdk {
    private static final String TAG = "CynoVioSdk";

    private static boolean initialized;
    private static boolean debugMode;

    private CynoVioSdk() {

    }

    /**
     * (Optional) Initialize the SDK.
     * <p></p>
     * The SDK is automatically initialized by {@link CynoVioInitProvider} when the application starts,
     * but you can also initialize the SDK explicitly if you need.
     * Do not call more than once because repeated initialization has no effect.
     *
     * @param context application context
     */
    @Deprecated
    public static synchronized void initialize(@NonNull Context context) {
        // A second call only logs a warning and returns, so the context passed later is never
        // used.
        if (initialized) {
            CynoVioLog.w(TAG, "It has already been initialized.");
            return;
        }

        Validate.notNull(context, "context cannot be null.");

        CoreSdk.getInstance().initialize(context);

        // The flag is set only after CoreSdk initialization returns. If that step throws, a later
        // call will try again.
        initialized = true;
    }

    /**
     * Check if the SDK is initialized.
     *
     * @return true if it is initialized, otherwise false
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Reads the context from CoreSdk, so it relies on initialization having run first.
     */
    @NonNull
    public static Context getApplicationContext() {
        return CoreSdk.getInstance().getContext();
    }

    /**
     * Set whether to use debug mode.
     * <p></p>
     * If you enable debug mode by setting {@code true},
     * CynoVioSdk will output additional logs.
     * <p></p>
     * Debug mode is only for development environments and should be disabled(default) for release environments.
     *
     * @param enabled true if use debug mode, or false if not
     */
    public static void setDebugMode(boolean enabled) {
        // Debug mode controls the SDK log level. Turning it on lowers the level to DEBUG, and
        // turning it off puts it back to WARN, replacing any level set through setLogLevel.
        CynoVioLog.setLogLevel(enabled ? CynoVioLog.DEBUG : CynoVioLog.WARN);
        // This method is not synchronized, unlike initialize, so the log level and this flag are
        // written separately.
        debugMode = enabled;
    }

    /**
     * Get whether debug mode is enabled or not.
     *
     * @return true if debug mode is enabled, or false if not
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * (Optional) Set the user ID.
     *
     * @param userId user ID
     */
    public static void setUserId(String userId) {
        CoreSdk.getInstance().setUserId(userId);
    }

    /**
     * Get the user ID.
     *
     * @return {@code null} or a user ID set by {@link #setUserId(String)}
     */
    @Nullable
    public static String getUserId() {
        return CoreSdk.getInstance().getUserId();
    }

    /**
     * (Optional) Set the optional policies this SDK can use.
     *
     * @param policies List of policies approved by the user
     */
    public static void setOptionalPolicies(List<String> policies) {
        CoreSdk.getInstance().updatePolicies(policies);
    }

    /**
     * Get this SDK's version.
     *
     * @return Version in string like 1.0.0.
     */
    @NonNull
    public static String getSdkVersion() {
        return "1.1.0";
    }
}
