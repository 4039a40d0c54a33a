package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 상태 변경 통신을 위한 요청 정보 객체 클래스입니다.
 */
class ChangeStatusRequest extends MobillRequestPost {
    private static final String apiVersion = "v2.1";
    private final URL url;
    private final String body;

    /**
     * {@link MobillRequestPost} 생성자 함수를 호출합니다.
     *
     * @param baseUrl API base url
     * @param userId  사용자 ID
     * @param params  구매 상태 변경 요청을 위한 파라미터
     * @throws MalformedURLException {@link URL} 생성에 실패한 경우
     * @throws JSONException         요청 body 생성에 실패한 경우
     */
    @SuppressWarnings("WeakerAccess")
    ChangeStatusRequest(@NonNull URL baseUrl, @NonNull String userId, @NonNull ChangeStatusParams params)
            throws MalformedURLException, JSONException {
        super(userId, params.getHeaders());

        // The path segments are appended after the base URL's own path. For example, a base path
        // "/a" becomes "/a/sdk/v2.1/payments/change".
        final Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath(apiVersion)
                .appendPath("payments")
                .appendPath("change")
                .build();

        // The URL is built from the Uri text, so an invalid result surfaces as
        // MalformedURLException from the constructor.
        this.url = new URL(uri.toString());
        this.body = createBody(params);
    }

    /**
     * 구매 상태 변경 요청을 위한 {@code body} 를 생성합니다.
     *
     * @param params 구매 상태 변경 요청을 위한 파라미터
     * @return JSON 형식의 {@link String}
     * @throws JSONException JSON 문법 오류시에 예외가 발생합니다.
     */
    @NonNull
    @SuppressWarnings("SpellCheckingInspection")
    private String createBody(@NonNull ChangeStatusParams params) throws JSONException {
        final JSONObject json = new JSONObject();
        // putOpt skips null values, so a missing token or status is left out of the body instead
        // of being sent as JSON null.
        json.putOpt("accessToken", params.getAccessToken());
        json.putOpt("status", params.getPurchaseStatus());
        return json.toString();
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }
}
