package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * 구독 상품 상태를 조회할 때 필요한 파라미터들을 모은 모델입니다.
 */
public class QuerySubscriptionsStatusParams {
    @NonNull
    private final String userId;
    private final boolean includeExpiredSubscriptions;
    @Nullable
    private final Map<String, String> headers;

    private QuerySubscriptionsStatusParams(
            @NonNull String userId,
            boolean includeExpiredSubscriptions,
            @Nullable Map<String, String> headers) {
        this.userId = userId;
        this.includeExpiredSubscriptions = includeExpiredSubscriptions;
        this.headers = headers;
    }

    /**
     * 사용자 ID를 반환합니다.
     *
     * @return 사용자 ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 구독 상품 구매 정보 조회 시 만료된 구독 상품 구매 정보를 포함할지 여부를 반환합니다.
     *
     * @return 결과에 만료된 구독 상품 구매 정보 포함 여부
     */
    public boolean isIncludeExpiredSubscriptions() {
        return includeExpiredSubscriptions;
    }

    /**
     * 각 요청마다 적용할 추가 헤더를 반환합니다.
     *
     * @return 추가 헤더
     */
    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * {@link QuerySubscriptionsStatusParams} 클래스의 빌더 인스턴스를 반환합니다.
     *
     * @return 빌더
     * @see Builder
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 등록된 구독 정보가 있는지 확인하는 조회 통신을 위한 {@link QuerySubscriptionsStatusParams} 객체를 생성하는 빌더입니다.
     */
    public static class Builder {
        @Nullable
        private String userId;
        /**
         * The field is boxed so that build can reject a builder where
         * setIncludeExpiredSubscriptions was never called.
         */
        @Nullable
        private Boolean includeExpiredSubscriptions;
        @Nullable
        private Map<String, String> headers;

        /**
         * 빌더를 생성합니다.
         */
        public Builder() {
        }

        /**
         * 사용자 ID를 설정합니다.
         *
         * @param userId 사용자 ID
         * @return 빌더 객체 자신
         */
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 구독 상품 구매 정보 조회 시 만료된 구독 상품 구매 정보를 포함하도록 설정합니다.
         *
         * @param value 만료된 구독 상품 구매 정보 포함 여부
         * @return 빌더 객체 자신
         */
        public Builder setIncludeExpiredSubscriptions(boolean value) {
            this.includeExpiredSubscriptions = value;
            return this;
        }

        /**
         * 각 요청마다 적용할 추가 헤더를 설정합니다.
         *
         * @param headers 사용자 설정 HTTP request header key-value map
         * @return 빌더 객체 자신
         */
        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * 등록된 구독 정보가 있는지 확인하는 조회 통신을 위한 {@link QuerySubscriptionsStatusParams} 객체를 생성합니다.
         * 사용자 ID 또는 만료 구독 포함 여부가 설정되지 않은 경우 예외가 발생합니다.
         *
         * @return 구독 정보 확인 조회 통신을 위한 파라미터
         */
        public QuerySubscriptionsStatusParams build() {
            // Both the user ID and the expired-subscription flag must be set explicitly. headers
            // may stay null.
            Validate.notNullOrEmpty(userId, "User ID cannot be null.");
            Validate.notNull(includeExpiredSubscriptions, "IncludeExpiredSubscriptions cannot be null");

            // The Boolean unboxes here, which is safe only because the notNull check above has
            // already run.
            return new QuerySubscriptionsStatusParams(userId, includeExpiredSubscriptions, headers);
        }
    }
}
