package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱 구매 상품에 대한 상세 정보를 가지는 {@link IapProduct} 의 자식 클래스
 */
public class IapProductDetails extends IapProduct {
    /**
     * 마이크로 단위 가격 키 값
     */
    private static final String priceAmountMicrosKey = "priceAmountMicros";

    /**
     * 가격 키 값
     */
    private static final String priceKey = "price";

    /**
     * 통화 단위 키 값
     */
    private static final String priceCurrencyCodeKey = "priceCurrencyCode";

    /**
     * 현지화된 가격 키 값
     */
    private static final String localizedPriceKey = "localizedPrice";

    /**
     * 구독 기간 키 값
     */
    private static final String subscriptionPeriodKey = "subscriptionPeriod";

    /**
     * 무료 체험 기간 키 값
     */
    private static final String freeTrialPeriodKey = "freeTrialPeriod";

    /**
     * All price fields are final and set once in the constructor. Only extras is mutable after
     * construction.
     */
    private final long priceAmountMicros;
    private final float price;
    private final String priceCurrencyCode;
    private final String localizedPrice;
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;

    /**
     * This field shadows IapProduct's extras. getExtra() reads this one, while the inherited
     * getExtras() returns the base product's map.
     */
    private Map<String, Object> extras;

    IapProductDetails(@NonNull IapProduct inappProduct,
                      long priceAmountMicros, float price, @NonNull String priceCurrencyCode,
                      @NonNull String localizedPrice, @Nullable String subscriptionPeriod,
                      @Nullable String freeTrialPeriod, @Nullable Map<String, Object> extras) {
        super(inappProduct);

        this.priceAmountMicros = priceAmountMicros;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.localizedPrice = localizedPrice;
        this.subscriptionPeriod = subscriptionPeriod;
        this.freeTrialPeriod = freeTrialPeriod;

        // The map is copied, so later changes to the builder's map do not affect this object. When
        // no extras were put, the field stays null.
        if (extras != null) {
            this.extras = new HashMap<>(extras);
        }
    }

    /**
     * 상품 가격을 마이크로 단위로 표현한 값
     *
     * @return 마이크로 단위로 표현한 상품 가격
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * 지역화된 소수점 단위의 가격을 반환한다.
     *
     * @return 상품 가격
     */
    public float getPrice() {
        return price;
    }

    /**
     * 통화 단위 반환
     *
     * @return 통화단위 기호
     */
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * 지역화된 금액과 통화 단위 정보를 반환한다.
     *
     * @return 현지화된 금액과 통화단위
     */
    public String getLocalizedPrice() {
        return localizedPrice;
    }

    /**
     * 구독 상품에 대한 구독 기간 값을 ISO 8601형식으로 반환한다. <br />
     * 예) 1주: P1W / 1개월: P1M / 5일: P5D / 1일 1시간 2분: P1DT1H2M
     *
     * @return 구독 기간 value in ISO 8601 format
     */
    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    /**
     * 구독 상품에 대한 무료 체험 기간 값을 ISO 8601형식으로 반환한다. <br />
     * 예) 1주: P1W / 1개월: P1M / 5일: P5D / 1일 1시간 2분: P1DT1H2M
     *
     * @return 무료 체험 기간 value in ISO 8601 format
     */
    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    /**
     * 추가 파라미터를 반환한다.
     *
     * @param key 추가 파라미터 키
     * @return 정의한 키에 해당하는 추가 파라미터 값.
     */
    @Nullable
    public Object getExtra(@NonNull String key) {
        // Returns null both when the key is absent and when no extras exist.
        return (extras == null) ? null : extras.get(key);
    }

