package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 선점 결과를 갖는 클래스.
 */
public class IapReservation {

    /**
     * 상품 타입.
     */
    @NonNull
    private final String productType;

    /**
     * 구매한 상품 ID. 스토어에 등록된 상품 아이디를 의미한다.
     */
    @NonNull
    private final String productId;

    /**
     * 거래 고유값.
     */
    @NonNull
    private final String paymentSeq;

    /**
     * 사용자 고유번호.
     */
    @NonNull
    private final String userId;

    /**
     * 접근 토큰.
     */
    @NonNull
    private final String accessToken;

    /**
     * 추가 파라미터.
     */
    @Nullable
    private Map<String, Object> extras;

    /**
     * 생성자.
     *
     * @param productType 상품 타입.
     * @param productId 구매한 상품 ID. 스토어에 등록된 상품 아이디를 의미한다.
     * @param paymentSeq 거래 고유값.
     * @param userId 사용자 고유번호.
     * @param accessToken 접근 토큰.
     * @param extras 추가 파라미터.
     */
    private IapReservation(
            @NonNull String productType,
            @NonNull String productId,
            @NonNull String paymentSeq,
            @NonNull String userId,
            @NonNull String accessToken,
            @Nullable Map<String, Object> extras) {
        this.productType = productType;
        this.productId = productId;
        this.paymentSeq = paymentSeq;
        this.userId = userId;
        this.accessToken = accessToken;
        // The map is copied, so later changes to the map passed to setExtras do not reach this
        // object. A null map leaves extras null.
        if (extras != null) {
            this.extras = new HashMap<>(extras);
        }
    }

    /**
     * {@link IapReservation} 생성을 위한 Builder 객체 생성.
     *
     * @return Builder 객체.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 상품 타입을 반환한다.
     *
     * @return 상품 타입.
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 구매한 상품 ID. 스토어에 등록된 상품 아이디를 의미한다.
     *
     * @return 상품 ID.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 거래 고유값을 반환한다.
     *
     * @return 거래 고유값.
     */
    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * 사용자 고유번호를 반환한다.
     *
     * @return 사용자 고유번호.
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 접근 토큰.
     *
     * @return 접근 토큰.
     */
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 객체를 JSONObject 변환.
     *
     * @return JSONObject.
     * @throws JSONException JSON 변환 실패.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt skips null values. build() requires the five string fields, so only extras can be
        // missing here. A reservation without extras therefore has no "extras" key.
        return new JSONObject()
                .putOpt("productType", productType)
                .putOpt("productId", productId)
                .putOpt("paymentSeq", paymentSeq)
                .putOpt("userId", userId)
                .putOpt("accessToken", accessToken)
                .putOpt("extras", extras != null ? new JSONObject(extras) : null);
    }

    /**
     * JSON String으로 변환.
     *
     * @return JSON String.
     */
    @Nullable
    public String toJsonString() {
        try {
            // A JSONException is printed and swallowed, so callers get null instead of an
            // exception.
            return toJsonObject().toString();
        } catch (JSONException err) {
            err.printStackTrace();
        }

        return null;
    }

    /**
     * 보기 좋은 JSON String 으로 변환.
     *
     * @return JSON pretty String.
     */
    @Nullable
    public String toJsonPrettyString() {
        try {
            // Indents nested values by two spaces; returns null when serialization fails.
            return toJsonObject().toString(2);
        } catch (JSONException err) {
            err.printStackTrace();
        }

        return null;
    }

    /**
     * 추가 파라미터.
     *
     * @return 추가 파라미터.
     */
    @Nullable
    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * 객체를 문자열로 표현한다.
     *
     * @return 결과 데이터 문자열.
     */
    @NonNull
    @Override
    public String toString() {
        // If serialization fails, this prints "IapReservation: null" and does not throw.
        return "IapReservation: " + toJsonPrettyString();
    }

    /**
     * {@link IapReservation} 생성을 위한 Builder 클래스.
     */
    public static class Builder {
        /**
         * 상품 타입.
         */
        @Nullable
        private String productType;

        /**
         * 구매한 상품 ID. 스토어에 등록된 상품 아이디를 의미한다.
         */
        @Nullable
        private String productId;

        /**
         * 거래 고유값.
         */
        @Nullable
        private String paymentSeq;

        /**
         * 사용자 고유번호.
         */
        @Nullable
        private String userId;

        /**
         * 접근 토큰.
         */
        @Nullable
        private String accessToken;

        /**
         * 추가 파라미터.
         */
        @Nullable
        private Map<String, Object> extras;

        /**
         * 생성자.
         */
        private Builder() {
        }

        /**
         * 상품 타입을 셋팅한다.
         *
         * @param productType 상품 타입.
         * @return Builder 객체.
         */
        public Builder setProductType(@NonNull String productType) {
            // Setters do no checking; every required field is checked only in build().
            this.productType = productType;
            return this;
        }

        /**
         * 구매한 상품 ID를 셋팅한다. 스토어에 등록된 상품 아이디를 의미한다.
         *
         * @param productId 구매할 상품 ID.
         * @return Builder 객체.
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 거래 고유값을 셋팅한다.
         *
         * @param paymentSeq 거래 고유값.
         * @return Builder 객체.
         */
        public Builder setPaymentSequence(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * 사용자 고유번호를 셋팅한다.
         *
         * @param userId 사용자 고유번호.
         * @return Builder 객체.
         */
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 접근 토큰을 셋팅한다.
         *
         * @param accessToken 접근 토큰.
         * @return Builder 객체.
         */
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * 추가 파라미터를 셋팅한다.
         *
         * @param extras 추가 파라미터.
         * @return Builder 객체.
         */
        public Builder setExtras(@Nullable Map<String, Object> extras) {
            // The builder keeps the caller's map by reference. The copy made in the constructor is
            // what separates a built reservation from it.
            this.extras = extras;
            return this;
        }

        /**
         * Builder에 전달한 파라미터를 기반으로 {@link IapReservation} 객체 생성한다.
         *
         * @return {@link IapReservation} 객체.
         */
        public IapReservation build() {
            // productType, productId, paymentSeq, userId and accessToken must all be non-null and
            // non-empty; extras is the only optional value. Each check passes the
            // IapResultMessages text that names its field. The same texts back the NULL_* results
            // in IapResults.
            Validate.notNullOrEmpty(productType, IapResultMessages.NULL_PRODUCT_TYPE);
            Validate.notNullOrEmpty(productId, IapResultMessages.NULL_PRODUCT_ID);
            Validate.notNullOrEmpty(paymentSeq, IapResultMessages.NULL_PAYMENT_SEQUENCE);
            Validate.notNullOrEmpty(userId, IapResultMessages.NULL_USER_ID);
            Validate.notNullOrEmpty(accessToken, IapResultMessages.NULL_ACCESS_TOKEN);

            // The constructor is private, so this is the only way to create a reservation; every
            // instance has passed the five checks above.
            return new IapReservation(productType, productId, paymentSeq, userId, accessToken, extras);
        }
    }
}
