package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 성공된 인앱 구매 상품에 대한 정보.
 */
public class IapPurchase {
    /**
     * These keys form the JSON contract of toJsonObject(). Renaming one changes the output that
     * consumers read.
     */
    private static final String storeCodeKey = "storeCode";
    private static final String paymentIdKey = "paymentId";
    private static final String paymentSequenceKey = "paymentSequence";
    private static final String originalPaymentIdKey = "originalPaymentId";
    private static final String linkedPaymentIdKey = "linkedPaymentId";
    private static final String productIdKey = "productId";
    private static final String productSeqKey = "productSeq";
    private static final String productTypeKey = "productType";
    private static final String userIdKey = "userId";
    private static final String priceKey = "price";
    private static final String priceCurrencyCodeKey = "priceCurrencyCode";
    private static final String accessTokenKey = "accessToken";
    private static final String purchaseTypeKey = "purchaseType";
    private static final String purchaseTimeKey = "purchaseTime";
    private static final String expiryTimeKey = "expiryTime";
    private static final String developerPayloadKey = "developerPayload";

    /**
     * 스토어 코드
     */
    @NonNull
    private final String storeCode;

    /**
     * 구매 ID
     */
    @Nullable
    private final String paymentId;

    /**
     * 갱신된 구독 상품에 대한 원 구매 ID
     */
    @Nullable
    private final String originalPaymentId;

    /**
     * 기존 구매 ID와 연결하기 위한 구매 ID
     */
    @Nullable
    private final String linkedPaymentId;

    /**
     * 구매 일련번호
     */
    @NonNull
    private final String paymentSequence;

    /**
     * 구매한 상품의 ID
     */
    @NonNull
    private final String productId;

    /**
     * 상품 일련 번호
     */
    @NonNull
    private final String productSeq;

    /**
     * 상품 유형
     */
    @NonNull
    private final String productType;

    /**
     * 구매한 사용자 ID
     */
    @NonNull
    private final String userId;

    /**
     * 구매한 상품 가격
     */
    @NonNull
    private final Float price;

    /**
     * 구매한 상품 가격에 대한 통화 코드
     */
    @NonNull
    private final String priceCurrencyCode;

    /**
     * 구매 토큰 값
     */
    @NonNull
    private final String accessToken;

    /**
     * 구매 타입
     */
    @Nullable
    private final String purchaseType;

    /**
     * 구매 시간
     */
    @Nullable
    private final Long purchaseTime;

    /**
     * 구매 만료일
     */
    @Nullable
    private final Long expiryTime;

    /**
     * 구매에 대한 개발자 전달 데이터
     */
    @Nullable
    private final String developerPayload;

    /**
     * 추가 파라미터 정보
     */
    @Nullable
    private final Map<String, String> extras;

    /**
     * Validation is in the constructor, so build() throws IllegalArgument-style errors from
     * Validate when a required field is missing. paymentId, originalPaymentId and linkedPaymentId
     * may be null.
     */
    private IapPurchase(@NonNull Builder builder) {
        Validate.notNullOrEmpty(builder.storeCode, "Store code cannot be null.");
        Validate.notNullOrEmpty(builder.paymentSequence, "Payment sequence cannot be null or empty.");
        Validate.notNullOrEmpty(builder.productId, "Product ID cannot be null or empty.");
        Validate.notNullOrEmpty(builder.productSeq, "Product sequence cannot be null.");
        Validate.notNullOrEmpty(builder.productType, "Product type cannot be null or empty.");
        Validate.notNullOrEmpty(builder.userId, "User ID cannot be null or empty.");
        // price is boxed in the builder. A builder that never called setPrice fails here, while an
        // explicit 0 passes.
        Validate.notNull(builder.price, "Price cannot be null.");
        Validate.notNullOrEmpty(builder.priceCurrencyCode, "Price currency code cannot be null.");
        Validate.notNullOrEmpty(builder.accessToken, "Access token cannot be null.");

        this.storeCode = builder.storeCode;
        this.paymentId = builder.paymentId;
        this.originalPaymentId = builder.originalPaymentId;
        this.linkedPaymentId = builder.linkedPaymentId;
        this.paymentSequence = builder.paymentSequence;
        this.productId = builder.productId;
        this.productSeq = builder.productSeq;
        this.productType = builder.productType;
        this.userId = builder.userId;
        this.price = builder.price;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.accessToken = builder.accessToken;
        this.purchaseType = builder.purchaseType;
        this.purchaseTime = builder.purchaseTime;
        this.expiryTime = builder.expiryTime;
        this.developerPayload = builder.developerPayload;
        // The extras map is kept by reference and is never copied.
        this.extras = builder.extras;
    }

