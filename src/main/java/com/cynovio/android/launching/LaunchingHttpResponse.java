package com.cynovio.android.launching;

import com.cynovio.android.http.DefaultHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 통신 후 서버로 부터 응답받은 {@link DefaultHttpResponse} 중 Body 존재를 대응하기 위한 클래스.
 */
public class LaunchingHttpResponse extends DefaultHttpResponse {
    /**
     * 이 클래스 내에 포함된 모든 변수의 정보를 포함된 JSONObject 형태로 반환함.
     *
     * @return JSONObject.toString(2) 함수의 결과물.
     */
    @Override
    public String toString() {
        try {
            // A body that is not a JSON object throws JSONException, which falls back to the
            // default toString below.
            String body = getBody();

            JSONObject jsonObject = new JSONObject()
                    .putOpt("code", getCode())
                    .putOpt("message", getMessage())
                    .putOpt("body", (body != null) ? new JSONObject(getBody()) : null);
            // An indent of 2 spaces is used, for readable debug output.
            return jsonObject.toString(2);

        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
