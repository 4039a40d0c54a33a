/*
 * Asks the push server to delete this device's latest token and reports the outcome to an
 * UnregisterTokenCallback on the UI thread. execute takes the token from the shared
 * CynoVioPushInstance and adds the tenant suffix when a tenant is set. It then sends the token
 * with the push type through PushApiClient.unregister. Success passes on the token string the
 * server returned. Failure reports code 104 and writes an audit error. A missing token ends the
 * flow with code 0 before any request.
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
import com.cynovio.android.push.UnregisterTokenCallback;
import com.cynovio.android.push.api.PushApiClient;
import com.cynovio.android.push.api.ResultCallback;
import com.cynovio.android.push.nncia.PushKeyValue;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.util.UiThreadHelper;

/**
 * 단말의 토큰을 해지하는 flow 를 나타낸다.
 */
public final class UnregisterTokenFlow implements Flow {

    @NonNull
    private final Context context;
    @NonNull
    private final CynoVioPushInstance instance;
    @NonNull
    private final UnregisterTokenCallback callback;

    /**
     * 인스턴스를 생성한다.
     *
     * @param context 애플리케이션 컨텍스트
     * @param instance 푸시 인스턴스
     * @param callback 해지 결과를 통보받을 콜백
     */
    public UnregisterTokenFlow(@NonNull Context context, @NonNull CynoVioPushInstance  instance,
                               @NonNull UnregisterTokenCallback callback) {
        this.context = context;
        this.instance = instance;
        this.callback = callback;
    }

    @AnyThread
    @Override
    public void execute() {
        final CynoVioPushConfiguration configuration = instance.getConfiguration();

        // No stored token means nothing to unregister, so the callback gets code 0 and a null
        // token without a network request.
        if (TextUtils.isEmpty(instance.getLatestToken())) {
            notifyResult(new PushResult(0, "Already a token has been unregistered."), null);
            return;
        }

        CynoVioPushTenant tenant = instance.getTenant();
        final String token;
        if (tenant != null) {
            // Uses the same combined form RegisterTokenFlow registers, e.g. abc with tenant t1
            // becomes abc#tenant=t1.
            token = instance.getLatestToken() + Flow.TENANT_SEPARATOR + tenant.getId();
        } else {
            token = instance.getLatestToken();
        }

        // PushKeyValue takes the push type first and the token second.
        PushKeyValue params = new PushKeyValue(instance.getPushType(), token);

        PushApiClient api = new PushApiClient(context, configuration.getServiceZone());
        api.unregister(configuration.getAppKey(), params, new ResultCallback<String>() {
            @Override
            public void onSuccess(String unregisteredToken) {
                notifyResult(PushResult.newSuccess(), unregisteredToken);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                // Every server failure maps to 104; this flow has no separate not-found code.
                PushResult result = new PushResult(104, e.getMessage(), e);
                logError("UNREGISTER", instance.getUserId(), token, "Failed to unregister token.", e);
                notifyResult(result, null);
            }
        });
    }

    /**
     * 해지 결과를 callback (UI thread) 으로 통보한다.
     *
     * @param result 결과
     * @param token 해지 요청한 토큰
     */
    private void notifyResult(@NonNull final PushResult result, @Nullable final String token) {
        // Both the early exit and the API callbacks pass through here, so onUnregister runs on the
        // UI thread.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onUnregister(result, token);
            }
        });
    }

    /**
     * 에러 로그 출력
     */
    private void logError(@NonNull String action, @Nullable String userId, @Nullable String token, @NonNull String description, @Nullable Throwable throwable) {
        PushAuditLogger.traceError(context, action, description, instance.getPushType(), userId, token, null, throwable);
    }
}
