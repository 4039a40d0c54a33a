package com.cynovio.android.push.nncia;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시 token 과 pushType 정보
 */
public class PushTokenInfo {
    private String token;
    private String pushType;

    public PushTokenInfo(@NonNull String token, @NonNull String pushType) {
        this.token = token;
        this.pushType = pushType;
    }

    /**
     * 푸시 token
     *
     * @return token
     */
    @NonNull
    public String getToken() {
        return token;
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
     * Json 구조의 String 을 반환한다.
     *
     * @return String Json String
     */
    @Override
    @NonNull
    public String toString() {
        // The indented output is for reading and logging, not for sending to the server.
        try {
            return new JSONObject()
                    .put("token", token)
                    .put("pushType", pushType)
                    .toString(2);
        } catch (JSONException e) {
            // If JSON building fails, falls back to the default Object string so toString never
            // throws.
            return super.toString();
        }
    }
}
