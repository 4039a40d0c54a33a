package com.cynovio.android.launching;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.Validate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Launching 서비스 매니저.<br/>
 * 프로젝트 별 동작에 필요한 정책정보를 로드한다.<br/>
 */
public class LaunchingManager {
    /**
     * 로그캣 출력을 위한 TAG
     */
    private static final String TAG = "nncba";

    /**
     * 설정정보 요청 시 사용하는 서브키 버전.
     */
    private static final String API_VERSION = "V1";

    /**
     * Launching API 버전.
     */
    private static final String VERSION = "v3.0";

    /**
     * Launching 서비스 접근을 위한 AppKey(운영).
     */
    private static final String PRODUCTION_KEY = "YOUR_PRODUCTION_APP_KEY";

    /**
     * Launching 서비스 접근을 위한 AppKey(알파).
     */
    private static final String ALPHA_KEY = "YOUR_ALPHA_APP_KEY";

    /**
     * 기본 정책을 가져오기 위한 서브키.
     */
    private static final String SERVICE_PATH = "launching";

    /**
     * Launching 서버 API를 요청하기 위한 객체.
     */
    private final LaunchingApi api;

    /**
     * Launching 서버 데이터를 프리퍼런스에 저장하고 가져오기 위한 객체.
     */
    private final LaunchingPreferences preferences;

    /**
     * 프로젝트 아이디.<br/>
     * 프로젝트 별 설정정보를 요청하고 캐쉬하는 데 사용되는 항목.<br/>
     */
    private final String appKey;

    /**
     * Application Context.
     */
    private final Context context;

    /**
     * 프로젝트 운영 서버 Zone 정보.<br/>
     * 운영, 알파.
     */
    private final ServiceZone zone;

    /**
     * 캐쉬 데이터 처리를 위한 변수.<br/>
     * 프로젝트 별 CM 정책정보를 캐쉬해둔 객체.<br/>
     */
    private LaunchingConfig cachedConfig;

    /**
     * 캐쉬 데이터 처리를 위한 변수.<br/>
     * configLoaded가 true인 경우 프로젝트 설정정보를 가져와 캐쉬을 만들었음을 의미한다.<br/>
     */
    private boolean configLoaded;

    /**
     * 생성자.
     *
     * @param context 어플리케이션 컨텍스트.
     * @param zone 서버 Zone 구분.(운영 / 알파)
     * @param appKey 프로젝트 아이디.
     */
    public LaunchingManager(@NonNull Context context, @NonNull ServiceZone zone, @NonNull String appKey) {
        // Only the application context should be kept here, since this manager holds it for the
        // whole lifetime of the cache and passes it on to the logger.
        this.context = context;

        // The access key for the API comes from the zone, not from the project appKey. The appKey
        // is sent separately as the subKey value and is also used as the cache key.
        String key = selectAppKey(zone);

        this.api = new LaunchingApi(zone, VERSION, key);
        this.appKey = appKey;
        this.zone = zone;

        this.preferences = new LaunchingPreferences(context);
    }

