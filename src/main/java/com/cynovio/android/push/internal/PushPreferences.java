package com.cynovio.android.push.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.CynoVioPushTenant;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.util.SecurePreferences;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Push SDK's Preferences class.
 */
public final class PushPreferences {
    private static final String TAG = PushPreferences.class.getSimpleName();

    /**
     * The main store uses this name as it is. Per-push-type stores append "." and the push type,
     * e.g. "com.pridalio.PushCore.Preferences.FCM". Renaming it would leave values already saved
     * under the old name unread.
     */
    private static final String PREFERENCES_NAME_PREFIX = "com.pridalio.PushCore.Preferences";

    private static final String DOT = ".";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user-id";
    private static final String KEY_APP_KEY = "app-key";
    private static final String KEY_SERVICE_ZONE = "service-zone";

    private static final String KEY_AGREEMENT = "agreement";
    private static final String KEY_TENANT = "tenant";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DEVICE_ID = "did";

    // agreements
    private static final String KEY_ALLOW_NOTIFICATIONS = "allow-notifications";
    private static final String KEY_ALLOW_ADVERTISEMENTS = "allow-advertisements";
    private static final String KEY_ALLOW_NIGHT_ADVERTISEMENTS = "allow-night-advertisements";

    // tenant
    private static final String KEY_TENANT_ID = "tenant-id";
    private static final String KEY_TENANT_USER_ID = "tenant-user-id";

    /**
     * Holds one store per push type. Each store is created on first use and then reused for the
     * life of the singleton.
     */
    private Map<String, SecurePreferences> preferencesMap;
    private SecurePreferences preferences;

    /**
     * Holds the single instance for the process. It is created under the class lock in
     * getPreferences.
     */
    private static PushPreferences sInstance = null;

    /**
     * Returns an instance of {@link PushPreferences}.
     *
     * @param context The {@link Context}.
     * @return an instance of {@link PushPreferences}.
     */
    public static synchronized PushPreferences getPreferences(@NonNull Context context) {
        // Only the first caller's Context is used to open the main store and run the migration.
        // Contexts passed on later calls are not used for that.
        if (sInstance == null) {
            sInstance = new PushPreferences(context);
        }

        return sInstance;
    }

    /**
     * The main store holds the app key, user id, service zone, tenant, country, language and
     * device id. The per-type stores hold the token and the agreement.
     */
    private PushPreferences(@NonNull Context context) {
        preferences = new SecurePreferences(context, getPreferencesName());
        preferencesMap = new HashMap<>();

        // This must come after both fields are set, because the migration reads and writes through
        // getToken, putToken, putCountry and putAgreement. It runs once per process and only for
        // "FCM".
        migrateLegacyPreferences(context, "FCM");
    }

    private String buildPreferencesName(@NonNull String name) {
        return getPreferencesName() + DOT + name;
    }

    /**
     * Returns the cached store for pushType. The first call for a type creates it under the name
     * from buildPreferencesName.
     */
    private SecurePreferences getSecurePreferences(@NonNull Context context, @NonNull String pushType) {
        if (!preferencesMap.containsKey(pushType)) {
            preferencesMap.put(pushType, new SecurePreferences(context, buildPreferencesName(pushType)));
        }

        return preferencesMap.get(pushType);
    }

    /**
     * Returns the push token.
     *
     * @param context  The {@link Context}.
     * @param pushType The push type.
     * @return the push token.
     */
    @Nullable
    public String getToken(@NonNull Context context, @NonNull String pushType) {
        SecurePreferences preferences = getSecurePreferences(context, pushType);
        return preferences.getString(KEY_TOKEN, null);
    }

    /**
     * Stores a specified push token to the preferences.
     *
     * @param context  The {@link Context}.
     * @param pushType The push type.
     * @param token    A specified push token.
     */
    public void putToken(@NonNull Context context, @NonNull String pushType, @Nullable String token) {
        SecurePreferences preferences = getSecurePreferences(context, pushType);

        // A null token removes the key, so getToken returns null afterwards.
        if (token == null) {
            preferences.remove(KEY_TOKEN);
        } else {
            preferences.putString(KEY_TOKEN, token);
        }
    }

    /**
     * Returns the app key.
     *
     * @return the app key.
     */
    @Nullable
    public String getAppKey() {
        return preferences.getString(KEY_APP_KEY, null);
    }

