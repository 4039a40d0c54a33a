package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * 스토어 등록 상품을 조회할 때 필요한 파라미터들을 모은 모델입니다.
 */
public class QueryProductDetailsParams {
    private final boolean activated;
    @Nullable
    private final Map<String, String> headers;

    private QueryProductDetailsParams(boolean activated, @Nullable Map<String, String> headers) {
        this.activated = activated;
        this.headers = headers;
    }

    /**
     * 상품 조회 시 사용할 활성화 여부 값을 반환합니다.
     *
     * @return 활성화 여부
     */
    public boolean isActivated() {
        return activated;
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
     * {@link QueryProductDetailsParams} 클래스의 빌더 인스턴스를 반환합니다.
     *
     * @return 빌더
     * @see Builder
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 스토어 등록 상품 조회를 위해서 파라미터를 모아 {@link QueryProductDetailsParams} 인스턴스를 생성해주는 빌더 클래스입니다.
     */
    public static class Builder {
        /**
         * The field is boxed Boolean, so an unset value can be told apart from an explicit false.
         */
        @Nullable
        private Boolean activated;

        @Nullable
        private Map<String, String> headers;

        /**
         * 상품 조회 시 사용할 활성화 여부 값을 설정합니다.
         *
         * @param value 활성화 여부
         * @return 빌더 객체 자신
         */
        public Builder setActivated(@NonNull Boolean value) {
            this.activated = value;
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
         * 요청을 위한 {@link QueryProductDetailsParams} 객체를 생성합니다.
         * activated 값이 설정되지 않은 경우 예외가 발생합니다.
         *
         * @return 스토어 등록 상품 조회 요청을 위한 파라미터
         */
        public QueryProductDetailsParams build() {
            // Leaving activated unset is an error rather than a silent default to false. After
            // this check the value unboxes safely.
            Validate.notNull(activated, "Activated cannot be null.");

            return new QueryProductDetailsParams(
                    activated,
                    headers);
        }
    }
}
