/*
 * Reads fixed device facts from Build and Settings, and the screen metrics from the window
 * manager, each on its own call with nothing cached.
 */
package com.cynovio.android.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The device's model, maker, screen, OS and Android ID.
 */
public class DeviceInfo {
    private DeviceInfo() {
    }

    @NonNull
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    @NonNull
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * @return the metrics of the whole default display, or null without a window manager
     */
    @Nullable
    public static DisplayMetrics getDisplayMetrics(@NonNull Context context) {
        // Getting the service by name can give null, for example from a context with no window
        // service. That null is passed on to the caller instead of an exception.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the whole display, including areas such as the navigation bar,
        // so the sizes can be larger than the app's usable window.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    @NonNull
    public static String getOsName() {
        return "Android";
    }

    @NonNull
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Read from the secure settings on each call. The value can be null, and it can change after a
     * factory reset.
     */
    @SuppressLint("HardwareIds")
    @Nullable
    public static String getAndroidId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
