/*
 * Gets a push token from the provider and registers it with the push server, then reports the
 * server's stored record to a RegisterTokenCallback on the UI thread. The registration carries
 * user id, agreement, country, language, device id and timezone. execute takes the user id and
 * latest token from the instance, adjusted for a tenant. If the user id or agreement is missing,
 * queryRegisteredToken first fills them from the server record; otherwise requestToken runs
 * directly. requestToken asks the provider for a token, builds PushRegistrationInfo and calls
 * register. On success it saves the raw token and queries the registered token, so the callback
 * sees server data. The mutable fields userId, latestToken, tenantId and agreement carry state
 * between these steps.
 */
package com.cynovio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.CynoVioPushTenant;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.QueryTokenInfoCallback;
import com.cynovio.android.push.RegisterTokenCallback;
import com.cynovio.android.push.RequestTokenCallback;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.api.PushApiClient;
import com.cynovio.android.push.api.PushErrorCode;
import com.cynovio.android.push.api.ResultCallback;
import com.cynovio.android.push.nncia.PushRegistrationInfo;
import com.cynovio.android.push.nncia.PushTokenInfo;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.util.DeviceIdProvider;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.TimeZoneUtil;
import com.cynovio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Push Token 획득 및 단말을 등록하는 flow 를 나타낸다.
 */
public final class RegisterTokenFlow implements Flow {

    @NonNull
    private final Context context;
    @NonNull
    private final CynoVioPushInstance instance;
    /**
     * Starts as the caller's value. When null, it is filled from the server record, then from the
     * instance's latest agreement, and finally from the default agreement.
     */
    @Nullable
    private CynoVioPushAgreement agreement;
    @NonNull
    private final RegisterTokenCallback callback;

    /**
     * Set by execute from the instance or tenant, then possibly from the server record, and
     * finally from the device id if it is still empty.
     */
    @Nullable
    private String userId;
    /**
     * Holds the previously registered token, already carrying the tenant suffix when a tenant is
     * set, so it can be compared directly with the new suffixed token.
     */
    @Nullable
    private String latestToken;
    /**
     * Assigned only when the instance has a tenant. While null, new tokens are registered without
     * the tenant suffix.
     */
    @Nullable
    private String tenantId;

    /**
     * 인스턴스를 생성한다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param instance 푸시 인스턴스
     * @param agreement 푸시 수신 동의 설정 값
     * @param callback 등록 결과를 통보받을 콜백
     */
    public RegisterTokenFlow(@NonNull Context context, @NonNull CynoVioPushInstance instance,
                             @Nullable CynoVioPushAgreement agreement,
                             @NonNull RegisterTokenCallback callback) {
        this.context = context;
        this.instance = instance;
        this.agreement = agreement;
        this.callback = callback;
    }

    @AnyThread
    @Override
    public void execute() {
        userId = instance.getUserId();
        latestToken = instance.getLatestToken();

        CynoVioPushTenant tenant = instance.getTenant();
        if (tenant != null) {
            tenantId = tenant.getId();
            // With a tenant, the tenant's user id replaces the instance's user id, even when the
            // tenant's value is empty.
            userId = tenant.getUserId();

            // An empty token gets no suffix, so it stays empty and queryTokenInfo can answer 105
            // without a request.
            if (!TextUtils.isEmpty(latestToken)) {
                latestToken = latestToken + TENANT_SEPARATOR + tenantId;
            }
        }

        // If either the user id or the agreement is missing, the server lookup runs first; when
        // both are known it is skipped and a new token is requested directly.
        if (TextUtil.isEmpty(userId) || agreement == null) {
            queryRegisteredToken();
        } else {
            requestToken();
        }
    }

    /**
     * 등록된 토큰 정보를 조회한다.
     */
    private void queryRegisteredToken() {
        queryTokenInfo(latestToken, new QueryTokenInfoCallback() {
            @Override
            public void onQuery(@NonNull PushResult result, @Nullable TokenInfo tokenInfo) {
                // Code 105 (no stored token, or not found on the server) does not stop the flow:
                // registration goes on without server values. Any other failure ends the flow.
                if (result.isFailure() && result.getCode() != 105) {
                    notifyResult(result, null);
                    return;
                }

                if (tokenInfo != null) {
                    // Values from the caller or tenant win; the server record only fills what is
                    // still missing.
                    if (TextUtil.isEmpty(userId)) {
                        userId = tokenInfo.getUserId();
                    }

                    if (agreement == null) {
                        agreement = tokenInfo.getAgreement();
                    }
                }

                requestToken();
            }
        });
    }

