package com.cynovio.android.iap.google;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google 결제 정보를 표현하는 클래스
 */
public class GooglePaymentParams {
    private static final String KEY_TYPE = "type";
    private static final String KEY_SEQ = "seq";

    /**
     * These indices are what the encoded JSON stores. Changing them would decode earlier encoded
     * strings as different types.
     */
    private static final int TYPE_CONSUMABLE = 0;
    private static final int TYPE_NON_CONSUMABLE = 1;
    private static final int TYPE_AUTO_RENEWABLE = 2;
    private static final int TYPE_NON_RENEWABLE = 3;
    private static final int TYPE_CONSUMABLE_AUTO_RENEWABLE = 4;

    /**
     * 상품 타입
     */
    @NonNull
    private final String productType;

    /**
     * 결제 일련번호
     */
    @NonNull
    private final String paymentSequence;

    /**
     * 인코딩된 문자열
     */
    @NonNull
    private final String encoded;

    private GooglePaymentParams(@NonNull String encoded) throws JSONException {
        // Bad Base64 throws IllegalArgumentException, while bad JSON throws JSONException.
        this(new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP))));
    }

    private GooglePaymentParams(@NonNull JSONObject json) throws JSONException {
        // A missing key throws JSONException. An unknown type index throws
        // IllegalArgumentException instead.
        this(typeName(json.getInt(KEY_TYPE)),
                json.getString(KEY_SEQ));
    }

    private GooglePaymentParams(@NonNull String productType, @NonNull String paymentSequence) throws JSONException {
        this.productType = productType;
        this.paymentSequence = paymentSequence;
        // The encoded form is always rebuilt from the fields, even when the instance was decoded.
        // For example, CONSUMABLE with sequence "A1" becomes {"type":0,"seq":"A1"}, then
        // single-line Base64.
        this.encoded = new String(Base64.encode(toJsonObject().toString().getBytes(), Base64.NO_WRAP));
    }

    /**
     * 상품 타입을 반환한다.
     *
     * @return 상품 타입
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 결제 일련번호를 반환합니다.
     *
     * @return 결제 일련번호
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * Encoded 값을 반환합니다.
     *
     * @return encoded
     */
    @NonNull
    public String getEncoded() {
        return encoded;
    }

    /**
     * 전달된 값이 Encoded 값과 일치하는지 여부를 반환합니다.
     *
     * @param extra 비교할 값
     * @return 매칭 여부
     */
    public boolean matchesEncoded(@Nullable String extra) {
        // Exact, case-sensitive string comparison. Null never matches.
        return encoded.equals(extra);
    }

    @NonNull
    private JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt(KEY_TYPE, typeIndex(productType))
                .putOpt(KEY_SEQ, paymentSequence);
    }

    /**
     * JSON 형식의 문자열을 반환합니다.
     *
     * @return JSON 형식의 문자열
     */
    @Nullable
    public String toJsonString() {
        try {
            // Pretty-printed with an indent of 2. Returns null if serialization fails.
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "IapProfile: " + toJsonString();
    }

    private static String typeName(int index) {
        switch (index) {
            case TYPE_CONSUMABLE:
                return "CONSUMABLE";
            case TYPE_NON_CONSUMABLE:
                return "NON_CONSUMABLE";
            case TYPE_AUTO_RENEWABLE:
                return "AUTO_RENEWABLE";
            case TYPE_NON_RENEWABLE:
                return "NON_RENEWABLE";
            case TYPE_CONSUMABLE_AUTO_RENEWABLE:
                return "CONSUMABLE_AUTO_RENEWABLE";
            default:
                throw new IllegalArgumentException("Unknown product type index.");
        }
    }

    /**
     * Case-sensitive, unlike isSupportedProductType, so "consumable" throws
     * IllegalArgumentException from build().
     */
    private static int typeIndex(@NonNull String productType) {
        switch (productType) {
            case "CONSUMABLE":
                return TYPE_CONSUMABLE;
            case "NON_CONSUMABLE":
                return TYPE_NON_CONSUMABLE;
            case "AUTO_RENEWABLE":
                return TYPE_AUTO_RENEWABLE;
            case "NON_RENEWABLE":
                return TYPE_NON_RENEWABLE;
            case "CONSUMABLE_AUTO_RENEWABLE":
                return TYPE_CONSUMABLE_AUTO_RENEWABLE;

            default:
                throw new IllegalArgumentException("Unknown product type.");
        }
    }

    /**
     * Encoded 값으로 부터 결제 정보를 생성해 반환합니다.
     *
     * @param encoded Encoded 문자열
     * @return 결제 정보
     * @throws JSONException JSON 관련 오류
     */
    public static GooglePaymentParams fromEncoded(@NonNull String encoded) throws JSONException {
        return new GooglePaymentParams(encoded);
    }

    /**
     * 빌더를 생성합니다.
     *
     * @return 빌더
     */
    public static Builder builder() {
        return new GooglePaymentParams.Builder();
    }

    /**
     * 결제 정보를 만들기 위한 빌더 클래스
     */
    public static class Builder {
        @Nullable
        private String productType;

        @Nullable
        private String paymentSequence;

        /**
         * 상품 타입을 설정합니다.
         *
         * @param productType 상품 타입
         * @return 빌더
         */
        public Builder setProductType(@Nullable String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * 결제 일련번호를 설정합니다.
         *
         * @param paymentSequence 결제 일련번호
         * @return 빌더
         */
        public Builder setPaymentSequence(@Nullable String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * 결제 정보를 생성해 반환합니다.
         *
         * @return 결제 정보
         * @throws JSONException JSON 관련 오류
         */
        public GooglePaymentParams build() throws JSONException {
            // Null or empty fields are rejected here. An unknown type string fails later in
            // typeIndex.
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
            return new GooglePaymentParams(productType, paymentSequence);
        }
    }
}
