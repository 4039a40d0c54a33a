package com.cynovio.android.push;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.LocaleUtil;

/**
 * The push settings of an app: its app key on the push server, the zone, and the device's country and
 * language at creation.
 */
public class CynoVioPushConfiguration {
    private final String appKey;
    /**
     * Always REAL; no constructor takes another zone.
     */
    private final ServiceZone serviceZone = ServiceZone.REAL;
    /**
     * Country and language are read once, when the object is made, so a later locale change does
     * not show here.
     */
    private final String country = LocaleUtil.getCountry();
    private final String language = LocaleUtil.getLanguage();

    public CynoVioPushConfiguration(@NonNull String appKey) {
        this.appKey = appKey;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @NonNull
    public String getCountry() {
        return country;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }
}