    /**
     * Stores a specified app key to the preferences.
     *
     * @param appKey A specified app key.
     */
    public void putAppKey(@NonNull String appKey) {
        preferences.putString(KEY_APP_KEY, appKey);
    }

    /**
     * Returns the user id.
     *
     * @return the user id.
     */
    @Nullable
    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    /**
     * Stores a specified user id.
     *
     * @param userId A specified user id.
     */
    public void putUserId(@Nullable String userId) {
        if (userId == null) {
            preferences.remove(KEY_USER_ID);
        } else {
            preferences.putString(KEY_USER_ID, userId);
        }
    }

    /**
     * Returns the service zone.
     *
     * @return the service zone.
     */
    @Nullable
    public ServiceZone getServiceZone() {
        String zoneName = preferences.getString(KEY_SERVICE_ZONE, null);
        // A missing or empty zone gives null. Any other stored name is passed to toServiceZone
        // with REAL as the default.
        if (TextUtils.isEmpty(zoneName)) {
            return null;
        }

        return ServiceZone.toServiceZone(zoneName, ServiceZone.REAL);
    }

    /**
     * Stores a specified service zone.
     *
     * @param serviceZone A specified service zone.
     */
    public void putServiceZone(@NonNull ServiceZone serviceZone) {
        preferences.putString(KEY_SERVICE_ZONE, serviceZone.name());
    }

    /**
     * Returns the agreements.
     *
     * @param context  The {@link Context}.
     * @param pushType The push type.
     * @return the agreements.
     */
    @Nullable
    public CynoVioPushAgreement getAgreement(@NonNull Context context, @NonNull String pushType) {
        SecurePreferences preferences = getSecurePreferences(context, pushType);

        // The stored value is a JSON string with three booleans, e.g.
        // {"allow-notifications":true,"allow-advertisements":false,"allow-night-advertisements":false}.
        String payload = preferences.getString(KEY_AGREEMENT, null);
        if (TextUtils.isEmpty(payload)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(payload);

            // getBoolean throws when a key is missing or not a boolean. In that case the error is
            // logged and the method returns null.
            boolean allowNotifications = jsonObject.getBoolean(KEY_ALLOW_NOTIFICATIONS);
            boolean allowAdvertisements = jsonObject.getBoolean(KEY_ALLOW_ADVERTISEMENTS);
            boolean allowNightAdvertisements = jsonObject.getBoolean(KEY_ALLOW_NIGHT_ADVERTISEMENTS);

            return CynoVioPushAgreement.newBuilder(allowNotifications)
                    .setAllowAdvertisements(allowAdvertisements)
                    .setAllowNightAdvertisements(allowNightAdvertisements)
                    .build();
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to get agreements from preferences", e);
        }

        return null;
    }

    /**
     * Stores a specified agreements.
     *
     * @param context   The {@link Context}.
     * @param pushType  The push type.
     * @param agreement A specified agreements.
     */
    public void putAgreement(@NonNull Context context, @NonNull String pushType, @NonNull CynoVioPushAgreement agreement) {
        boolean allowNotifications = agreement.allowNotifications();
        boolean allowAdvertisements = agreement.allowAdvertisements();
        boolean allowNightAdvertisements = agreement.allowNightAdvertisements();

        JSONObject jsonObject;
        try {
            // If building the JSON fails, nothing is written and the previously stored agreement
            // stays.
            jsonObject = new JSONObject().put(KEY_ALLOW_NOTIFICATIONS, allowNotifications)
                    .put(KEY_ALLOW_ADVERTISEMENTS, allowAdvertisements)
                    .put(KEY_ALLOW_NIGHT_ADVERTISEMENTS, allowNightAdvertisements);
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to put agreements to preferences", e);
            return;
        }

        SecurePreferences preferences = getSecurePreferences(context, pushType);
        preferences.putString(KEY_AGREEMENT, jsonObject.toString());
    }

    /**
     * Returns the {@link CynoVioPushTenant}.
     *
     * @return the {@link CynoVioPushTenant}.
     */
    @Nullable
    public CynoVioPushTenant getTenant() {
        String payload = preferences.getString(KEY_TENANT, null);
        if (TextUtils.isEmpty(payload)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(payload);

            // getString throws when the id key is missing. Such a tenant is logged and read back
            // as null. A missing user id key reads back as a null user id.
            String id = jsonObject.getString(KEY_TENANT_ID);
            String userId = jsonObject.optString(KEY_TENANT_USER_ID, null);

            return new CynoVioPushTenant.Builder(id)
                    .setUserId(userId)
                    .build();
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to get tenant from preferences", e);
        }

        return null;
    }

