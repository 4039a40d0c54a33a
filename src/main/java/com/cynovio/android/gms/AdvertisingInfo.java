package com.cynovio.android.gms;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.util.Reflect;

/**
 * The advertising ID, read from Google Play services' AdvertisingIdClient when the app ships that library.
 */
public class AdvertisingInfo {
    /**
     * The class is looked up by name at run time, so the app builds and runs without the Play
     * services ads library.
     */
    private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    @Nullable
    private final String id;

    private AdvertisingInfo(@Nullable String id) {
        this.id = id;
    }

    /**
     * @return the advertising info, or null when the library or Google Play services is missing
     */
    @Nullable
    @WorkerThread
    public static AdvertisingInfo getAdvertisingInfo(@NonNull Context context) {
        try {
            // Any failure is caught below and yields null instead of an exception. That includes a
            // missing class and Play services being unavailable.
            Object info = Reflect.invokeStatic(Reflect.getMethod(CLIENT_CLASS, "getAdvertisingIdInfo", Context.class),
                    context);
            return new AdvertisingInfo((String) Reflect.invoke(info.getClass(), info, "getId"));
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public String getId() {
        return id;
    }
}
