package com.cynovio.android.push.api;

import androidx.annotation.NonNull;

import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.push.util.ToStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버 Push API 응답에 대한 Wrapper 클래스
 *
 * @see PushApiClient#register
 * @see PushApiClient#unregister
 */
public class PushApiResponse {
    /**
     * Holds the header's own flag, but isSuccessful() goes by resultCode alone.
     */
    private boolean successful;
    private int resultCode;
    private String resultMessage;
    private Throwable cause;

    /**
     * API 호출에 대한 결과 HTTP 응답으로 부터 생성한다.
     *
     * @param httpResponse HTTP API 호출에 대한 결과
     */
    public PushApiResponse(@NonNull HttpResponse httpResponse) {
        // Only a successful HTTP response is parsed. Otherwise the code is ERROR_HTTP and cause
        // stays null.
        if (httpResponse.isSuccessful()) {
            String jsonStr = httpResponse.getBody();
            try {
                // A non-JSON body or a missing header field lands in the catch as
                // ERROR_RESPONSE_PARSE, so no JSONException ever leaves this constructor.
                JSONObject result = new JSONObject(jsonStr).getJSONObject("header");
                this.successful = result.getBoolean("isSuccessful");
                this.resultCode = result.getInt("resultCode");
                this.resultMessage = result.getString("resultMessage");
            } catch (JSONException e) {
                this.successful = false;
                this.resultCode = PushErrorCode.ERROR_RESPONSE_PARSE;
                this.resultMessage = e.getMessage();
                this.cause = e;
            }
        } else {
            this.successful = false;
            this.resultCode = PushErrorCode.ERROR_HTTP;
            this.resultMessage = ToStringUtils.httpErrorMessage(httpResponse);
        }
    }

    /**
     * 서버 API 요청 결과를 반환한다.
     *
     * @return 서버 API 요청 성공시 true, 실패시 false
     */
    public boolean isSuccessful() {
        // A header with isSuccessful true but a nonzero resultCode still counts as failure here.
        return this.resultCode == PushErrorCode.SUCCESS;
    }

    /**
     * 서버 API 요청 실패 여부를 반환한다.
     *
     * @return 실패시 true, 성공시 false
     */
    public boolean isFailure() {
        return !isSuccessful();
    }

    /**
     * 서버 API 요청 결과를 나타내는 결과 코드를 반환한다.
     *
     * @return 서버 API 요청 결과를 나타내는 결과 코드
     */
    public int getResultCode() {
        return this.resultCode;
    }

    /**
     * 서버 API 요청 관련 결과 메시지를 반환한다.
     *
     * @return 서버 API 요청 결과 메시지
     */
    public String getResultMessage() {
        return this.resultMessage;
    }

    /**
     * 서버 API 요청 관련 발생한 예외를 반환한다.
     *
     * @return 서버 API 요청 시 발생한 예외
     */
    public Throwable getCause() {
        return this.cause;
    }

    /**
     * PushApiResponse를 JSON 문자열로 변환하여 반환한다.
     *
     * @param indent JSON 들여쓰기(Indent) 수준
     * @return JSON 형식의 문자열
     */
    public String toJsonString(int indent) {
        try {
            // Android's JSONObject.put removes a key whose value is null, so a null message or
            // cause is left out rather than written as null.
            JSONObject json = new JSONObject()
                    .put("isSuccessful", this.successful)
                    .put("code", this.resultCode)
                    .put("message", this.resultMessage)
                    .put("cause", this.cause);

            // An indent of zero or less gives compact single-line output; toString() always uses
            // 2.
            return indent > 0 ? json.toString(indent) : json.toString();
        } catch (JSONException e) {
            return toFallbackString();
        }
    }

    /**
     * PushApiResponse를 fallback 형태의 JSON 문자열로 변환하여 반환한다.
     *
     * @return fallback 형태의 JSON 문자열
     */
    public String toFallbackString() {
        return new StringBuilder()
                .append("{")
                .append("\"isSuccessful\" : ").append(this.successful).append(",")
                .append("\"code\" : ").append(this.resultCode).append(",")
                .append("\"message\" : \"").append(this.resultMessage).append("\", ")
                .append("\"cause\" : ").append(this.cause)
                .append("}")
                .toString();
    }

    /**
     * PushApiResponse를 JSON 문자열로 변환하여 반환한다.
     *
     * @return JSON 형식의 문자열
     */
    @Override
    @NonNull
    public String toString() {
        return toJsonString(2);
    }
}