    /**
     * Stores a specified {@link CynoVioPushTenant}.
     *
     * @param tenant A specified {@link CynoVioPushTenant}.
     */
    public void putTenant(@Nullable CynoVioPushTenant tenant) {
        // A null tenant deletes the stored one instead of writing an empty payload.
        if (tenant == null) {
            preferences.remove(KEY_TENANT);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject().put(KEY_TENANT_ID, tenant.getId())
                    .put(KEY_TENANT_USER_ID, tenant.getUserId());
            preferences.putString(KEY_TENANT, jsonObject.toString());
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to put tenant to preferences", e);
        }
    }

    /**
     * Returns the country.
     *
     * @return the country.
     */
    @Nullable
    public String getCountry() {
        return preferences.getString(KEY_COUNTRY, null);
    }

    /**
     * Stores a specified country to the preferences.
     *
     * @param country A specified country.
     */
    public void putCountry(@NonNull String country) {
        preferences.putString(KEY_COUNTRY, country);
    }

    /**
     * Returns the language.
     *
     * @return the language.
     */
    @Nullable
    public String getLanguage() {
        return preferences.getString(KEY_LANGUAGE, null);
    }

    /**
     * Stores a specified language to the preferences.
     *
     * @param language A specified language.
     */
    public void putLanguage(@NonNull String language) {
        preferences.putString(KEY_LANGUAGE, language);
    }

    /**
     * Returns the device id.
     *
     * @return the device id.
     */
    @Nullable
    public String getDeviceId() {
        return preferences.getString(KEY_DEVICE_ID, null);
    }

    /**
     * Stores a specified device id to the preferences.
     *
     * @param deviceId A device id.
     */
    public void putDeviceId(@NonNull String deviceId) {
        preferences.putString(KEY_DEVICE_ID, deviceId);
    }

    /**
     * Copies token, country, language and agreement flags from the legacy stores into the new
     * ones, then clears the legacy per-type store.
     */
    private void migrateLegacyPreferences(@NonNull Context context, @NonNull String pushType) {
        // Skip migrate Legacy Preferences if token exists in PushCore's Preferences.
        if (!TextUtil.isEmpty(getToken(context, pushType))) {
            return;
        }

        // The legacy root store supplies appKey and uid, which together name the legacy per-type
        // store.
        SharedPreferences rootPreferences = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);

        String appKey = rootPreferences.getString("appKey", null);
        String uid = rootPreferences.getString("uid", null);

        if (!TextUtil.isEmpty(appKey) && !TextUtil.isEmpty(uid)) {
            // Legacy preferences stored FCM data under the "GCM" name.
            String legacyPushType = "FCM".equals(pushType) ? "GCM" : pushType;

            // For example, appKey "abc", uid "u1" and FCM give "toast.pushsdk.abc.u1@GCM".
            String name = "toast.pushsdk" + DOT + appKey + DOT + uid + "@" + legacyPushType;

            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);

            String token = preferences.getString("token", null);
            // Without a legacy token nothing is migrated, and the legacy store is left as it is.
            if (TextUtil.isEmpty(token)) {
                return;
            }

            // The token is written first. Once it exists, later runs return at the token check
            // above and do not migrate again.
            putToken(context, pushType, token);

            String country = preferences.getString("country", null);
            // Only values that exist are copied, so absent legacy entries never overwrite current
            // ones.
            if (country != null) {
                putCountry(country);
            }

            String language = preferences.getString("language", null);
            if (language != null) {
                putLanguage(language);
            }

            // Legacy flags that were never stored count as not agreed (false).
            boolean isNotificationAgreement = preferences.getBoolean("isNotificationAgreement", false);
            boolean isAdAgreement = preferences.getBoolean("isAdAgreement", false);
            boolean isNightAdAgreement = preferences.getBoolean("isNightAdAgreement", false);

            CynoVioPushAgreement agreements = CynoVioPushAgreement.newBuilder(isNotificationAgreement)
                    .setAllowAdvertisements(isAdAgreement)
                    .setAllowNightAdvertisements(isNightAdAgreement)
                    .build();

            putAgreement(context, pushType, agreements);

            // Remove Preferences
            preferences.edit().clear().apply();
        }
    }

    /**
     * This name is also the base for every per-type store name.
     */
    private String getPreferencesName() {
        return PREFERENCES_NAME_PREFIX;
    }
}
