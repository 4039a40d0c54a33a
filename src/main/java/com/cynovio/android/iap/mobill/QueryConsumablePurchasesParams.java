package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * 미소비된 소비성 상품 구매 내역을 조회할 때 필요한 파라미터들을 모은 모델입니다.
 */
public class QueryConsumablePurchasesParams {
    @NonNull
    private final String userId;

    @Nullable
    private final Map<String, String> headers;

    /**
     * The headers map is kept by reference, so edits by the caller after build are still visible.
     */
    private QueryConsumablePurchasesParams(@NonNull String userId, @Nullable Map<String, String> headers) {
        this.userId = userId;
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
     * {@link QueryConsumablePurchasesParams} 클래스의 빌더 인스턴스를 반환합니다.
     *
     * @return 빌더
     * @see Builder
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 미소비된 소비성 상품 구매 내역 조회 통신을 위한 {@link QueryConsumablePurchasesParams} 객체를 생성하는 빌더입니다.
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
         * 미소비된 소비성 상품 구매 내역 조회 통신을 위한 {@link QueryConsumablePurchasesParams} 객체를 생성합니다.
         * 사용자 ID가 설정되지 않은 경우 예외가 발생합니다.
         *
         * @return 미소비된 소비성 상품 구매 내역 조회 통신을 위한 파라미터
         */
        public QueryConsumablePurchasesParams build() {
            // build requires a non-empty user ID and leaves headers optional.
            Validate.notNullOrEmpty(userId, "User ID cannot be null.");

            return new QueryConsumablePurchasesParams(userId, headers);
        }
    }
}
