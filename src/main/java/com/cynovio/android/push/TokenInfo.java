/*
 * Parses one JSON object into final fields, all in the constructor, and afterwards only exposes
 * them through getters. The three consent booleans are rebuilt into a CynoVioPushAgreement, so
 * callers get the same type the app itself builds.
 */
package com.cynovio.android.push;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token as the push server holds it, read from the {@code "token"} object of a query answer, which has
 * the keys of the registration body.
 */
public class TokenInfo {
    private final String token;
    private final String pushType;
    private final String userId;
    private final CynoVioPushAgreement agreement;
    private final String country;
    private final String language;
    private final String timeZone;

    public TokenInfo(@NonNull JSONObject json) throws JSONException {
        // Each getString or getBoolean throws JSONException when its key is absent or cannot be
        // read as that type, so one bad key fails the whole parse and no partial TokenInfo is
        // made.
        this.token = json.getString("token");
        this.pushType = json.getString("pushType");
        this.userId = json.getString("uid");
        // The notification flag goes to newBuilder because the builder requires it; the two
        // advertisement flags go through the setters.
        this.agreement = CynoVioPushAgreement.newBuilder(json.getBoolean("isNotificationAgreement"))
                .setAllowAdvertisements(json.getBoolean("isAdAgreement"))
                .setAllowNightAdvertisements(json.getBoolean("isNightAdAgreement"))
                .build();
        this.country = json.getString("country");
        this.language = json.getString("language");
        // The key is timezoneId while the field and getter use the name timeZone.
        this.timeZone = json.getString("timezoneId");
    }

    @NonNull
    public String getToken() {
        return token;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    public CynoVioPushAgreement getAgreement() {
        return agreement;
    }

    @NonNull
    public String getCountry() {
        return country;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }

    @NonNull
    public String getTimeZone() {
        return timeZone;
    }
}