    /**
     * 구매 ID를 반환한다.
     *
     * @return 구매 ID
     */
    @Nullable
    public String getPaymentId() {
        return paymentId;
    }

    /**
     * 구독 상품에 대한 원 구매 ID를 반환한다.
     *
     * @return 원 구매 ID
     */
    @Nullable
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    /**
     * 기존 구매 ID와 연결하기 위한 구매 ID를 반환한다.
     *
     * @return 기존 구매 ID와 연결하기 위한 구매 ID
     */
    @Nullable
    public String getLinkedPaymentId() {
        return linkedPaymentId;
    }

    /**
     * 구매 일련 번호를 반환한다.
     *
     * @return 구매 일련번호
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * 구매한 상품 ID를 반환한다.
     *
     * @return 상품 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 구매한 상품 유형을 반환한다.
     *
     * @return 상품 유형
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 사용자 ID를 반환한다.
     *
     * @return 사용자 ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 상품 가격을 반환한다.
     *
     * @return 상품 가격
     */
    public float getPrice() {
        // Auto-unboxing is guaranteed to work because the constructor rejected a null price.
        return price;
    }

    /**
     * 상품 가격에 대한 통화 코드를 반환한다.
     *
     * @return 통화 코드
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * 접근 토큰을 반환한다.
     *
     * @return 접근 토큰
     */
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 구매 유형을 반환한다.
     *
     * @return 구매 유형
     */
    @Nullable
    public String getPurchaseType() {
        return purchaseType;
    }

    /**
     * 구매 시간을 반환한다.
     *
     * @return 구매 시간
     */
    public long getPurchaseTime() {
        // Returns 0 when no time was set, so 0 cannot be told apart from an actual value of 0.
        return purchaseTime != null ? purchaseTime : 0;
    }

    /**
     * 구매 만료 시간을 반환한다.<br />
     *
     * @return 만료 시간
     */
    public long getExpiryTime() {
        return expiryTime != null ? expiryTime : 0;
    }

    /**
     * 개발자 전달 데이터를 반환한다.
     *
     * @return 개발자 전달 데이터
     */
    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * 설정된 추가 파라미터 정보 중, {@code key}에 해당하는 값을 반환한다.
     *
     * @param key 추가 파라미터 key
     * @return 추가 파라미터 value
     */
    @Nullable
    public String getExtra(@NonNull String key) {
        // The containsKey check also means a key stored with a null value returns null, the same
        // as a missing key.
        if (extras != null && extras.containsKey(key)) {
            return extras.get(key);
        }

        return null;
    }

    /**
     * 구매한 상품의 일련번호를 반환한다.
     *
     * @return 상품 일련번호
     */
    @NonNull
    public String getProductSeq() {
        return productSeq;
    }

