package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.cynovio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱 구매 상품 정보를 나타내는 클래스
 */
public class IapProduct {
    /**
     * 상품 ID 키 값
     */
    static final String productIdKey = "productId";

    /**
     * 상품 일련번호 키 값
     */
    static final String productSequenceKey = "productSequence";

    /**
     * 상품 유형 키 값
     */
    static final String productTypeKey = "productType";

    /**
     * 상품 이름 키 값
     */
    static final String productTitleKey = "productTitle";

    /**
     * 상품 설명 키 값
     */
    static final String productDescriptionKey = "productDescription";

    /**
     * 상품 활성화 여부 키 값
     */
    static final String activatedKey = "activated";

    /**
     * 추가 파라미터 키 값
     */
    static final String extrasKey = "extras";

    private final String productId;
    private final String productSequence;
    private final String productType;
    private final String productTitle;
    private final String productDescription;
    private final boolean activated;
    private final Map<String, Object> extras;

    /**
     * Does no checks of its own. Non-empty id, sequence and type are enforced only by
     * Builder.build().
     */
    private IapProduct(@NonNull String productId, @NonNull String productSequence,
                       @NonNull String productType, @Nullable String productTitle,
                       @Nullable String productDescription, boolean activated,
                       @Nullable Map<String, Object> extras) {
        this.productId = productId;
        this.productSequence = productSequence;
        this.productType = productType;
        this.productTitle = productTitle;
        this.productDescription = productDescription;
        this.activated = activated;
        // The extras map is stored by reference. Later changes the caller makes to that map show
        // up through getExtras() and toJsonObject().
        this.extras = extras;
    }

    // Used in IapProductDetails
    IapProduct(@NonNull IapProduct iapProduct) {
        // Copies every field, including the same extras reference. IapProductDetails uses this to
        // carry the base product values into its super constructor.
        this(iapProduct.productId, iapProduct.productSequence, iapProduct.productType,
                iapProduct.productTitle, iapProduct.productDescription, iapProduct.activated, iapProduct.extras);
    }

    IapProduct(@NonNull Builder builder) {
        this(builder.productId, builder.productSequence, builder.productType,
                builder.productTitle, builder.productDescription, builder.activated, builder.extras);
    }

    /**
     * 상품 ID 를 반환한다.
     *
     * @return 상품 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 상품 sequence를 반환한다.
     *
     * @return 상품 sequence
     */
    @NonNull
    public String getProductSequence() {
        return productSequence;
    }

    /**
     * 상품 유형을 반환한다.
     *
     * @return 상품 유형
     */
    @ProductType
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 상품 이름을 반환한다.
     *
     * @return 상품 이름
     */
    @Nullable
    public String getProductTitle() {
        return productTitle;
    }

    /**
     * 상품 설명을 반환한다.
     *
     * @return 상품 설명
     */
    @Nullable
    public String getProductDescription() {
        return productDescription;
    }

