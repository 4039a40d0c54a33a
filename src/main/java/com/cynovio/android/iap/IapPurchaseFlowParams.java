package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP Service에 전송할 요청 파라미터를 갖는 클래스.
 */
public class IapPurchaseFlowParams {
    /**
     * 상품 ID를 저장하는 JSON Key.
     */
    private static final String PRODUCT_ID_KEY = "productId";

    /**
     * 개발자 정보 문자열을 저장하는 JSON Key.
     */
    private static final String DEVELOPER_PAYLOAD_KEY = "developerPayload";

    /**
     * 구매할 상품 ID. 스토어에 등록된 상품 아이디를 의미한다.
     */
    @NonNull
    private final String productId;

    /**
     * 상품 구매 정보의 개발자 정보 문자열. 이 값은 상품 구매 후 획득한 상품 정보에 포함된다.
     */
    @Nullable
    private final String developerPayload;

    /**
     * 추가 파라미터 리스트.
     */
    @Nullable
    private final Map<String, String> extras;

    /**
     * 요청 생성자.
     *
     * @param builder 구매 요청 빌더.
     */
    private IapPurchaseFlowParams(@NonNull Builder builder) {
        // The product ID is checked here, when build() runs, so the builder setters can be called
        // in any order. The check uses the same text as IapResultMessages.NULL_PRODUCT_ID.
        // developerPayload and extras may stay null.
        Validate.notNullOrEmpty(builder.productId, "Product ID cannot be null or empty.");
        productId = builder.productId;
        developerPayload = builder.developerPayload;
        extras = builder.extras;
    }

    /**
     * 구매할 상품 ID. 스토어에 등록된 상품 아이디를 의미한다.
     *
     * @return 구매할 상품 ID.
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 상품 구매 정보의 개발자 정보 문자열. 이 값은 상품 구매 후 획득한 상품 정보에 포함된다.
     *
     * @return 구매한 상품 정보의 개발자 정보 문자열.
     */
    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * 추가 파라미터 리스트.
     *
     * @return 추가 파라미터 리스트.
     */
    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * 구매 파라미터를 JSONObject로 변환한다.
     *
     * @return JSONObject.
     * @throws JSONException JSON 변환 실패.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt skips null values, so a null developerPayload leaves its key out rather than
        // writing JSON null. Extras are not written to this JSON; they are read through
        // getExtras().
        return new JSONObject()
                .putOpt(PRODUCT_ID_KEY, productId)
                .putOpt(DEVELOPER_PAYLOAD_KEY, developerPayload);
    }

    /**
     * 구매 파라미터를 JSON String 형태의 문자열로 변환한다.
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
     * 구매 파라미터를 예쁜 Json String 형태의 문자열로 변환한다.
     *
     * @return Pretty Json String.
     */
    @Nullable
    public String toJsonPrettyString() {
        try {
            // Indents nested values by two spaces, for logging.
            return toJsonObject().toString(2);
        } catch (JSONException err) {
            err.printStackTrace();
        }

        return null;
    }

    /**
     * 객체를 문자열로 표현한다.
     *
     * @return 결과 데이터 문자열.
     */
    @NonNull
    @Override
    public String toString() {
        // If serialization fails, this prints "IapPurchaseFlowParams: null" and does not throw.
        return "IapPurchaseFlowParams: " + toJsonPrettyString();
    }

    /**
     * {@link IapPurchaseFlowParams} 생성을 위한 Builder 객체 생성.
     *
     * @return Builder 객체.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * {@link IapPurchaseFlowParams} 생성을 위한 Builder 클래스.
     */
    public static class Builder {
        /**
         * 구매할 상품 ID. 스토어에 등록된 상품 아이디를 의미한다.
         */
        @Nullable
        private String productId;

        /**
         * 상품 구매 정보의 개발자 정보 문자열. 이 값은 상품 구매 후 획득한 상품 정보에 포함된다.
         */
        @Nullable
        private String developerPayload;

        /**
         * 추가 파라미터 맵.
         */
        @Nullable
        private Map<String, String> extras;

        /**
         * 구매할 상품 ID를 셋팅한다. 스토어에 등록된 상품 아이디를 의미한다.
         *
         * @param productId 구매할 상품 ID.
         * @return Builder 객체.
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 상품 구매 정보의 개발자 정보 문자열을 셋팅한다. 이 값은 상품 구매 후 획득한 상품 정보에 포함된다.
         *
         * @param developerPayload 구매한 상품 정보의 개발자 정보 문자열.
         * @return Builder 객체.
         */
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * 추가 파라미터를 셋팅한다. 값이 null이면 무시된다.
         *
         * @param key   키.
         * @param value 값.
         * @return Builder 객체.
         */
        public Builder putExtra(@NonNull String key, @Nullable String value) {
            // A null value is dropped without touching extras, so putExtra("k", null) never
            // removes a value stored earlier under "k".
            if (value != null) {
                if (extras == null) {
                    // Created on the first non-null extra, so extras stays null when none were
                    // added, matching the nullable getter.
                    extras = new HashMap<>();
                }

                // Putting the same key again replaces the earlier value.
                extras.put(key, value);
            }

            return this;
        }

        /**
         * Builder에 전달한 파라미터를 기반으로 {@link IapPurchaseFlowParams} 객체 생성한다.
         *
         * @return {@link IapPurchaseFlowParams} 객체.
         */
        public IapPurchaseFlowParams build() {
            return new IapPurchaseFlowParams(this);
        }
    }
}
