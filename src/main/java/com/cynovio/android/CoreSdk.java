package com.cynovio.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's shared state: the application context, the user ID, the optional policies and the IDs
 * of this installation, this device and this run.
 */
public class CoreSdk {
    private static final String TAG = "CoreSdk";

    public static final String ACTION_USER_ID_CHANGED = "com.cynovio.core.USER_ID_CHANGED";

    private static final String PREFERENCES_NAME = "com.cynovio.core.preferences";
    private static final String KEY_INSTALLATION_ID = "installationId";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String PROJECT_ID_META_DATA_KEY = "com.cynovio.sdk.projectId";

    private static final CoreSdk INSTANCE = new CoreSdk();

    private Context context;
    private volatile String userId;
    private volatile List<String> policies = Collections.emptyList();
    private String projectId;
    private String randomId;
    private String sessionId;

    private CoreSdk() {
    }

    @NonNull
    public static CoreSdk getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.projectId = readProjectId(this.context);
        // A new run gets new random and session IDs.
        this.randomId = UUID.randomUUID().toString();
        this.sessionId = UUID.randomUUID().toString();
        CynoVioLog.d(TAG, "Initialized, installationId=" + getInstallationId(this.context));
    }

    public synchronized Context getContext() {
        return context;
    }

    public void setUserId(@Nullable String userId) {
        this.userId = userId;

        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_USER_ID_CHANGED));
        }
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public void updatePolicies(@Nullable List<String> policies) {
        this.policies = policies != null ? new ArrayList<>(policies) : Collections.<String>emptyList();
    }

    /**
     * @return the project ID from the manifest meta-data {@value #PROJECT_ID_META_DATA_KEY}, or null
     */
    @Nullable
    public synchronized String getProjectId() {
        return projectId;
    }

    /**
     * @return an ID made at the first run of this installation and kept across launches
     */
    @NonNull
    public String getInstallationId(@NonNull Context context) {
        return getStoredId(context, KEY_INSTALLATION_ID);
    }

    /**
     * @return the ID of this device for this SDK, kept across launches
     */
    @NonNull
    public String getDeviceId(@NonNull Context context) {
        return getStoredId(context, KEY_DEVICE_ID);
    }

    /**
     * @return an ID made anew at each initialization
     */
    @Nullable
    public synchronized String getRandomId() {
        return randomId;
    }

    /**
     * @return the ID of the current session, made anew at each initialization
     */
    @Nullable
    public synchronized String getSessionId() {
        return sessionId;
    }

    @NonNull
    private static synchronized String getStoredId(@NonNull Context context, @NonNull String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }

    @Nullable
    private static String readProjectId(@NonNull Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.getString(PROJECT_ID_META_DATA_KEY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            CynoVioLog.w(TAG, "Failed to read the project ID.", e);
            return null;
        }
    }
}
