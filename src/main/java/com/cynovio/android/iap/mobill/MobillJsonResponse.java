package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * JSON 문자열로부터 응답 객체를 생성하는 클래스입니다.
 */
class MobillJsonResponse extends MobillResponse {
    MobillJsonResponse(@NonNull String json) throws JSONException {
        // All JSON handling is done in MobillResponse. A parse failure propagates as
        // JSONException.
        super(json);
    }
}
