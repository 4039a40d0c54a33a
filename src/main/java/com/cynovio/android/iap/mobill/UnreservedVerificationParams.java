package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * 예약등록을 하지 않은 결제를 검증할 때 필요한 파라미터들을 모은 모델입니다.
 */
public class UnreservedVerificationParams {
    @NonNull
    private final String productId;
    @NonNull
    private final String purchaseData;
    @Nullable
    private final String purchaseSignature;
    /**
     * The field is boxed to mirror the builder, but build guarantees it is non-null, so getPrice
     * can unbox it.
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
    private final Map<String, String> extras;
    @Nullable
    private final Map<String, String> headers;

    private UnreservedVerificationParams(@NonNull String productId,
                                         @NonNull String purchaseData,
                                         @Nullable String purchaseSignature,
                                         @NonNull Float price,
                                         @NonNull String priceCurrencyCode,
                                         @NonNull String userId,
                                         @NonNull String countryCode,
                                         @Nullable Map<String, String> extras,
                                         @Nullable Map<String, String> headers) {
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.purchaseSignature = purchaseSignature;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
        this.countryCode = countryCode;
        this.extras = extras;
        this.headers = headers;
    }

    /**
     * 결제할 상품의 ID를 반환합니다.
     *
     * @return 결제할 상품의 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 스토어에서 반환받은 결제 결과 데이터를 반환합니다.
     *
     * @return 스토어에서 반환받은 결제 결과 데이터
     */
    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    /**
     * 스토어에서 반환받은 결제 결과의 서명을 반환합니다.
     *
     * @return 스토어에서 반환받은 결제 결과의 서명
     */
    @Nullable
    public String getPurchaseSignature() {
        return purchaseSignature;
    }

    /**
     * 결제할 상품의 가격을 반환합니다.
     *
     * @return 결제할 상품의 가격
     */
    public float getPrice() {
        return price;
    }

    /**
     * 결제할 상품의 통화 코드를 반환합니다.
     *
     * @return 결제할 상품의 통화 코드
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * 결제를 진행하는 사용자 ID를 반환합니다.
     *
     * @return 결제를 진행하는 사용자 ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 결제를 진행하는 사용자의 국가 코드를 반환합니다.
     *
     * @return 결제를 진행하는 사용자의 국가 코드
     */
    @NonNull
    public String getCountryCode() {
        return countryCode;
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
     * {@link UnreservedVerificationParams} 클래스의 빌더 인스턴스를 반환합니다.
     *
     * @return 빌더
     * @see Builder
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 예약등록을 하지 않은 경우의 결제 진행 요청을 위해서 파라미터를 모아 {@link UnreservedVerificationParams} 인스턴스를 생성해주는 빌더 클래스입니다.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Builder {
        @Nullable
        private String productId;
        @Nullable
        private String purchaseData;
        @Nullable
        private String purchaseSignature;
        @Nullable
        private Float price;
        @Nullable
        private String priceCurrencyCode;
        @Nullable
        private String userId;
        @Nullable
        private String countryCode;
        @Nullable
        private Map<String, String> extras;
        @Nullable
        private Map<String, String> headers;

        /**
         * 결제할 상품의 ID를 설정합니다.
         *
         * @param productId 결제할 상품의 ID
         * @return 빌더 객체 자신
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 스토어에서 반환받은 결제 결과 데이터를 설정합니다.
         *
         * @param purchaseData 스토어에서 반환받은 결제 결과 데이터
         * @return 빌더 객체 자신
         */
        public Builder setPurchaseData(@NonNull String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        /**
         * 스토어에서 반환받은 결제 결과의 서명을 설정합니다.
         *
         * @param purchaseSignature 스토어에서 반환받은 결제 결과의 서명
         * @return 빌더 객체 자신
         */
        public Builder setPurchaseSignature(@Nullable String purchaseSignature) {
            this.purchaseSignature = purchaseSignature;
            return this;
        }

        /**
         * 결제할 상품의 가격을 설정합니다.
         *
         * @param price 결제할 상품의 가격
         * @return 빌더 객체 자신
         */
        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        /**
         * 결제할 상품의 통화 코드를 설정합니다.
         *
         * @param priceCurrencyCode 결제할 상품의 통화 코드
         * @return 빌더 객체 자신
         */
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * 결제를 진행하는 사용자의 ID를 설정합니다.
         *
         * @param userId 결제를 진행하는 사용자의 ID
         * @return 빌더 객체 자신
         */
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 결제를 진행하는 사용자의 국가 코드를 설정합니다.
         *
         * @param countryCode 결제를 진행하는 사용자의 국가 코드
         * @return 빌더 객체 자신
         */
        public Builder setCountryCode(@NonNull String countryCode) {
            this.countryCode = countryCode;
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
         * 예약등록을 하지 않은 경우의 결제 진행 요청을 위한 {@link UnreservedVerificationParams} 객체를 생성합니다.
         * 결제 진행에 필요한 파라미터 중에 설정되지 않은 항목이 있는 경우 예외가 발생합니다.
         *
         * @return 결제 진행에 필요한 파라미터
         */
        public UnreservedVerificationParams build() {
            // Six fields are required and checked in order, and the first unset one stops the
            // build. The signature, extras and headers are optional.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null.");
            Validate.notNullOrEmpty(purchaseData, "Purchase data cannot be null.");
            // Only null is rejected here, so any float value, including 0 or a negative one, is
            // accepted.
            Validate.notNull(price, "Price cannot be null.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(countryCode, "Country code cannot be null or empty.");

            return new UnreservedVerificationParams(
                    productId,
                    purchaseData,
                    purchaseSignature,
                    price,
                    priceCurrencyCode,
                    userId,
                    countryCode,
                    extras,
                    headers);
        }
    }
}
