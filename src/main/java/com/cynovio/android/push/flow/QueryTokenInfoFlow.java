/*
 * Looks up the push server's record for this device's latest token and reports it to a
 * QueryTokenInfoCallback on the UI thread. execute reads the token, push type and configuration
 * from the shared CynoVioPushInstance. It appends the tenant separator and tenant id when a tenant
 * is set, then sends a query through PushApiClient. Success and failure both end in notifyResult,
 * and failures are also written to the audit log. A missing token returns code 105 at once,
 * without a network call.
 */
package com.cynovio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.CynoVioPushTenant;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.QueryTokenInfoCallback;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.api.PushApiClient;
import com.cynovio.android.push.api.PushErrorCode;
import com.cynovio.android.push.api.ResultCallback;
import com.cynovio.android.push.nncia.PushTokenInfo;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.util.UiThreadHelper;

/**
 * 토큰 정보를 조회하는 flow 를 나타낸다.
 */
public final class QueryTokenInfoFlow implements Flow {

    @NonNull
    private final Context context;
    @NonNull
    private final CynoVioPushInstance instance;
    @NonNull
    private final QueryTokenInfoCallback callback;

    /**
     * 인스턴스를 생성한다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param instance 푸시 인스턴스
     * @param callback 조회 결과를 통보받을 콜백
     */
    public QueryTokenInfoFlow(@NonNull Context context, @NonNull CynoVioPushInstance  instance,
                              @NonNull QueryTokenInfoCallback callback) {
        this.context = context;
        this.instance = instance;
        this.callback = callback;
    }

    @AnyThread
    @Override
    public void execute() {
        final CynoVioPushConfiguration configuration = instance.getConfiguration();
        final String pushType = instance.getPushType();

        // With no stored token there is nothing to look up, so the caller gets code 105 and a null
        // TokenInfo before any request is made.
        if (TextUtils.isEmpty(instance.getLatestToken())) {
            PushResult result = new PushResult(105, "Token has never been registered.");
            notifyResult(result, null);
            return;
        }

        CynoVioPushTenant tenant = instance.getTenant();

        final String token;
        if (tenant != null) {
            // Tenant tokens are sent in combined form; e.g. token abc with tenant id t1 becomes
            // abc#tenant=t1.
            token = instance.getLatestToken() + Flow.TENANT_SEPARATOR + tenant.getId();
        } else {
            token = instance.getLatestToken();
        }

        PushTokenInfo params = new PushTokenInfo(token, pushType);

        PushApiClient api = new PushApiClient(context, configuration.getServiceZone());
        api.query(configuration.getAppKey(), params, new ResultCallback<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo tokenInfo) {
                notifyResult(PushResult.newSuccess(), tokenInfo);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                // Only ERROR_NOT_FOUND maps to 105, the same code as the never-registered case
                // above; every other server failure reports 104.
                int code = 104;
                if (e.getCode() == PushErrorCode.ERROR_NOT_FOUND) {
                    code = 105;
                }

                // The audit entry records the token that was actually sent, including any tenant
                // suffix.
                logQueryError(instance.getUserId(), token, "Failed to get tokeninfo.");
                PushResult result = new PushResult(code, e.getMessage(), e);
                notifyResult(result, null);
            }
        });
    }

    /**
     * 조회 결과를 callback (UI thread) 으로 통보한다.
     *
     * @param result 처리 결과
     * @param tokenInfo Token Info
     */
    private void notifyResult(@NonNull final PushResult result, @Nullable final TokenInfo tokenInfo) {
        // execute is marked @AnyThread, so every result, including the early 105, is posted
        // through UiThreadHelper and reaches onQuery on the UI thread.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onQuery(result, tokenInfo);
            }
        });
    }

    /**
     * 에러 로그 출력
     */
    private void logQueryError(@Nullable String userId, @Nullable String token, @NonNull String description) {
        PushAuditLogger.traceError(context, "QUERY", description, instance.getPushType(), userId, token, null, null);
    }
}