    /**
     * 상품 활성화 상태 여부를 반환한다.
     *
     * @return 상품 활성화 여부
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * 추가 파라미터 정보를 반환한다.
     *
     * @return 추가 파라미터 정보
     */
    @Nullable
    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * putOpt skips null values, so a missing title, description or extras leaves the key out
     * instead of writing a JSON null. activated is always written.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // The key order here sets the insertion order only. Readers of the JSON should look values
        // up by key.
        return new JSONObject()
                .putOpt(IapProduct.productIdKey, productId)
                .putOpt(IapProduct.productSequenceKey, productSequence)
                .putOpt(IapProduct.productTypeKey, productType)
                .putOpt(IapProduct.productTitleKey, productTitle)
                .putOpt(IapProduct.productDescriptionKey, productDescription)
                .putOpt(IapProduct.activatedKey, activated)
                .putOpt(IapProduct.extrasKey, extras != null ? new JSONObject(extras) : null);
    }

    /**
     * Returns null instead of throwing when serialization fails. Callers that concatenate the
     * result, as toString() does, will show the text "null".
     */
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
            // Indents nested levels by 2 spaces. This output is meant for logs and toString(), not
            // for compact transport.
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "IapProduct: " + toJsonPrettyString();
    }

    /**
     * Inapp 구매 상품을 정의할 수 있는 Builder 클래스
     */
    public static class Builder {
        private String productId;
        private String productSequence;
        private String productType;
        private String productTitle;
        private String productDescription;
        private boolean activated;
        private Map<String, Object> extras;

        public Builder() {
        }

        /**
         * Package-private copy constructor. IapProductDetails.Builder uses it to start from an
         * existing product and then override single fields.
         */
        Builder(@NonNull IapProduct product) {
            this.productId = product.getProductId();
            this.productSequence = product.getProductSequence();
            this.productType = product.getProductType();
            this.productTitle = product.getProductTitle();
            this.productDescription = product.getProductDescription();
            this.activated = product.isActivated();
            // Shares the product's extras map instead of copying it, so the built copy points at
            // the same map.
            this.extras = product.getExtras();
        }

        /**
         * {@link IapProduct} 의 상품 ID를 정의한다.
         *
         * @param productId 상품 id
         * @return IapProduct.Builder
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * {@link IapProduct} 의 상품 일련번호를 정의한다.
         *
         * @param productSequence 상품 일련번호
         * @return IapProduct.Builder
         */
        public Builder setProductSequence(@NonNull String productSequence) {
            this.productSequence = productSequence;
            return this;
        }

        /**
         * {@link IapProduct} 의 상품 유형을 정의한다.
         *
         * @param productType {@link ProductType}에 정의된 값
         * @return IapProduct.Builder
         */
        public Builder setProductType(@NonNull @ProductType String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * {@link IapProduct} 의 상품 이름을 정의한다.
         *
         * @param productTitle 상품 이름
         * @return IapProduct.Builder
         */
        public Builder setProductTitle(@NonNull String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        /**
         * {@link IapProduct} 의 상품 설명을 정의한다.
         *
         * @param productDescription 상품 설명
         * @return IapProduct.Builder
         */
        public Builder setProductDescription(@NonNull String productDescription) {
            this.productDescription = productDescription;
            return this;
        }

        /**
         * {@link IapProduct} 의 상품 활성화 여부를 정의한다.
         *
         * @param activated 상품 활성화 여부
         * @return IapProduct.Builder
         */
        public Builder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        /**
         * {@link IapProduct} 의 추가 정보를 정의한다.
         *
         * @param extras 추가 파라미터 정보
         * @return IapProduct.Builder
         */
        public Builder setExtras(@Nullable Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        /**
         * 정의한 {@link IapProduct} 객체를 생성한다.
         *
         * @return IapProduct
         */
        public IapProduct build() {
            // Title, description, activated and extras are optional here. activated defaults to
            // false when it is never set.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(productSequence, "Product sequence cannot be null or empty.");
            // The product type is checked only for null or empty. A value outside ProductType is
            // accepted at runtime, because @StringDef is a source-only lint check.
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");

            return new IapProduct(this);
        }
    }

    /**
     * {@link IapProduct} 의 상품 타입 정의
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            // These string values also appear in JSON output. Renaming one changes the serialized
            // value.
            ProductType.CONSUMABLE,
            ProductType.NON_CONSUMABLE,
            ProductType.AUTO_RENEWABLE,
            ProductType.NON_RENEWABLE,
            ProductType.CONSUMABLE_AUTO_RENEWABLE,
    })
    public @interface ProductType {
        /**
         * 일회성 소모품 상품
         */
        String CONSUMABLE = "CONSUMABLE";

        /**
         * 일회성 비소모품 상품
         */
        String NON_CONSUMABLE = "NON_CONSUMABLE";

        /**
         * 자동 갱신형 구독 상품
         */
        String AUTO_RENEWABLE = "AUTO_RENEWABLE";

        /**
         * 비갱신형 구독 상품
         */
        String NON_RENEWABLE = "NON_RENEWABLE";

        /**
         * 소비성 자동 갱신형 구독 상품
         */
        String CONSUMABLE_AUTO_RENEWABLE = "CONSUMABLE_AUTO_RENEWABLE";
    }
}
