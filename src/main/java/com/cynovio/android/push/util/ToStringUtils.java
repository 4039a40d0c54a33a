package com.cynovio.android.push.util;

import androidx.annotation.Nullable;

import com.cynovio.android.http.HttpResponse;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON, Http Error 출력을 위한 유틸리티 클래스
 */
public class ToStringUtils {
    private ToStringUtils() {
    }

    /**
     * Http Response 를 사용자가 볼 수 있게 변경합니다.
     *
     * @param response HTTP Response
     * @return 사용자가 확인하기 용이하도록 재포맷 된 문자열
     */
    public static String httpErrorMessage(HttpResponse response) {
        String body = response.getBody();
        if (body == null) {
            body = "(empty)";
        }
        // Example output: "(404) Not Found" followed by the body on the next line, or "(empty)"
        // when the body is null.
        return String.format(Locale.getDefault(), "(%d) %s\n%s", response.getCode(), response.getMessage(), body);
    }

    /**
     * {@link JSONObject} 를 사용자가 확인하기 쉽게 포맷에 맞게 변경 합니다.
     *
     * @param json JSON 객체 {@link JSONObject}
     * @return 사용자가 확인하기 용이하도록 재포맷된 문자열
     */
    public static String toString(@Nullable JSONObject json) {
        try {
            if (json == null) {
                return JSONObject.NULL.toString();
            }
            // Indent of 2 spaces; if formatting throws, the compact form is returned instead.
            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }

    /**
     * {@link JSONObject} 내에 포함된 문자열을 JSON 형태의 문자열(들여쓰기 포함) 으로 변환합니다.
     *
     * @param jsonString JSON 형태의 문자열
     * @return 사용자가 확인하기 용이하도록 들여쓰기된 문자열
     */
    public static Object nestedToString(@Nullable Object jsonString) {
        if (jsonString == null) {
            return JSONObject.NULL.toString();
        }
        try {
            // Returns the parsed JSONObject, not a string; text that is not a JSON object falls
            // back to its plain toString.
            return new JSONObject(jsonString.toString());
        } catch (JSONException e) {
            return jsonString.toString();
        }
    }
}
