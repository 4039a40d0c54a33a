package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * 상품 예약등록을 요청할 때 필요한 파라미터들을 모은 모델입니다.
 */
@SuppressWarnings("WeakerAccess")
public class ReservationParams {
    @NonNull
    private final String productId;
    @NonNull
    private final String productType;
    /**
     * The field is boxed to match the builder, but after build it is never null, so getPrice can
     * unbox it.
     */
    @NonNull
    private final Float price;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String userId;
    @NonNull
    private final String countryCode;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final Map<String, String> extras;
    /**
     * The extras and headers maps are held by reference as given and may be null.
     */
    @Nullable
    private final Map<String, String> headers;

    private ReservationParams(
            @NonNull String productId,
            @NonNull String productType,
            @NonNull Float price,
            @NonNull String priceCurrencyCode,
            @NonNull String userId,
            @NonNull String countryCode,
            @Nullable String developerPayload,
            @Nullable Map<String, String> extras,
            @Nullable Map<String, String> headers) {
        this.productId = productId;
        this.productType = productType;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
        this.countryCode = countryCode;
        this.developerPayload = developerPayload;
        this.extras = extras;
        this.headers = headers;
    }

    /**
     * 예약등록 할 상품 ID를 반환합니다.
     *
     * @return 예약등록 할 상품 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 예약등록 할 상품의 상품 유형을 반환합니다.
     *
     * @return 예약등록 할 상품의 상품 유형
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 예약등록 할 상품의 가격을 반환합니다.
     *
     * @return 예약등록 할 상품의 가격
     */
    public float getPrice() {
        // This auto-unboxes the Float, which build guarantees is non-null.
        return price;
    }

    /**
     * 예약등록 할 상품의 통화 코드를 반환합니다.
     *
     * @return 예약등록 할 상품의 통화 코드
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * 예약등록을 신청하는 사용자의 ID를 반환합니다.
     *
     * @return 예약등록을 신청하는 사용자의 ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 예약등록을 신청하는 사용자의 국가 코드를 반환합니다.
     *
     * @return 예약등록을 신청하는 사용자의 국가 코드
     */
    @NonNull
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * 사용자가 임의로 지정한 설명을 반환합니다.
     *
     * @return 사용자가 임의로 지정한 설명
     */
    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * 요청에 전달할 추가 파라미터를 반환합니다.
     *
     * @return 요청에 전달할 추가 파라미터들
     */
    @SuppressWarnings("RedundantSuppression")
    @Nullable
    public Map<String, String> getExtras() {
        return extras;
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
     * {@link ReservationParams} 클래스의 빌더 인스턴스를 반환합니다.
     *
     * @return 빌더
     * @see Builder
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 예약등록 요청을 위해서 파라미터를 모아 {@link ReservationParams} 인스턴스를 생성해주는 빌더 클래스입니다.
     */
    public static class Builder {
        @Nullable
        private String productId;
        @Nullable
        private String productType;
        @Nullable
        private Float price;
        @Nullable
        private String priceCurrencyCode;
        @Nullable
        private String userId;
        @Nullable
        private String countryCode;
        @Nullable
        private String developerPayload;
        @Nullable
        private Map<String, String> extras;
        @Nullable
        private Map<String, String> headers;

        /**
         * The constructor is private, so newBuilder is the only way to obtain a builder.
         */
        private Builder() {
        }

        /**
         * 예약등록 할 상품의 ID를 설정합니다.
         *
         * @param productId 예약등록 할 상품의 ID
         * @return 빌더 객체 자신
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 예약등록 할 상품의 상품 유형을 설정합니다.
         *
         * @param productType 예약등록 할 상품의 상품 유형
         * @return 빌더 객체 자신
         */
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * 예약등록 할 상품의 가격을 설정합니다.
         *
         * @param price 예약등록 할 상품의 가격
         * @return 빌더 객체 자신
         */
        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        /**
         * 예약등록 할 상품의 통화 코드를 설정합니다.
         *
         * @param priceCurrencyCode 예약등록 할 상품의 통화 코드
         * @return 빌더 객체 자신
         */
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * 예약등록을 신청하는 사용자의 ID를 설정합니다.
         *
         * @param userId 예약등록을 신청하는 사용자의 ID
         * @return 빌더 객체 자신
         */
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 예약등록을 신청하는 사용자의 국가 코드를 설정합니다.
         *
         * @param countryCode 예약등록을 신청하는 사용자의 국가 코드
         * @return 빌더 객체 자신
         */
        public Builder setCountryCode(@NonNull String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * 사용자가 임의로 지정한 설명을 설정합니다.
         *
         * @param developerPayload 사용자가 임의로 지정한 설명
         * @return 빌더 객체 자신
         */
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * 요청에 전달할 추가 파라미터를 설정합니다.
         *
         * @param extras 요청에 전달할 추가 파라미터들
         * @return 빌더 객체 자신
         */
        public Builder setExtras(@Nullable Map<String, String> extras) {
            this.extras = extras;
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
         * 스토어 예약등록 요청을 위한 {@link ReservationParams} 객체를 생성합니다.
         * 예약등록에 필요한 파라미터 중에 설정되지 않은 항목이 있는 경우 예외가 발생합니다.
         *
         * @return 상품 예약등록 요청을 위한 파라미터
         */
        public ReservationParams build() {
            // Checks run in field order, so the first missing required field is the one reported.
            // developerPayload, extras and headers are optional.
            Validate.notNullOrEmpty(productId, "ProductId cannot be null or empty.");
            Validate.notNullOrEmpty(productType, "ProductType cannot be null or empty.");
            // Only null is rejected here. Zero and negative prices pass this check.
            Validate.notNull(price, "Price cannot be null.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(countryCode, "Country code cannot be null or empty.");

            return new ReservationParams(
                    productId,
                    productType,
                    price,
                    priceCurrencyCode,
                    userId,
                    countryCode,
                    developerPayload,
                    extras,
                    headers);
        }
    }
}
