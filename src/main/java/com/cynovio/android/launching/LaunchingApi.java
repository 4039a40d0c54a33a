package com.cynovio.android.launching;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpRequest;
import com.cynovio.android.http.HttpClient;

import java.io.IOException;
import java.net.URL;

/**
 * Launching Client 가 사용할 API Class<br/>
 */
class LaunchingApi {
    /**
     * 로그캣 출력을 위한 TAG
     */
    private static final String TAG = "LaunchingApi";
    /**
     * 서버 연결 타임아웃 시간
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * 전송 후 서버로 부터 응답 타임아웃 시간
     */
    private static final int READ_TIMEOUT_MS = 5000;

    /**
     * 운영 서버 Host 주소
     */
    private static final String PRODUCTION_HOST = "api-lnc.cloud.pridalio.com";
    /**
     * 알파 서버 Host 주소
     */
    private static final String ALPHA_HOST = "alpha-api-lnc.cloud.pridalio.com";

    /**
     * 서버 존 구분
     */
    private final ServiceZone zone;
    /**
     * API 버전
     */
    private final String version;
    /**
     * 요청에 사용할 AppKey
     */
    private final String appKey;

    /**
     * 생성자
     *
     * @param zone Launching 서비스 서버 존 구분
     * @param version 사용할 API 버전
     * @param appKey 요청에 사용할 AppKey
     */
    LaunchingApi(@NonNull ServiceZone zone, @NonNull String version, @NonNull String appKey) {
        // Instances are immutable, so one instance can serve repeated requests with the same zone,
        // version and key.
        this.zone = zone;
        this.version = version;
        this.appKey = appKey;
    }

    /**
     * 프로젝트 등록 여부 및 설정 정보 요청 API<br/>
     *
     * @param subKeys 서버에서 요청할 스테이지 정보
     * @return Launching API 의 결과 데이터
     * @throws IOException 네트웍 통신 도중 실패한 경우 발생
     */
    @NonNull
    public LaunchingHttpResponse request(
            @Nullable String... subKeys) throws IOException {
        // API 전송을 위한 URL 만들기.
        String url = buildUrl(subKeys);
        // new URL can throw MalformedURLException, which is a subclass of IOException. Callers
        // therefore treat it like a network failure.
        return execute(new URL(url));
    }

    /**
     * Launching 서버 Host 정보를 반환한다.<br/>
     * 서비스 존 정보에 따라 서버 주소를 선택한다.<br/>
     *
     * @param zone 서비스 존.
     * @return 운영 혹은 알파 서버 주소.
     */
    @NonNull
    private String getHost(@NonNull ServiceZone zone) {
        // Reference comparison works here because enum constants are singletons. Every non-ALPHA
        // zone maps to the production host.
        return (ServiceZone.ALPHA == zone) ? ALPHA_HOST : PRODUCTION_HOST;
    }

    /**
     * 서버 접근을 위한 URL를 만든다.<br/>
     *
     * @param subKeys 서버로 부터 필요한 설정 정보를 결정하기 위한 서브 키.
     * @return 생성한 URL 문자열
     */
    @NonNull
    private String buildUrl(
            @Nullable String... subKeys) {
        String host = getHost(zone);
        // 서버 연결을 위한 기본 URL (서비스 명).
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority(host)
                .appendPath("launching")
                .appendPath(version)
                .appendPath("appkeys");
        // appendPath percent-encodes the key, so special characters cannot change the path
        // structure.
        builder.appendPath(appKey);
        builder.appendPath("configurations");

        // Sub keys are joined with '.', for example ("launching","V1") gives subKey=launching.V1.
        StringBuilder subKey = new StringBuilder();
        if (subKeys != null) {
            for (String key : subKeys) {
                subKey.append(key).append(".");
            }
        }
        // This removes the trailing dot. With no sub keys the parameter is still sent, as an empty
        // value.
        if (subKey.length() > 0) {
            subKey.setLength(subKey.length() - 1);
        }

        builder.appendQueryParameter("subKey", subKey.toString());
        return builder.toString();
    }

    /**
     * 네트워크 요청을 처리하는 메소드
     *
     * @param url 서버 접근 URL
     * @return 응답 데이터 객체
     * @throws IOException 네트워킹 도중 발생한 예외 처리.
     */
    @NonNull
    private LaunchingHttpResponse execute(@NonNull URL url) throws IOException {
        // The worst case is about 5 s to connect plus 5 s per read wait before an IOException
        // reaches the caller.
        return HttpClient.execute(DefaultHttpRequest
                                          .newBuilder()
                                          .setUrl(url)
                                          .setMethod("GET")
                                          .setConnectTimeout(CONNECT_TIMEOUT_MS)
                                          .setReadTimeout(READ_TIMEOUT_MS)
                                          .build(),
                                  LaunchingHttpResponse.class);
    }
}
