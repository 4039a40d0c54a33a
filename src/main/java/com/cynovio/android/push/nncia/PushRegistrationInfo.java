/*
 * Carries the data sent when a push token is registered, and turns it into JSON. Instances come
 * only from builder(token), which fixes the new token. Setters or from(TokenInfo) fill in the
 * rest, and build() hands the builder to the private constructor, which copies each field. from()
 * moves the stored token into oldToken, so a re-registration sends both the new token and the
 * previous one. toJsonObject and toString write the same keys: the first returns the object, the
 * second an indented string.
 */
package com.cynovio.android.push.nncia;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.TokenInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시 토큰 등록 정보
 */
public class PushRegistrationInfo {
    /**
     * Log tag passed to PushLog when JSON conversion fails.
     */
    private static final String TAG = "nncih";

    /**
     * Optional; when it is null, the "oldToken" key is left out of both JSON outputs.
     */
    private @Nullable
    String oldToken;
    private @NonNull
    String token;
    private @NonNull
    CynoVioPushAgreement agreement;
    private @NonNull
    String pushType;
    private @NonNull
    String timezoneId;
    private @NonNull
    String userId;
    private @NonNull
    String country;
    private @NonNull
    String language;
    private @NonNull
    String deviceId;

    /**
     * Copies the builder's references one by one, so later builder calls do not change this
     * instance and the same builder can build again. build() does no null checks, so any field
     * never set on the builder arrives here as null despite the annotations.
     */
    private PushRegistrationInfo(@NonNull Builder builder) {
        this.oldToken = builder.oldToken;
        this.token = builder.token;
        this.agreement = builder.agreement;
        this.pushType = builder.pushType;
        this.timezoneId = builder.timezoneId;
        this.userId = builder.userId;
        this.country = builder.country;
        this.language = builder.language;
        this.deviceId = builder.deviceId;
    }

    /**
     * 이전 푸시 토큰
     *
     * @return oldToken
     */
    @Nullable
    public String getOldToken() {
        return oldToken;
    }

    /**
     * 푸시 토큰
     *
     * @return token
     */
    @NonNull
    public String getToken() {
        return token;
    }

    /**
     * 앱 사용자의 푸시 수신 동의
     *
     * @return agreement
     */
    @NonNull
    public CynoVioPushAgreement getAgreement() {
        return agreement;
    }

    /**
     * 푸시 타입
     *
     * @return pushType
     */
    @NonNull
    public String getPushType() {
        return pushType;
    }

    /**
     * 사용자 통신 환경의 TimeZone 값
     *
     * @return timezoneId
     */
    @NonNull
    public String getTimezoneId() {
        return timezoneId;
    }

    /**
     * 앱 사용자 ID
     *
     * @return userId
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 사용자의 국가 코드
     *
     * @return countryCode
     */
    @NonNull
    public String getCountry() {
        return country;
    }

    /**
     * 사용자의 언어 코드
     *
     * @return languageCode
     */
    @NonNull
    public String getLanguage() {
        return language;
    }

    /**
     * 디바이스 식별 정보
     *
     * @return deviceId
     */
    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Json 객체로 변환한다.
     *
     * @return JSONObject
     */
    @Nullable
    public JSONObject toJsonObject() {
        try {
            // Under org.json rules, putting a null String removes the key, so an unset string
            // field is simply absent. The agreement must be set, though, because its method calls
            // run before any JSON exists.
            JSONObject jsonObject = new JSONObject()
                    .put("token", token)
                    .put("isNotificationAgreement", agreement.allowNotifications())
                    .put("isAdAgreement", agreement.allowAdvertisements())
                    .put("isNightAdAgreement", agreement.allowNightAdvertisements())
                    .put("pushType", pushType)
                    .put("timezoneId", timezoneId)
                    .put("uid", userId)
                    .put("country", country)
                    .put("language", language)
                    .put("deviceId", deviceId);
            // Example: builder("B").from(info whose token is "A") writes token "B" and oldToken
            // "A". builder("B") alone writes only "token".
            if(oldToken != null) {
                jsonObject.put("oldToken", oldToken);
            }

            return jsonObject;
        } catch (JSONException e) {
            // Logs the error and falls through to return null, so callers must handle a null
            // result.
            PushLog.e(TAG, "fail to convert json object", e);
        }
        return null;
    }

    /**
     * Json 구조의 String 을 반환한다.
     *
     * @return String Json String
     */
    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject()
                    .put("token", token)
                    .put("isNotificationAgreement", agreement.allowNotifications())
                    .put("isAdAgreement", agreement.allowAdvertisements())
                    .put("isNightAdAgreement", agreement.allowNightAdvertisements())
                    .put("pushType", pushType)
                    .put("timezoneId", timezoneId)
                    .put("uid", userId)
                    .put("country", country)
                    .put("language", language)
                    .put("deviceId", deviceId);
            if(oldToken != null) {
                jsonObject.put("oldToken", oldToken);
            }

            // Indents two spaces per level for readable logs.
            return jsonObject.toString(2);
        } catch (JSONException e) {
            // Falls back to the default class-name-and-hash text instead of throwing.
            return super.toString();
        }
    }

    /**
     * Every field except token starts null, and build() requires none of them, so the caller
     * decides which to set.
     */
    public static class Builder {
        private @Nullable String oldToken;
        private String token;
        private CynoVioPushAgreement agreement;
        private String pushType;
        private String timezoneId;
        private String userId;
        private String country;
        private String language;
        private String deviceId;

        /**
         * Private, so builders come only from builder(token). from() never changes the token given
         * here.
         */
        private Builder(@NonNull String token) {
            this.token = token;
        }

        public Builder oldToken(@Nullable String oldToken) {
            this.oldToken = oldToken;
            return this;
        }

        public Builder agreement(@NonNull CynoVioPushAgreement agreement) {
            this.agreement = agreement;
            return this;
        }

        public Builder pushType(@NonNull String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder timezoneId(@NonNull String timezoneId) {
            this.timezoneId = timezoneId;
            return this;
        }

        public Builder userId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        public Builder country(@NonNull String country) {
            this.country = country;
            return this;
        }

        public Builder language(@NonNull String language) {
            this.language = language;
            return this;
        }

        public Builder deviceId(@NonNull String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        // 저장된 토큰 정보의 token 은 oldToken 으로 들어간다
        public Builder from(@NonNull TokenInfo tokenInfo) {
            // Overwrites pushType, userId, agreement, country, language and timezone. Call it
            // before any setter meant to override one of those values. deviceId is not copied, so
            // it must still be set with deviceId().
            this.pushType = tokenInfo.getPushType();
            this.oldToken = tokenInfo.getToken();
            this.userId = tokenInfo.getUserId();
            this.agreement = tokenInfo.getAgreement();
            this.country = tokenInfo.getCountry();
            this.language = tokenInfo.getLanguage();
            this.timezoneId = tokenInfo.getTimeZone();
            return this;
        }

        public PushRegistrationInfo build() {
            return new PushRegistrationInfo(this);
        }
    }

    /**
     * Entry point for building; the token passed here is written as "token" in the JSON.
     */
    public static Builder builder(String token) {
        return new Builder(token);
    }
}
