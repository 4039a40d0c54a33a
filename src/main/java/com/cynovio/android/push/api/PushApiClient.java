/*
 * Wraps the push server's token and user-tag HTTP endpoints in asynchronous calls that report back
 * through ResultCallback. Each public method builds its URL with PushUrlBuilder for this client's
 * zone, logs the request, and queues a Runnable on the executor. That Runnable calls
 * HttpClient.execute and wraps the reply in PushApiResponse. A reply counts as success only when
 * PushApiResponse holds result code 0. Any other reply, an IOException or a JSON parse error is
 * recorded through PushAuditLogger and passed to onFailure as a CynoVioPushException. Callbacks
 * for network results are invoked on the executor's thread, not posted back to the UI thread.
 */
package com.cynovio.android.push.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpRequest;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.push.concurrent.NamedExecutor;
import com.cynovio.android.push.nncia.PushKeyValue;
import com.cynovio.android.push.nncia.PushRegistrationInfo;
import com.cynovio.android.push.nncia.PushTokenInfo;
import com.cynovio.android.push.nncia.PushUrlBuilder;
import com.cynovio.android.push.nncia.UserTagSet;
import com.cynovio.android.util.Json;
import com.cynovio.android.util.UiThreadHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NHN Cloud Push API를 호출하기 위한 클라이언트.
 */
public class PushApiClient {

    /**
     * Log tag passed to every PushLog.d call in this class.
     */
    private static final String TAG = "nncie";

    /**
     * Used only as the first argument to PushAuditLogger when a request fails.
     */
    private Context context;
    /**
     * Set once in the constructor and never reassigned, so every URL this client builds targets
     * the same zone.
     */
    private ServiceZone serviceZone;
    /**
     * The public methods only build the URL and body and queue a Runnable here; the HTTP call and
     * the callback both happen inside that Runnable.
     */
    private Executor executor;

    /**
     * {@link ServiceZone#REAL} 존에 대한 HTTP API 호출을 하는 새 Push API Client를 생성한다.
     *
     * @param context 애플리케이션 컨텍스트
     */
    public PushApiClient(@NonNull Context context) {
        // Delegates to the two-argument constructor with the REAL zone.
        this(context, ServiceZone.REAL);
    }

    /**
     * {@link ServiceZone}에 대한 HTTP API 호출을 하는 새 Push API Client를 생성한다.
     *
     * @param context     애플리케이션 컨텍스트
     * @param serviceZone Push HTTP API 요청을 수행할 서비스 존
     */
    public PushApiClient(@NonNull Context context, @NonNull ServiceZone serviceZone) {
        this.context = context;
        this.serviceZone = serviceZone;
        // Each client instance obtains its executor from a new NamedExecutor named push-api.
        this.executor = new NamedExecutor("push-api").getExecutor();
    }

