package com.cynovio.android.launching;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launching API 의 결과값과 요청할 정보를 포함하는 클래스.
 */
public class LaunchingResponse {
    /**
     * 등록되지 않았거나 잘못된 프로젝트 아이디에 대한 오류코드.<br/>
     */
    public static final int UNREGISTERED_PROJECT_CODE = 9001;
    /**
     * 서버 응답 성공 유무.
     */
    private boolean successful;
    /**
     * API 요청 결과에 대한 코드값.(0: 정상)
     */
    private int resultCode;
    /**
     * API 요청 결과에 대한 메시지.
     */
    private String resultMessage;
    /**
     * 서버 응답 Body 데이터.
     */
    private final JSONObject body;

    /**
     * 서버 응답을 위한 생성자.<br/>
     *
     * @param jsonObject 서버 응답 본문 데이터
     * @throws JSONException 데이터 처리 중 오류 발생 시
     */
    LaunchingResponse(@NonNull JSONObject jsonObject) throws JSONException {
        // 응답 헤더에 대한 결과 데이터를 읽어오도록 한다.
        JSONObject header = jsonObject.getJSONObject("header");
        // Missing header fields default to failure with code -1, so a partial header never counts
        // as success.
        this.successful = header.optBoolean("isSuccessful", false);
        this.resultCode = header.optInt("resultCode", -1);
        this.resultMessage = header.optString("resultMessage", "");
        // The whole response, header included, is kept. The "launching" section is read from it
        // later.
        this.body = jsonObject;
    }

    LaunchingResponse(@NonNull String stringJSONObject) throws JSONException {
        this(new JSONObject(stringJSONObject));
    }

    /**
     * 서버 응답 성공 유무를 반환한다.
     *
     * @return 서버 응답 상태 (true: 성공, false: 실패)
     */
    boolean isSuccess() {
        // 요청이 성공하고 결과 값이 0(정상)인 경우만 성공으로 판단한다.
        return successful && (resultCode == 0);
    }

    /**
     * API 요청 결과에 대한 코드값을 반환 받기 위한 메소드.
     *
     * @return 에러 코드값.
     */
    int getResultCode() {
        return resultCode;
    }

    /**
     * API 요청 결과에 대한 메시지를 반환 받기 위한 메소드.
     *
     * @return 관련 에러 메시지.
     */
    @NonNull
    String getResultMessage() {
        return resultMessage;
    }

    /**
     * {@link LaunchingConfig}를 반환 받기 위한 메소드.
     *
     * @return JSON 형태의 설정 정보 객체.
     * @throws JSONException 전달 받은 설정 정보 부족 시 예외 발생.
     */
    @Nullable
    LaunchingConfig getLaunchingConfig() throws JSONException {
        // A successful response without a "launching" object yields null, which loadConfig treats
        // like a failed fetch.
        JSONObject bodyObject = body.optJSONObject("launching");
        if (bodyObject == null) {
            return null;
        }

        return new LaunchingConfig(bodyObject);
    }
}
