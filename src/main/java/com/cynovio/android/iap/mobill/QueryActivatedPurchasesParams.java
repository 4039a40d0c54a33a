package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * 활성화된 구독 상품 구매 정보를 조회할 때 필요한 파라미터들을 모은 모델입니다.
 */
public class QueryActivatedPurchasesParams {
    /**
     * The value is never null or empty once build has succeeded.
     */
    @NonNull
    private final String userId;
    @Nullable
    private final Map<String, String> headers;

    private QueryActivatedPurchasesParams(
            @NonNull String userId,
            @Nullable Map<String, String> headers) {
        this.userId = userId;
        // The map is stored by reference, not copied, so later changes to the caller's map show
        // through here.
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
     * 각 요청마다 적용할 추가 헤더를 반환합니다.
     *
     * @return 추가 헤더
     */
    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * {@link QueryActivatedPurchasesParams} 클래스의 빌더 인스턴스를 반환합니다.
     *
     * @return 빌더
     * @see Builder
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 활성화된 구독 상품 구매 정보 조회 통신을 위한 {@link QueryActivatedPurchasesParams} 객체를 생성하는 빌더입니다.
     */
    public static class Builder {
        @Nullable
        private String userId;

        @Nullable
        private Map<String, String> headers;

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
         * 활성화된 구독 상품 구매 정보 조회 통신을 위한 {@link QueryActivatedPurchasesParams} 객체를 생성합니다.
         * 사용자 ID가 설정되지 않은 경우 예외가 발생합니다.
         *
         * @return 활성화된 구독 상품 구매 정보 조회 통신을 위한 파라미터
         */
        public QueryActivatedPurchasesParams build() {
            // build is rejected while no user ID has been set or an empty one was set. headers may
            // stay null.
            Validate.notNullOrEmpty(userId, "User ID cannot be null.");

            return new QueryActivatedPurchasesParams(
                    userId,
                    headers);
        }
    }
}