    /**
     * 토큰을 발급 받아 등록한다.
     */
    private void requestToken() {
        instance.getService().requestToken(context, new RequestTokenCallback() {
            @Override
            public void onReceive(@NonNull PushResult result, @Nullable final String token) {
                if (result.isFailure()) {
                    logError("GET_TOKEN", token,
                            "Failed to get a token with a push provider", result.getMessage());

                    notifyResult(result, null);
                    return;
                }

                // A success that carries an empty token is turned into code 101, so an empty token
                // is not sent to the server.
                if (TextUtil.isEmpty(token)) {
                    logError("GET_TOKEN", token,
                            "Failed to get a token with a push provider", result.getMessage());

                    PushResult errorResult = new PushResult(101, "Token is null or empty");
                    notifyResult(errorResult, null);

                    return;
                }

                String deviceId = DeviceIdProvider.getDeviceId(context);

                String tokenEx;
                if (tenantId != null) {
                    tokenEx = token + TENANT_SEPARATOR + tenantId;
                } else {
                    tokenEx = token;
                }

                // With no user id from the caller, the tenant or the server, the device id is
                // registered as the user id.
                if (TextUtil.isEmpty(userId)) {
                    userId = deviceId;
                }

                if (agreement == null) {
                    CynoVioPushAgreement latestAgreement = instance.getLatestAgreement();
                    if (latestAgreement == null) {
                        latestAgreement = CynoVioPushAgreement.defaultAgreement();
                    }

                    agreement = latestAgreement;
                }

                CynoVioPushConfiguration configuration = instance.getConfiguration();
                String pushType = instance.getService().getPushType();

                PushRegistrationInfo.Builder registrationInfo = PushRegistrationInfo.builder(tokenEx)
                        .agreement(agreement)
                        .country(configuration.getCountry())
                        .language(configuration.getLanguage())
                        .deviceId(deviceId)
                        .pushType(pushType)
                        .timezoneId(TimeZoneUtil.getId())
                        .userId(userId);

                // A different previous token is sent as oldToken and audited as a refresh. For
                // example, latestToken abc#tenant=t1 and the new tokenEx xyz#tenant=t1 differ, so
                // abc#tenant=t1 becomes oldToken. An equal token is registered without oldToken.
                if (!TextUtil.isEmpty(latestToken) && !tokenEx.equals(latestToken)) {
                    auditTrace("REGISTER", tokenEx, latestToken, "Refresh a token");
                    registrationInfo.oldToken(latestToken);
                }

                PushApiClient api = new PushApiClient(context, configuration.getServiceZone());
                // On success the raw provider token, without the tenant suffix, is saved per push
                // type. The token the server returned is then queried, and that query's result,
                // success or failure, becomes the flow's final result.
                api.register(configuration.getAppKey(), registrationInfo.build(), new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String registeredToken) {
                        // 등록된 토큰 저장
                        PushPreferences.getPreferences(context).putToken(context, pushType, token);

                        // 등록 결과 조회
                        queryTokenInfo(registeredToken, new QueryTokenInfoCallback() {
                            @Override
                            public void onQuery(@NonNull PushResult result, @Nullable TokenInfo tokenInfo) {
                                notifyResult(result, tokenInfo);
                            }
                        });
                    }

                    @Override
                    public void onFailure(CynoVioPushException e) {
                        // Every register failure maps to 104; there is no not-found mapping here,
                        // unlike the query.
                        PushResult errorResult = new PushResult(104, e.getMessage(), e);
                        notifyResult(errorResult, null);
                    }
                });
            }
        });
    }

    /**
     * 토큰 정보를 조회한다.
     *
     * @param token Push Token
     * @param callback 결과를 통보받을 콜백
     */
    private void queryTokenInfo(@Nullable String token, @NonNull final QueryTokenInfoCallback callback) {
        // Answers on the caller's thread with 105 and makes no request when there is no token. In
        // queryRegisteredToken, registration then continues directly.
        if (TextUtils.isEmpty(token)) {
            PushResult result = new PushResult(105, "Token has never been registered.");
            callback.onQuery(result, null);
            return;
        }

        String pushType = instance.getPushType();
        CynoVioPushConfiguration configuration = instance.getConfiguration();
        PushTokenInfo params = new PushTokenInfo(token, pushType);

        PushApiClient api = new PushApiClient(context, configuration.getServiceZone());
        api.query(configuration.getAppKey(), params, new ResultCallback<TokenInfo>() {
                @Override
                public void onSuccess(TokenInfo tokenInfo) {
                    // Results go straight to the given callback, not through the UI thread; each
                    // caller decides whether to finish or continue.
                    PushResult result = PushResult.newSuccess();
                    callback.onQuery(result, tokenInfo);
                }

                @Override
                public void onFailure(CynoVioPushException e) {
                    // ERROR_NOT_FOUND becomes 105 and anything else 104, the same mapping as
                    // QueryTokenInfoFlow.
                    int code = 104;
                    if (e.getCode() == PushErrorCode.ERROR_NOT_FOUND) {
                        code = 105;
                    }
                    PushResult result = new PushResult(code, e.getMessage(), e);
                    callback.onQuery(result, null);
                }
            });
    }

    /**
     * 등록 결과를 callback (UI thread) 으로 통보한다.
     *
     * @param result 처리 결과
     * @param tokenInfo 토큰 정보
     */
    private void notifyResult(@NonNull final PushResult result, @Nullable final TokenInfo tokenInfo) {
        // Every final path of the flow ends here, so onRegister always runs on the UI thread.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(result, tokenInfo);
            }
        });
    }

    /**
     * 감사 로그 출력
     */
    private void auditTrace(@NonNull String action, @Nullable String newToken, @NonNull String oldToken, @NonNull String description) {
        PushAuditLogger.traceWithOldToken(context, action, description, instance.getPushType(), userId, newToken, oldToken);
    }

    /**
     * 에러 로그 출력
     */
    private void logError(@NonNull String action, @Nullable String token, @NonNull String description, @NonNull String detailMessage) {
        // The provider's result message travels in the extra map under detailMessage.
        Map<String, Object> extra = new HashMap<>();
        extra.put("detailMessage", detailMessage);
        PushAuditLogger.log(context, LogLevel.ERROR, action, description, instance.getPushType(), userId, token, extra, null);
    }
}
