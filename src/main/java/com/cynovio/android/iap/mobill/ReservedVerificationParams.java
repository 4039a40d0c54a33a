package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * 예약등록한 결제를 검증할 때 필요한 파라미터들을 모은 모델입니다.
 */
public class ReservedVerificationParams {
    @NonNull
    private final String productId;
    /**
     * build guarantees a non-empty payment sequence, even though the getter is annotated Nullable.
     */
    @NonNull
    private final String paymentSequence;
    @NonNull
    private final String purchaseData;
    @Nullable
    private final String purchaseSignature;
    @Nullable
    private final Map<String, String> extras;
    @Nullable
    private final Map<String, String> headers;

    private ReservedVerificationParams(
            @NonNull String productId,
            @NonNull String paymentSequence,
            @NonNull String purchaseData,
            @Nullable String purchaseSignature,
            @Nullable Map<String, String> extras,
            @Nullable Map<String, String> headers) {
        this.productId = productId;
        this.paymentSequence = paymentSequence;
        this.purchaseData = purchaseData;
        this.purchaseSignature = purchaseSignature;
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
     * 예약등록 시 발행된 결제 순번을 반환합니다.
     *
     * @return 예약등록 시 발행된 결제 순번
     */
    @Nullable
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * 스토어에서 반환 받은 결제 결과 데이터를 반환합니다.
     *
     * @return 스토어에서 반환 받은 결제 결과 데이터
     */
    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    /**
     * 스토어에서 반환 받은 결제 결과의 서명을 반환합니다.
     *
     * @return 스토어에서 반환 받은 결제 결과의 서명
     */
    @Nullable
    public String getPurchaseSignature() {
        return purchaseSignature;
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
     * {@link ReservedVerificationParams} 클래스의 빌더 인스턴스를 반환합니다.
     *
     * @return 빌더
     * @see Builder
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 예약 결제 진행 요청을 위해서 파라미터를 모아 {@link ReservedVerificationParams} 인스턴스를 생성해주는 빌더 클래스입니다.
     */
    public static class Builder {
        @Nullable
        private String productId;
        @Nullable
        private String paymentSequence;
        @Nullable
        private String purchaseData;
        @Nullable
        private String purchaseSignature;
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
         * 예약등록 시 발행된 결제 순번을 설정합니다.
         *
         * @param paymentSequence 예약등록 시 발행된 결제 순번
         * @return 빌더 객체 자신
         */
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * 스토어에서 반환 받은 결제 결과 데이터를 설정합니다.
         *
         * @param purchaseData 스토어에서 반환 받은 결제 결과 데이터
         * @return 빌더 객체 자신
         */
        public Builder setPurchaseData(@NonNull String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        /**
         * 스토어에서 반환 받은 결제 결과의 서명을 설정합니다.
         *
         * @param purchaseSignature 스토어에서 반환 받은 결제 결과의 서명
         * @return 빌더 객체 자신
         */
        public Builder setPurchaseSignature(@Nullable String purchaseSignature) {
            this.purchaseSignature = purchaseSignature;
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
         * 예약 결제 진행 요청을 위한 {@link ReservedVerificationParams} 객체를 생성합니다.
         * 상품 ID, 결제 순번, 구매정보 중에 설정되지 않은 항목이 있는 경우 예외가 발생합니다.
         *
         * @return 결제 진행에 필요한 파라미터
         */
        public ReservedVerificationParams build() {
            // Product ID, payment sequence and purchase data are required. The signature, extras
            // and headers may be left null.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null.");
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null.");
            Validate.notNullOrEmpty(purchaseData, "Purchase data cannot be null.");

            return new ReservedVerificationParams(
                    productId,
                    paymentSequence,
                    purchaseData,
                    purchaseSignature,
                    extras,
                    headers);
        }
    }
}