    /**
     * Device의 Push Token등록을 위한 HTTP API를 수행한다.
     *
     * @param path     API 요청에 사용할 경로
     * @param info     푸시 서비스 등록 실행에 필요한 정보
     * @param callback 성공/실패 처리를 위한 콜백
     */
    public void register(@NonNull String path, @NonNull PushRegistrationInfo info, @NonNull ResultCallback<String> callback) {
        // Uses the tokens collection URL, with the token carried in the body. Query and unregister
        // instead put the token value and push type into the URL itself.
        final String url = PushUrlBuilder.buildTokensUrl(path, serviceZone);
        final JSONObject body = info.toJsonObject();
        // A null body from toJsonObject means the request cannot be built, so no request is
        // queued. The error is audited first, and then the failure is posted to the UI thread
        // through UiThreadHelper.
        if (body == null) {
            auditError("REGISTER", info.getPushType(), info.getToken(), url, info.toString(), null, "Fail to create request json for registration");

            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ERROR_REQUEST_CREATE is -2. It is the code for failures that happen before
                    // any network call.
                    callback.onFailure(new CynoVioPushException(PushErrorCode.ERROR_REQUEST_CREATE
                            , "fail to create request json for registration"));
                }
            });
            return;
        }

        // The URL and the pretty-printed request body are logged on the caller's thread, before
        // the work is queued.
        PushLog.d(TAG, "register,url=" + url);
        PushLog.d(TAG, "register,request=" + new Json(body).toJsonPrettyString());

        // The url and body are captured as final locals, so the Runnable sends exactly the values
        // computed on the caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends a POST with the JSON body serialized as a string. HttpClient.execute
                    // either returns the reply or throws IOException, which the catch below
                    // handles.
                    HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("POST")
                            .setUrl(url)
                            .setBody(body.toString())
                            .build());

                    // PushApiResponse reads the header object of the body when HttpResponse
                    // reports success. An HTTP reply reported as unsuccessful becomes code -4
                    // (ERROR_HTTP). A body whose header cannot be parsed becomes -3
                    // (ERROR_RESPONSE_PARSE).
                    PushApiResponse pushResponse = new PushApiResponse(response);
                    // Success depends only on the result code being 0 (PushErrorCode.SUCCESS), not
                    // on the header's isSuccessful flag.
                    if (pushResponse.isSuccessful()) {
                        // The raw response body is logged only on the success path. Failures go to
                        // the audit log instead.
                        PushLog.d(TAG, "register,response=" + response.getBody());

                        // The callback receives the token that was sent in the request, not a
                        // value read from the response body.
                        callback.onSuccess(info.getToken());
                    } else {
                        // The audit message carries the server's result message, or the HTTP error
                        // text that PushApiResponse built when the HTTP call itself failed.
                        auditError("REGISTER", info.getPushType(), info.getToken(), url
                                , info.toString(), null
                                , "Failed to register with push server : " + pushResponse.getResultMessage());

                        // Server-side and HTTP failures both reach the caller through an exception
                        // built from the PushApiResponse.
                        callback.onFailure(new CynoVioPushException(pushResponse));
                    }
                } catch (IOException e) {
                    // An IOException means no reply was received, so there is no result message to
                    // record. The exception itself is passed to the audit log instead.
                    auditError("REGISTER", info.getPushType(), info.getToken(), url
                            , info.toString(), null
                            , "Failed to register with push server, caused by IOException", e);

                    // ERROR_IO is -1, which lets callers tell a network failure apart from a
                    // server rejection.
                    callback.onFailure(new CynoVioPushException(PushErrorCode.ERROR_IO, e));
                }
            }
        });
    }

    /**
     * Device의 Push수신을 위한 Token정보를 조회하기 위한 HTTP API를 수행한다.
     *
     * @param path       API 요청에 사용할 경로
     * @param queryInfo  Token조회를 위한 정보, pushKey, appKey
     * @param tokenCallback 성공/실패 처리를 위한 콜백
     */
    public void query(@NonNull String path, @NonNull PushTokenInfo queryInfo, @NonNull ResultCallback<TokenInfo> tokenCallback) {
        // Addresses a single token: the URL carries the token value and its push type, and no body
        // is sent.
        final String url = PushUrlBuilder.buildTokenUrl(path, queryInfo.getToken(), queryInfo.getPushType(), serviceZone);

        PushLog.d(TAG, "query,url=" + url);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A GET with no body. The Content-Type header is still set, as in every
                    // request in this class.
                    HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("GET")
                            .setUrl(url)
                            .build());
                    PushApiResponse pushResponse = new PushApiResponse(response);
                    if (pushResponse.isSuccessful()) {
                        PushLog.d(TAG, "query,response=" + response.getBody());
                        // The body is parsed a second time here for its token object. A missing or
                        // non-object token key throws JSONException, which is reported as
                        // ERROR_JSON_EXCEPTION (-5).
                        JSONObject result = new JSONObject(response.getBody());
                        TokenInfo responsedToken = new TokenInfo(result.getJSONObject("token"));
                        tokenCallback.onSuccess(responsedToken);
                    } else {
                        auditError("QUERY", queryInfo.getPushType(), queryInfo.getToken(), url
                                , queryInfo.toString(), null
                                , "Failed to query to push server : " + pushResponse.getResultMessage());

                        tokenCallback.onFailure(new CynoVioPushException(pushResponse));
                    }
                } catch (IOException e) {
                    auditError("QUERY", queryInfo.getPushType(), queryInfo.getToken(), url
                            , queryInfo.toString(), null
                            , "Failed to query to push server, caused by IOException", e);
                    tokenCallback.onFailure(new CynoVioPushException(PushErrorCode.ERROR_IO, e));
                } catch (JSONException e) {
                    auditError("QUERY", queryInfo.getPushType(), queryInfo.getToken(), url
                            , queryInfo.toString(), null
                            , "Failed to query to push server, caused by JSONException", e);
                    tokenCallback.onFailure(new CynoVioPushException(PushErrorCode.ERROR_JSON_EXCEPTION, e));
                }
            }
        });
    }


    /**
     * Device의 Push수신을 해제하기 위한 HTTP API를 수행한다.
     *
     * @param path        API 요청에 사용할 경로
     * @param keyValue    등록해제를 위한 정보, pushKey, appKey
     * @param tokenCallback 성공/실패 처리를 위한 콜백
     */
    public void unregister(@NonNull String path, @NonNull PushKeyValue keyValue, @NonNull ResultCallback<String> tokenCallback) {
        // The key-value's value fills the token position of buildTokenUrl and its key fills the
        // push-type position, the same slots query fills from PushTokenInfo.
        final String url = PushUrlBuilder.buildTokenUrl(path, keyValue.getValue(), keyValue.getKey(), serviceZone);

        PushLog.d(TAG, "unregister,url=" + url);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A DELETE to the single-token URL, with no body.
                    HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("DELETE")
                            .setUrl(url)
                            .build());
                    PushApiResponse pushResponse = new PushApiResponse(response);
                    if (pushResponse.isSuccessful()) {
                        PushLog.d(TAG, "unregister,response=" + response.getBody());
                        // Success hands back the key-value's value, the same string that was
                        // placed into the URL.
                        tokenCallback.onSuccess(keyValue.getValue());
                    } else {
                        // In the audit record, the key goes into the appKey slot and the value
                        // into the pushKey slot.
                        auditError("UNREGISTER", keyValue.getKey(), keyValue.getValue(), url
                                , keyValue.toString(), null
                                , "Failed to unregister with push server : " + pushResponse.getResultMessage());

                        tokenCallback.onFailure(new CynoVioPushException(pushResponse));
                    }
                } catch (IOException e) {
                    auditError("UNREGISTER", keyValue.getKey(), keyValue.getValue(), url
                            , keyValue.toString(), null
                            , "Failed to unregister with push server, caused by IOException", e);
                    tokenCallback.onFailure(new CynoVioPushException(PushErrorCode.ERROR_IO, e));
                }
            }
        });
    }

    /**
     * 사용자 태그 설정하기 위한 HTTP API를 수행한다.
     *
     * @param path        API 요청에 사용할 경로
     * @param tagSet    사용자 태그 서비스 요청시 필요한 정보
     * @param tokenCallback 성공/실패 처리를 위한 콜백
     */
    public void setUserTags(@NonNull String path, @NonNull UserTagSet tagSet, @NonNull ResultCallback<Set<String>> tokenCallback) {
        // The URL is built from the user id only. Passing null as the last argument puts no tag
        // list into the URL, unlike removeUserTags.
        final String url = PushUrlBuilder.buildTagIdsUrl(path, tagSet.getUserId(), serviceZone, null);
        final JSONObject body = tagSet.toTagIdsJsonObject();
        // Unlike register, this failure is delivered directly on the caller's thread, before
        // anything is queued.
        if (body == null) {
            auditUserTagError(url, tagSet, null, "Fail to create request json for set tags", null);

            tokenCallback.onFailure(new CynoVioPushException(PushErrorCode.ERROR_REQUEST_CREATE,
                    "fail to create request json for set tags"));
            return;
        }

        PushLog.d(TAG, "setUserTags,url=" + url);
        PushLog.d(TAG, "setUserTags,request=" + new Json(body).toJsonPrettyString());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A PUT with the full tag-id body. addUserTags sends the same URL and body
                    // with POST, so the HTTP method is the only difference between the two calls.
                    HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("PUT")
                            .setUrl(url)
                            .setBody(body.toString())
                            .build());

                    PushApiResponse pushResponse = new PushApiResponse(response);
                    if (pushResponse.isSuccessful()) {
                        PushLog.d(TAG, "setUserTags,response=" + response.getBody());
                        // Success reports the tag ids taken from the request's tag set, not any
                        // list returned by the server.
                        tokenCallback.onSuccess(tagSet.getTagIds());
                    } else {
                        auditUserTagError(url, tagSet, null, "Fail to set tags with push server : " + pushResponse.getResultMessage(), null);

                        tokenCallback.onFailure(new CynoVioPushException(pushResponse));
                    }
                } catch (IOException e) {
                    auditUserTagError(url, tagSet, null, "Failed to set tags with push server, caused by IOException", e);
                    tokenCallback.onFailure(new CynoVioPushException(PushErrorCode.ERROR_IO, e));
                }
            }
        });
    }

    /**
     * 사용자 태그 추가하기 위한 HTTP API를 수행한다.
     *
     * @param path        API 요청에 사용할 경로
     * @param tagSet    사용자 태그 서비스 요청시 필요한 정보
     * @param tokenCallback 성공/실패 처리를 위한 콜백
     */
    public void addUserTags(@NonNull String path, @NonNull UserTagSet tagSet, @NonNull ResultCallback<Set<String>> tokenCallback) {
        // Builds the same URL and body as setUserTags.
        final String url = PushUrlBuilder.buildTagIdsUrl(path, tagSet.getUserId(), serviceZone, null);
        final JSONObject body = tagSet.toTagIdsJsonObject();
        if (body == null) {
            auditUserTagError(url, tagSet, null, "Fail to create request json for add tags", null);

            tokenCallback.onFailure(new CynoVioPushException(PushErrorCode.ERROR_REQUEST_CREATE,
                    "fail to create request json for add tags"));
            return;
        }

        PushLog.d(TAG, "addUserTags,url=" + url);
        PushLog.d(TAG, "addUserTags,request=" + new Json(body).toJsonPrettyString());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // POST is the only difference from setUserTags' PUT request.
                    HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("POST")
                            .setUrl(url)
                            .setBody(body.toString())
                            .build());

                    PushApiResponse pushResponse = new PushApiResponse(response);
                    if (pushResponse.isSuccessful()) {
                        PushLog.d(TAG, "addUserTags,response=" + response.getBody());

                        tokenCallback.onSuccess(tagSet.getTagIds());
                    } else {
                        auditUserTagError(url, tagSet, null, "Fail to add tags with push server : " + pushResponse.getResultMessage(), null);

                        tokenCallback.onFailure(new CynoVioPushException(pushResponse));
                    }
                } catch (IOException e) {
                    auditUserTagError(url, tagSet, null, "Failed to add tags with push server, caused by IOException", e);

                    tokenCallback.onFailure(new CynoVioPushException(PushErrorCode.ERROR_IO, e));
                }
            }
        });
    }

    /**
     * 사용자 태그 삭제하기 위한 HTTP API를 수행한다.
     *
     * @param path        API 요청에 사용할 경로
     * @param tagSet    사용자 태그 서비스 요청시 필요한 정보
     * @param tokenCallback 성공/실패 처리를 위한 콜백
     */
    public void removeUserTags(@NonNull String path, @NonNull UserTagSet tagSet, @NonNull ResultCallback<Set<String>> tokenCallback) {
        // A null tag set short-circuits to success with an empty set, on the caller's thread. No
        // request is sent and nothing is audited.
        Set<String> tags = tagSet.getTagIds();
        if (tags == null) {
            tokenCallback.onSuccess(new HashSet<String>());
            return;
        }
        // Tags are passed to buildTagIdsUrl as one comma-joined string, e.g. {"a","b"} gives "a,b" in
        // the set's iteration order. An empty set joins to an empty string and still sends a
        // request.
        final String url = PushUrlBuilder.buildTagIdsUrl(path, tagSet.getUserId(), serviceZone, TextUtils.join(",", tags));

        PushLog.d(TAG, "removeUserTags,url=" + url);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The tags to remove travel only in the URL, so this DELETE carries no body.
                    HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("DELETE")
                            .setUrl(url)
                            .build());
                    PushApiResponse pushResponse = new PushApiResponse(response);
                    if (pushResponse.isSuccessful()) {
                        PushLog.d(TAG, "removeUserTags,response=" + response.getBody());

                        // Calls getTagIds again rather than reusing the tags captured before
                        // queuing, so the callback receives whatever the set returns at this
                        // point.
                        tokenCallback.onSuccess(tagSet.getTagIds());
                    } else {
                        auditUserTagError(url, tagSet, null, "Fail to remove tags with push server : " + pushResponse.getResultMessage(), null);

                        tokenCallback.onFailure(new CynoVioPushException(pushResponse));
                    }
                } catch (IOException e) {
                    auditUserTagError(url, tagSet, null, "Failed to remove tags with push server, caused by IOException", e);

                    tokenCallback.onFailure(new CynoVioPushException(PushErrorCode.ERROR_IO, e));
                }
            }
        });
    }

    /**
     * 사용자 태그 조회하기 위한 HTTP API를 수행한다.
     *
     * @param path        API 요청에 사용할 경로
     * @param tagSet    사용자 태그 서비스 요청시 필요한 정보
     * @param tokenCallback 성공/실패 처리를 위한 콜백
     */
    public void getUserTags(@NonNull String path, @NonNull UserTagSet tagSet, @NonNull ResultCallback<Set<String>> tokenCallback) {
        // Same user-id URL with no tag list, read with GET.
        final String url = PushUrlBuilder.buildTagIdsUrl(path, tagSet.getUserId(), serviceZone, null);

        PushLog.d(TAG, "getUserTags,url=" + url);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("GET")
                            .setUrl(url)
                            .build());
                    PushApiResponse pushResponse = new PushApiResponse(response);
                    if (pushResponse.isSuccessful()) {
                        PushLog.d(TAG, "getUserTags,response=" + response.getBody());

                        // The whole body is parsed to find the tagIds array. A missing key makes
                        // getJSONArray throw, which lands in the JSONException branch below.
                        JSONObject result = new JSONObject(response.getBody());

                        JSONArray tags = result.getJSONArray("tagIds");
                        // Duplicate ids collapse in the HashSet, and the order is not kept. For
                        // example, ["a","a","b"] yields {a, b}.
                        Set<String> set = new HashSet<>();
                        if (tags != null) {
                            for (int i = 0; i < tags.length(); i++) {
                                set.add(tags.getString(i));
                            }
                        }
                        tokenCallback.onSuccess(set);
                    } else {
                        auditUserTagError(url, tagSet, null, "Fail to get tags with push server : " + pushResponse.getResultMessage(), null);

                        tokenCallback.onFailure(new CynoVioPushException(pushResponse));
                    }
                } catch (IOException e) {
                    auditUserTagError(url, tagSet, null, "Failed to get tags with push server, caused by IOException", e);
                    tokenCallback.onFailure(new CynoVioPushException(PushErrorCode.ERROR_IO, e));
                } catch (JSONException e) {
                    auditUserTagError(url, tagSet, null, "Failed to get tags with push server, caused by JSONException", e);
                    tokenCallback.onFailure(new CynoVioPushException(PushErrorCode.ERROR_JSON_EXCEPTION, e));
                }
            }
        });
    }

    /**
     * Overload for failures that have no exception; it forwards null as the throwable.
     */
    private void auditError(@NonNull String method, @NonNull String appKey, @Nullable String pushKey,
                            @NonNull String url, @NonNull String body, @Nullable String error,
                            @NonNull String message) {
        auditError(method, appKey, pushKey, url, body, error, message, null);
    }

    /**
     * Records the SDK-wide user id from CynoVioSdk. Every call in this class passes null for
     * error.
     */
    private void auditError(@NonNull String method, @NonNull String appKey, @Nullable String pushKey,
                            @NonNull String url, @NonNull String body, @Nullable String error,
                            @NonNull String message, @Nullable Throwable throwable) {
        // CynoVioSdk.getUserId() is read at the moment of failure, on whichever thread reports the
        // failure.
        PushAuditLogger.traceErrorWithRequest(context, method, message,
                appKey, CynoVioSdk.getUserId(), pushKey, url, body, error, throwable);
    }

    /**
     * Tag errors record no app key or push key, and the user id comes from the tag set rather than
     * from CynoVioSdk.
     */
    private void auditUserTagError(@NonNull String url, @NonNull UserTagSet tagSet, @Nullable String error,
                                   @NonNull String message, @Nullable Throwable throwable) {
        // The method label is always USER_TAG, for set, add, remove and get alike. Only the
        // message text tells the four operations apart in the audit log.
        PushAuditLogger.traceErrorWithRequest(context, "USER_TAG", message,
                null, tagSet.getUserId(), null, url, tagSet.toString(), error, throwable);
    }
}
