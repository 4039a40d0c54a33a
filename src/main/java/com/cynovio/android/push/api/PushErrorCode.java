package com.cynovio.android.push.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * {@link PushApiClient}를 사용하는 과정에서 발생할 수 있는 결과코드
 *
 * @see PushApiClient
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PushErrorCode {
    /**
     * 성공코드는 0.
     */
    int SUCCESS = 0;

    /**
     * Android에서 네트워크에 오류가 있는 경우의 오류코드
     */
    int ERROR_IO = -1;

    /**
     * 요청시도를 위한 데이터 준비과정에서 에러가 발생한 경우
     */
    int ERROR_REQUEST_CREATE = -2;

    /**
     * 서버응답에 대한 파싱과정에서 오류가 발생한 경우
     */
    int ERROR_RESPONSE_PARSE = -3;

    /**
     * HTTP 통신오류가 발생한 경우
     */
    int ERROR_HTTP = -4;

    /**
     * JSON 데이터 파싱과정에서 오류가 발생한 경우
     */
    int ERROR_JSON_EXCEPTION = -5;

    /**
     * Positive, unlike the negative client-side codes above, so it cannot collide with them.
     */
    int ERROR_NOT_FOUND = 40401;
}
