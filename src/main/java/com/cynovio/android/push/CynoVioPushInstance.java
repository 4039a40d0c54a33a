package com.cynovio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.push.fcm.FcmPushService;
import com.cynovio.android.push.internal.PushPreferences;

/**
 * The push state of an app, as the flows read it: its configuration, the push service, the SDK's user ID
 * and what {@link PushPreferences} holds (token, agreement, tenant).
 */
public class CynoVioPushInstance {
    @NonNull
    private final Context context;
    @NonNull
    private final CynoVioPushConfiguration configuration;
    @NonNull
    private final FcmPushService service = new FcmPushService();

    /**
     * Stores the app key and zone, which analytics events are built with.
     */
    public CynoVioPushInstance(@NonNull Context context, @NonNull CynoVioPushConfiguration configuration) {
        // The application context is kept, so an activity passed in is not held beyond its life.
        this.context = context.getApplicationContext();
        this.configuration = configuration;

        PushPreferences preferences = PushPreferences.getPreferences(this.context);
        preferences.putAppKey(configuration.getAppKey());
        preferences.putServiceZone(configuration.getServiceZone());
    }

    @NonNull
    public CynoVioPushConfiguration getConfiguration() {
        return configuration;
    }

    @NonNull
    public FcmPushService getService() {
        return service;
    }

    @NonNull
    public String getPushType() {
        return service.getPushType();
    }

    /**
     * @return the user ID set through {@link CynoVioSdk#setUserId}
     */
    @Nullable
    public String getUserId() {
        // Read on each call, so a later CynoVioSdk.setUserId shows here. A tenant's user ID is not
        // applied by this getter.
        return CynoVioSdk.getUserId();
    }

    /**
     * @return the last registered token, without a tenant suffix
     */
    @Nullable
    public String getLatestToken() {
        // Preferences are looked up on each call rather than kept in a field.
        return PushPreferences.getPreferences(context).getToken(context, getPushType());
    }

    @Nullable
    public CynoVioPushAgreement getLatestAgreement() {
        return PushPreferences.getPreferences(context).getAgreement(context, getPushType());
    }

    @Nullable
    public CynoVioPushTenant getTenant() {
        return PushPreferences.getPreferences(context).getTenant();
    }
}
