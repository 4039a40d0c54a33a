package com.cynovio.android.push.nncia;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.TextUtil;

/**
 * 데이터 통신을 위한 API 별 URL 을 만들어주는 유틸리티
 */
public class PushUrlBuilder {
    /**
     * Unused here; buildBaseBuilder always sets the https scheme.
     */
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";

    private static final String API_VERSION = "v2.3";

    private PushUrlBuilder() {
    }

    /**
     * Tokens API 를 위한 URL 을 생성합니다.
     *
     * @param appKey   해당 App 의 appKey
     * @param zone     Alpha, Beta, Real 영역 중 선택
     * @return 생성된 URL
     */
    @NonNull
    public static String buildTokensUrl(@NonNull String appKey, @NonNull ServiceZone zone) {
        // An empty appKey would leave an empty segment in the path, so it is rejected before any
        // URL is built.
        if (appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey MUST be not empty");
        }

        return buildTokensBuilder(appKey, zone).build().toString();
    }

    /**
     * Token API 를 위한 URL 을 생성합니다.
     *
     * @param appKey   해당 App 의 appKey
     * @param token    해당 App 의 token
     * @param pushType 해당 App 의 pushType
     * @param zone Alpha, Beta, Real 영역 중 선택
     * @return 생성된 URL
     */
    @NonNull
    public static String buildTokenUrl(@NonNull String appKey, @NonNull String token, @NonNull String pushType, @NonNull ServiceZone zone) {
        if (appKey.isEmpty() || token.isEmpty() || pushType.isEmpty()) {
            throw new IllegalArgumentException("appKey, token, pushType MUST be not empty");
        }

        // Uri.Builder encodes the token as a path segment, so a "/" in it cannot add extra
        // segments.
        return buildTokensBuilder(appKey, zone)
                .appendPath(token)
                .appendQueryParameter("pushType", pushType)
                .build().toString();
    }

    /**
     * 특정 Token 과 Push 타입에 대한 API URL 을 생성합니다.
     *
     * @param appKey   해당 App 의 appKey
     * @param token    해당 App 의 token
     * @param pushType 해당 App 의 pushType
     * @param zone Alpha, Beta, Real 영역 중 선택
     * @return 생성된 URL
     */
    @NonNull
    static String buildTokenWithPushTypeUrl(@NonNull String appKey, @NonNull String token, @NonNull String pushType, @NonNull ServiceZone zone) {
        // Builds the same URL as buildTokenUrl: the token as the last path segment and pushType as
        // a query parameter.
        if (appKey.isEmpty() || token.isEmpty() || pushType.isEmpty()) {
            throw new IllegalArgumentException("appKey, token, pushType MUST be not empty");
        }

        return buildTokensBuilder(appKey, zone)
                .appendPath(token)
                .appendQueryParameter("pushType", pushType)
                .build().toString();
    }

    /**
     * 앱 사용자의 태그 아이디 API URL 을 생성합니다.
     *
     * @param appKey   해당 App 의 appKey
     * @param userId   앱 사용자의 아이디
     * @param zone Alpha, Beta, Real 영역 중 선택
     * @param tagIds   태그 아이디 쿼리 값 (비어 있으면 생략)
     * @return 생성된 URL
     */
    @NonNull
    public static String buildTagIdsUrl(@NonNull String appKey, @NonNull String userId, @NonNull ServiceZone zone, @Nullable String tagIds) {
        if (appKey.isEmpty() || userId.isEmpty()) {
            throw new IllegalArgumentException("appKey, userId MUST be not empty");
        }

        // The path segment order is fixed: push, version, appkeys, appKey, uids, userId, tag-ids.
        final Uri.Builder uriBuilder = buildBaseBuilder(zone)
                .appendPath("push")
                .appendPath(API_VERSION)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("uids")
                .appendPath(userId)
                .appendPath("tag-ids");

        // A null or empty tagIds leaves the query out entirely instead of sending an empty tagIds
        // parameter.
        if (!TextUtil.isEmpty(tagIds)) {
            uriBuilder.appendQueryParameter("tagIds", tagIds);
        }

        return uriBuilder.build().toString();
    }

    /**
     * Shared prefix for the token URLs; callers append the token path and query after it.
     */
    private static Uri.Builder buildTokensBuilder(@NonNull String appKey, @NonNull ServiceZone zone) {
        return buildBaseBuilder(zone)
                .appendPath("push")
                .appendPath(API_VERSION)
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("tokens");
    }

    // Authority를 선택하기 위함
    private static Uri.Builder buildBaseBuilder(@NonNull ServiceZone zone) {
        Uri.Builder uriBuilder = new Uri.Builder().scheme(SCHEME_HTTPS);
        // Any zone other than ALPHA or BETA, including any zone added later, goes to the real
        // host.
        if (zone == ServiceZone.ALPHA) {
            uriBuilder.authority("alpha-api-push.cloud.pridalio.com");
        } else if (zone == ServiceZone.BETA) {
            uriBuilder.authority("beta-api-push.cloud.pridalio.com");
        } else {
            uriBuilder.authority("api-push.cloud.pridalio.com");
        }


        return uriBuilder;
    }
}