    /**
     * 설정정보를 불러온다.<br/>
     *
     * @return {@link LaunchingConfig} 객체.
     */
    @Nullable
    @WorkerThread
    private LaunchingConfig loadConfig() {
        // Stays null when the remote fetch fails and there is also no cached JSON, or the cached
        // JSON no longer parses. Callers must handle a null config.
        LaunchingConfig result = null;
        // CM 서버에서 설정정보를 가져온다.
        LaunchingConfig config = fetchRemoteConfig();
        // CM 서버로 부터 전달 받은 데이터가 있다면 이를 프리퍼런스에 캐쉬한다.
        if (config != null) {
            // 네트워크 전달 받은 프로젝트별 설정 정보 프리퍼런스 저장.
            preferences.putValue(appKey, config.getJson().toString());
            // A fresh server response always replaces the preference copy, so the cache holds the
            // last successful configuration for this appKey.
            result = config;
        } else {
            // CM 서버로 부터 가져오지 못한 경우 캐쉬된 데이터를 활용.
            String cachedJson = preferences.getValue(appKey);
            // Both a missing entry (null) and an empty string skip parsing and leave the result
            // null.
            if (!TextUtils.isEmpty(cachedJson)) {
                try {
                    result = new LaunchingConfig(cachedJson);
                } catch (JSONException e) {
                    // A corrupt cached entry is not removed. It will be parsed again and fail
                    // again on the next cold load, until a successful fetch overwrites it.
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Launching API 를 사용하여 서버로 부터 프로젝트 별 설정값을 가져온다.
     *
     * @return CM 관련 설정정보
     */
    @Nullable
    private LaunchingConfig fetchRemoteConfig() {
        String responseBody;

        try {
            // Launching 서버에 설정정보를 요청한다.
            LaunchingHttpResponse response = api.request(SERVICE_PATH, API_VERSION, appKey);
            // 응답에 대한 결과가 정상이 아니라면 null을 리턴한다.
            if (!response.isSuccessful()) {
                // Any non-success HTTP status is handled like a network failure, so loadConfig
                // falls back to the cached copy.
                return null;
            }

            // 응답 결과 중에 바디 데이터가 없다면 null을 리턴한다.
            responseBody = response.getBody();
            if (responseBody == null) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }

        // JSON parsing is done in a second try block, so malformed bodies are caught separately
        // from IOExceptions.
        try {
            // 프로젝트 등록 유무와 설정정보를 응답결과(JSON) 본문으로 부터 생성한다.
            LaunchingResponse response = new LaunchingResponse(responseBody);
            LaunchingConfig result = null;
            // Success needs both isSuccessful=true and resultCode 0. Any other result returns null
            // without being reported, except for 90404.
            if (response.isSuccess()) {
                result = response.getLaunchingConfig();
            } else if (response.getResultCode() == 90404) {
                // 등록되지 않은 프로젝트에 대한 서버 응답 코드.
                int errorCode = LaunchingResponse.UNREGISTERED_PROJECT_CODE;
                // The server code 90404 is mapped to the SDK code UNREGISTERED_PROJECT_CODE (9001)
                // before it is logged.
                reportFailure(errorCode, response, responseBody);
            }

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 설정정보를 불러온다.<br/>
     * 기본정책 및 전달받은 프로젝트 정책에 대한 설정정보를 반환한다.
     *
     * @return Properties {@link LaunchingConfig}
     */
    @Nullable
    @WorkerThread
    public synchronized LaunchingConfig getLaunching() {
        // This method blocks on network I/O, so calling it from the UI thread is rejected.
        Validate.runningNotOnUiThread(LaunchingManager.class.getCanonicalName() + "#getLaunching() method should be called from the worker thread");

        // The flag is set even when the load returned null. After one failed load, every later
        // call returns null without retrying, for the life of this instance.
        if (configLoaded) {
            logDebug("Returns the cached launch information.");
            // 캐쉬된 프로젝트 설정정보가 존재한다면 해당 데이터를 리턴한다.
            return cachedConfig;
        } else {
            // synchronized makes sure only one thread performs the load. Concurrent callers wait
            // and then read the cached result.
            logDebug("Request launch information.");
            // 캐쉬된 데이터가 없다면 설정 값을 로드한다.
            cachedConfig = loadConfig();
            // 다음번 호출에는 캐쉬된 값을 가져오도록 플래그를 설정한다.
            configLoaded = true;
            return cachedConfig;
        }
    }

    /**
     * 프로젝트 서버구분(Proudction / Alpha)에 따른 AppKey 를 선택한다.
     *
     * @param zone 프로젝트 서버 구분
     * @return 해당 프로젝트 접근가능한 AppKey
     */
    @NonNull
    private String selectAppKey(@NonNull ServiceZone zone) {
        String key;
        // Any zone other than ALPHA, including values added later, uses the production key.
        if (ServiceZone.ALPHA.equals(zone)) {
            key = ALPHA_KEY;
        } else {
            key = PRODUCTION_KEY;
        }
        return key;
    }

    /**
     * 디버그 로그 출력용 메소드. 현재는 아무것도 출력하지 않는다.
     */
    private void logDebug(@NonNull String message) {
    }

    /**
     * 조건에 맞지 않아 실행되지 않은 경우 처리하도록 한다.
     * @param errorCode 서버 오류코드
     * @param response 통신한 LaunchingResponse 객체
     * @param responseBody 서버 응답 본문 내용
     */
    private void reportFailure(int errorCode, @NonNull LaunchingResponse response, @Nullable String responseBody) {
        String message = response.getResultCode() + ":" + response.getResultMessage();
        logEvent(errorCode, message, responseBody);
    }

    /**
     * SDK 로그를 전송하도록 한다.
     * @param errorCode SDK 정의된 에러코드
     * @param message 오류 메시지
     * @param responseBody 서버 응답 본문 내용
     */
    private void logEvent(int errorCode, @Nullable String message, @Nullable String responseBody) {
        // extras are sent only when a body exists, so the logger receives null otherwise and
        // creates its own map.
        Map<String, Object> extras = null;
        if (responseBody != null) {
            extras = new HashMap<>();
            extras.put("responseBody", responseBody);
        }

        LaunchingLogger.logErrorWithExtras(context, appKey, zone, errorCode, message, extras);
    }
}