    /**
     * 스토어 코드를 반환한다.
     *
     * @return 스토어 코드
     */
    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Extras are not serialized. putOpt leaves out the nullable IDs, purchaseType, times and
     * payload when they are null.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // Writes accessToken in plain text. Anything that logs toString() output writes the token
        // too.
        return new JSONObject()
                .putOpt(storeCodeKey, storeCode)
                .putOpt(paymentIdKey, paymentId)
                .putOpt(paymentSequenceKey, paymentSequence)
                .putOpt(originalPaymentIdKey, originalPaymentId)
                .putOpt(linkedPaymentIdKey, linkedPaymentId)
                .putOpt(productIdKey, productId)
                .putOpt(productSeqKey, productSeq)
                .putOpt(productTypeKey, productType)
                .putOpt(userIdKey, userId)
                .putOpt(priceKey, price)
                .putOpt(priceCurrencyCodeKey, priceCurrencyCode)
                .putOpt(accessTokenKey, accessToken)
                .putOpt(purchaseTypeKey, purchaseType)
                .putOpt(purchaseTimeKey, purchaseTime)
                .putOpt(expiryTimeKey, expiryTime)
                .putOpt(developerPayloadKey, developerPayload);
    }

    @Nullable
    public String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public String toJsonPrettyString() {
        try {
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses pretty JSON. If serialization fails, the result is "IapPurchase: null".
     */
    @NonNull
    @Override
    public String toString() {
        return "IapPurchase: " + toJsonPrettyString();
    }

    /**
     * 구매 상품 객체를 생성할 수 있는 빌더 클래스 생성
     *
     * @return IapPurchase.Builder
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 구매 성공된 상품을 정의하는 Builder 클래스
     */
    public static class Builder {
        /**
         * All builder fields start as null. Required ones are checked only when build() runs the
         * IapPurchase constructor.
         */
        @Nullable
        private String storeCode;

        @Nullable
        private String paymentId;

        @Nullable
        private String originalPaymentId;

        @Nullable
        private String linkedPaymentId;

        @Nullable
        private String paymentSequence;

        @Nullable
        private String productId;

        @Nullable
        private String productSeq;

        @Nullable
        private String productType;

        @Nullable
        private String userId;

        @Nullable
        private Float price;

        @Nullable
        private String priceCurrencyCode;

        @Nullable
        private String accessToken;

        @Nullable
        private String purchaseType;

        @Nullable
        private Long purchaseTime;

        @Nullable
        private Long expiryTime;

        @Nullable
        private String developerPayload;

        @Nullable
        private Map<String, String> extras;

        private Builder() {
        }

        /**
         * 스토어 코드를 정의한다.
         *
         * @param storeCode 스토어 코드
         * @return IapPurchase.Builder
         */
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * 구매 ID를 정의한다.
         *
         * @param paymentId 구매 ID
         * @return IapPurchase.Builder
         */
        public Builder setPaymentId(@Nullable String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        /**
         * 구독 상품에 대한 원 구매 ID를 정의한다.
         *
         * @param originalPaymentId 원 구매 ID
         * @return IapPurchase.Builder
         */
        public Builder setOriginalPaymentId(@Nullable String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        /**
         * 구매 연결 ID를 정의한다.
         *
         * @param linkedPaymentId 기존 구매 ID와 연결하기 위한 구매 ID
         * @return IapPurchase.Builder
         */
        public Builder setLinkedPaymentId(@Nullable String linkedPaymentId) {
            this.linkedPaymentId = linkedPaymentId;
            return this;
        }

        /**
         * 구매 일련번호를 정의한다.
         *
         * @param paymentSequence 구매 일련번호
         * @return IapPurchase.Builder
         */
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * 구매한 상품 ID를 정의한다.
         *
         * @param productId 상품 ID
         * @return IapPurchase.Builder
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 구매한 상품 일련번호를 정의한다.
         *
         * @param productSeq 상품 일련번호
         * @return IapPurchase.Builder
         */
        public Builder setProductSeq(@NonNull String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        /**
         * 구매한 상품 유형을 정의한다.
         *
         * @param productType 상품 유형
         * @return IapPurchase.Builder
         */
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * 사용자 ID를 정의한다.
         *
         * @param userId 사용자 ID
         * @return IapPurchase.Builder
         */
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 구매한 상품의 가격을 정의한다.
         *
         * @param price 구매 상품 가격
         * @return IapPurchase.Builder
         */
        public Builder setPrice(float price) {
            // The float is boxed. Calling this even with 0 counts as set for validation.
            this.price = price;
            return this;
        }

        /**
         * 구매한 상품의 가격 통화 코드를 정의한다.
         *
         * @param priceCurrencyCode 구매 상품 가격의 통화 코드
         * @return IapPurchase.Builder
         */
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * 접근 토큰를 정의한다.
         *
         * @param accessToken 접근 토큰
         * @return IapPurchase.Builder
         */
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * 구매 유형을 정의한다.
         *
         * @param purchaseType 구매 유형
         * @return IapPurchase.Builder
         */
        public Builder setPurchaseType(@Nullable String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        /**
         * 구매 시간을 정의한다.
         *
         * @param purchaseTime 구매 시간
         * @return IapPurchase.Builder
         */
        public Builder setPurchaseTime(long purchaseTime) {
            // Once set, a time is never null, so toJsonObject() writes it even when the value is
            // 0.
            this.purchaseTime = purchaseTime;
            return this;
        }

        /**
         * 구독 만료 시간을 정의한다.
         *
         * @param expiryTime 구독 만료 기간
         * @return IapPurchase.Builder
         */
        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        /**
         * 개발자 전달 데이터를 정의한다.
         *
         * @param developerPayload 개발자 전달 데이터
         * @return IapPurchase.Builder
         */
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * 추가 파라미터 정보를 정의한다.
         *
         * @param extras 추가 파라미터 정보
         * @return IapPurchase.Builder
         */
        public Builder setExtras(@Nullable Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        /**
         * 정의된 정보를 이용한 구매 상품 객체를 생성한다.
         *
         * @return IapPurchase
         */
        public IapPurchase build() {
            // May throw from Validate when a required field is missing or empty.
            return new IapPurchase(this);
        }
    }
}