    @Override
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // Rebuilds the whole object instead of calling super.toJsonObject(), so the base keys must
        // be kept in step by hand. Extras are not written here. putOpt drops the nullable period
        // fields when they are absent.
        return new JSONObject()
                .putOpt(productIdKey, getProductId())
                .putOpt(productSequenceKey, getProductSequence())
                .putOpt(productTypeKey, getProductType())
                .putOpt(productTitleKey, getProductTitle())
                .putOpt(productDescriptionKey, getProductDescription())
                .putOpt(activatedKey, isActivated())
                .putOpt(priceAmountMicrosKey, priceAmountMicros)
                .putOpt(priceKey, price)
                .putOpt(priceCurrencyCodeKey, priceCurrencyCode)
                .putOpt(localizedPriceKey, localizedPrice)
                .putOpt(subscriptionPeriodKey, subscriptionPeriod)
                .putOpt(freeTrialPeriodKey, freeTrialPeriod);
    }

    /**
     * This repeats the base implementation, so each class keeps its own null-on-failure behaviour.
     */
    @Override
    @Nullable
    public String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    @Nullable
    public String toJsonPrettyString() {
        try {
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "IapProductDetails: " + toJsonPrettyString();
    }

    /**
     * {@link IapProductDetails} 정의하기 위한 Builder 클래스
     */
    public static class Builder {
        private long priceAmountMicros;
        private float price;
        private String priceCurrencyCode;
        private String localizedPrice;
        private String subscriptionPeriod;
        private String freeTrialPeriod;
        private Map<String, Object> extras;
        private IapProduct.Builder productBuilder;

        /**
         * Starts from an existing product, so id, sequence, type and activation can be left unset
         * and still pass validation.
         */
        public Builder(@NonNull IapProduct product) {
            productBuilder = new IapProduct.Builder(product);
        }

        public IapProductDetails.Builder setProductId(@NonNull String productId) {
            productBuilder.setProductId(productId);
            return this;
        }

        /**
         * Package-private, so only SDK code can change sequence, type or activation. Public
         * callers can change only id, title and description.
         */
        IapProductDetails.Builder setProductSequence(@NonNull String productSequence) {
            productBuilder.setProductSequence(productSequence);
            return this;
        }

        IapProductDetails.Builder setProductType(@NonNull String productType) {
            productBuilder.setProductType(productType);
            return this;
        }

        public IapProductDetails.Builder setProductTitle(@NonNull String productTitle) {
            productBuilder.setProductTitle(productTitle);
            return this;
        }

        /**
         * 상품 설명을 정의한다.
         *
         * @param productDescription 상품 설명
         * @return IapProductDetails.Builder
         */
        public IapProductDetails.Builder setProductDescription(@NonNull String productDescription) {
            productBuilder.setProductDescription(productDescription);
            return this;
        }

        /**
         * 상품 가격을 마이크로 단위로 정의
         *
         * @param priceAmountMicros 마이크로 단위 가격
         * @return IapProductDetails.Builder
         */
        public IapProductDetails.Builder setPriceAmountMicros(long priceAmountMicros) {
            // Micros are the price × 1,000,000. For example, 1.99 becomes 1990000. This builder
            // does not check that price and micros agree.
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        /**
         * 가격 정의
         *
         * @param price 지역화된 소수점 단위의 가격을 정의
         * @return IapProductDetails.Builder
         */
        public IapProductDetails.Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        /**
         * 통화 단위 정의
         *
         * @param priceCurrencyCode 통화 단위
         * @return IapProductDetails.Builder
         */
        public IapProductDetails.Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * 현지화된 가격 정의
         *
         * @param localizedPrice 지역화된 금액과 통화단위
         * @return IapProductDetails.Builder
         */
        public IapProductDetails.Builder setLocalizedPrice(@NonNull String localizedPrice) {
            this.localizedPrice = localizedPrice;
            return this;
        }

        /**
         * 구독 상품에 대한 구독 기간을 {@link String}형태로 정의한다. <br />
         * subscriptionPeriod 값은 ISO 8601 Duration format으로 정의해야 한다. <br />
         * 예) 1주: P1W / 1개월: P1M / 5일: P5D / 1일 1시간 2분: P1DT1H2M <br />
         *
         * @param subscriptionPeriod ISO 8601 형식의 구독 기간
         * @return IapProductDetails.Builder
         */
        public IapProductDetails.Builder setSubscriptionPeriod(@Nullable String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        /**
         * 구독 상품에 대한 무료 체험 기간을 {@link String}형태로 정의한다. <br />
         * freeTrialPeriod 값은 ISO 8601 Duration format으로 정의해야 한다. <br />
         * 예) 1주: P1W / 1개월: P1M / 5일: P5D / 1일 1시간 2분: P1DT1H2M <br />
         *
         * @param freeTrialPeriod ISO 8601 형식의 무료 체험 기간
         * @return IapProductDetails.Builder
         */
        public IapProductDetails.Builder setFreeTrialPeriod(@Nullable String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        IapProductDetails.Builder setActivated(boolean activated) {
            productBuilder.setActivated(activated);
            return this;
        }

        /**
         * 추가 파라미터를 정의한다.
         *
         * @param key   추가 파라미터 키
         * @param value 추가 파라미터 값
         * @return IapProductDetails.Builder
         */
        IapProductDetails.Builder putExtra(@NonNull String key, @NonNull Object value) {
            // The map is created on first use, so a builder that never puts an extra passes null
            // and the product reports no extras.
            if (extras == null) {
                extras = new HashMap<>();
            }

            // An existing key is overwritten. The last value put wins.
            extras.put(key, value);
            return this;
        }

        /**
         * 정의한 {@link IapProductDetails} 객체를 생성한다.
         *
         * @return IapProductDetails
         */
        public IapProductDetails build() {
            // A zero price is rejected as well, because the check is <= 0. Free products cannot be
            // built here.
            if (price <= 0) {
                throw new IllegalArgumentException("Price can not be less than zero.");
            }

            // Price and micros are each checked only for being positive, not for matching each
            // other.
            if (priceAmountMicros <= 0) {
                throw new IllegalArgumentException("Price amount micros can not be less than zero.");
            }

            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(localizedPrice, "Localized price cannot be null or empty.");

            // productBuilder.build() runs after the price checks, so a price error is reported
            // before any missing base field.
            return new IapProductDetails(productBuilder.build(), priceAmountMicros, price,
                    priceCurrencyCode, localizedPrice, subscriptionPeriod, freeTrialPeriod, extras);
        }
    }
}
