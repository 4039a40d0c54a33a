package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구독 상품에 관한 자세한 내용을 제공하는 클래스입니다.
 */
public class MobillSubscriptionStatus {
    @SuppressWarnings("SpellCheckingInspection")
    private static final String channelKey = "channel";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String marketIdKey = "marketId";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String userIdKey = "userId";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String paymentSeqKey = "paymentSeq";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String productIdKey = "productId";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String productSeqKey = "productSeq";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String productTypeKey = "productType";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String paymentIdKey = "paymentId";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String originalPaymentIdKey = "originalPaymentId";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String accessTokenKey = "accessToken";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String priceKey = "price";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String currencyKey = "currency";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String specialPurchaseTypeKey = "specialPurchaseType";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String purchaseTimeMillisKey = "purchaseTimeMillis";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String expiryTimeMillisKey = "expiryTimeMillis";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String developerPayloadKey = "developerPayload";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String referenceStatusKey = "referenceStatus";

    // Keys that are not reported by getExtras()
    private static final List<String> knownKeys = Arrays.asList(
            channelKey,                 // Payment channel
            marketIdKey,                // Store code
            userIdKey,                  // User ID
            paymentSeqKey,              // Payment sequence
            productIdKey,               // Product ID
            productSeqKey,              // Product sequence
            productTypeKey,             // Product type
            paymentIdKey,               // Payment ID
            originalPaymentIdKey,       // First payment ID of the subscription
            accessTokenKey,             // Access token
            priceKey,                   // Product price
            currencyKey,                // Product currency
            specialPurchaseTypeKey,     // Purchase type
            purchaseTimeMillisKey,      // Purchase time in milliseconds
            expiryTimeMillisKey,        // Expiry time in milliseconds
            developerPayloadKey,        // User-defined developer payload
            referenceStatusKey          // Subscription status
    );

    @NonNull
    private final String rawJson;
    @NonNull
    private final JSONObject json;

    /**
     * {@code JSONObject}로부터 새로운 인스턴스를 초기화합니다.
     *
     * @param json JSON object.
     */
    MobillSubscriptionStatus(@NonNull JSONObject json) {
        // The raw text is captured once here, so equals, hashCode and toString reflect the object
        // as it was at construction, even if the JSONObject changes later.
        this.rawJson = json.toString();
        this.json = json;
    }

    /**
     * JSON 문자열로부터 새로운 인스턴스를 초기화합니다.
     *
     * @param json JSON string.
     * @throws JSONException If unable to parse the JSON string.
     */
    MobillSubscriptionStatus(@NonNull String json) throws JSONException {
        // Throws JSONException before any field is set if the text is not a valid JSON object.
        this(new JSONObject(json));
    }

    /**
     * 스토어 코드를 반환합니다.
     *
     * @return 스토어 코드
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public String getStoreCode() {
        // isNull is true both for a missing key and for an explicit JSON null. Without this check,
        // an explicit null would come back as the string "null" instead of Java null.
        return !json.isNull(marketIdKey) ? json.optString(marketIdKey, null) : null;
    }

    /**
     * 사용자 ID를 반환합니다.
     *
     * @return 사용자 ID
     */
    @Nullable
    public String getUserId() {
        return !json.isNull(userIdKey) ? json.optString(userIdKey, null) : null;
    }

    /**
     * 결제 순번을 반환합니다.
     *
     * @return 결제 순번
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public String getPaymentSequence() {
        return !json.isNull(paymentSeqKey) ? json.optString(paymentSeqKey, null) : null;
    }

    /**
     * 상품 ID를 반환합니다.
     *
     * @return 상품 ID
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public String getProductId() {
        return !json.isNull(productIdKey) ? json.optString(productIdKey, null) : null;
    }

    /**
     * 상품 시퀀스를 반환합니다.
     *
     * @return 상품 시퀀스
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public String getProductSeq() {
        return !json.isNull(productSeqKey) ? json.optString(productSeqKey, null) : null;
    }

    /**
     * 상품 유형을 반환합니다.
     *
     * @return 상품 유형
     */
    @Nullable
    public String getProductType() {
        return !json.isNull(productTypeKey) ? json.optString(productTypeKey, null) : null;
    }

    /**
     * 결제 ID를 반환합니다.
     *
     * @return 결제 ID
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public String getPaymentId() {
        return !json.isNull(paymentIdKey) ? json.optString(paymentIdKey, null) : null;
    }

    /**
     * 처음 결제 ID를 반환합니다.
     * 구독 상품에 대한 처음 결제 ID 입니다.
     *
     * @return 처음 결제 ID
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public String getOriginalPaymentId() {
        return !json.isNull(originalPaymentIdKey) ? json.optString(originalPaymentIdKey, null) : null;
    }

    /**
     * 서버에서 사용할 인증 정보를 반환합니다.
     *
     * @return 서버에서 사용할 인증 정보
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public String getAccessToken() {
        return !json.isNull(accessTokenKey) ? json.optString(accessTokenKey, null) : null;
    }

    /**
     * 결제 금액을 반환합니다.
     *
     * @return 결제 금액
     */
    public float getPrice() {
        // Both a missing key and a null value give 0. A value that is not numeric also falls back
        // to 0. Narrowing to float drops precision on large amounts, for example 1234567.89
        // becomes 1234567.875.
        return json.isNull(priceKey) ? 0 : (float) json.optDouble(priceKey, 0);
    }

    /**
     * 결제 금액의 통화 표기를 반환합니다.
     *
     * @return 결제 금액의 통화 표기
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public String getPriceCurrencyCode() {
        return !json.isNull(currencyKey) ? json.optString(currencyKey, null) : null;
    }

    /**
     * 구매 유형을 반환합니다.
     *
     * @return 구매 유형
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public String getPurchaseType() {
        return !json.isNull(specialPurchaseTypeKey) ? json.optString(specialPurchaseTypeKey, null) : null;
    }

    /**
     * 항목이 구매된 시간을 밀리초 단위로 반환합니다.
     *
     * @return 항목이 구매된 시간
     */
    @SuppressWarnings("SpellCheckingInspection")
    public long getPurchaseTime() {
        // A missing, null or non-numeric value gives 0, so callers cannot tell an absent time from
        // the epoch.
        return !json.isNull(purchaseTimeMillisKey) ? json.optLong(purchaseTimeMillisKey, 0) : 0;
    }

    /**
     * 구독 상품 구독의 만료 시간을 밀리초 단위로 반환합니다.
     *
     * @return 구독 만료 시간
     */
    @SuppressWarnings("SpellCheckingInspection")
    public long getExpiryTime() {
        // This follows the same 0 fallback as getPurchaseTime, so 0 also means no expiry time was
        // reported.
        return !json.isNull(expiryTimeMillisKey) ? json.optLong(expiryTimeMillisKey, 0) : 0;
    }

    /**
     * 구매 시 사용자가 정의한 페이로드(추가 정보)를 반환합니다.
     *
     * @return 구매 시 사용자가 정의한 페이로드
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public String getDeveloperPayload() {
        return !json.isNull(developerPayloadKey) ? json.optString(developerPayloadKey, null) : null;
    }

    /**
     * 구독 상품 구독의 상태를 반환합니다.
     *
     * @return 구독 상품 구독의 상태
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Nullable
    public String getSubscriptionStatus() {
        return !json.isNull(referenceStatusKey) ? json.optString(referenceStatusKey, null) : null;
    }

    /**
     * 구독 상품 세부 내용 중 이 클래스가 제공하는 key가 아닌 다른 key와 값을 추출합니다.
     *
     * @return 그 외 key-value 맵(map), 해당하는 key가 없으면 {@code null}
     * @throws JSONException If unable to read a value.
     */
    @SuppressWarnings({"unchecked", "SpellCheckingInspection"})
    @Nullable
    public Map<String, String> getExtras() throws JSONException {
        // Keys are taken from the JSONObject's current contents, not from rawJson.
        final Iterator<String> iterator = json.keys();

        // The map is created lazily, so the method returns null, never an empty map, when every
        // key is a known key.
        Map<String, String> map = null;
        while (iterator.hasNext()) {
            final String key = iterator.next();
            // Keys in knownKeys are skipped even when no getter reads them. Adding a key to that
            // list removes it from the extras.
            if (!knownKeys.contains(key)) {
                if (map == null) {
                    map = new HashMap<>();
                }
                // Each value is read as a string. A value that cannot be read that way throws out
                // of the whole method, and no partial map is returned.
                map.put(key, json.getString(key));
            }
        }

        return map;
    }

    /**
     * 인덴트 팩터로 들여쓰기를 사용한 이 구독 상품에 대한 세부 내용을 읽기 쉬운 형태로 인쇄 가능한 {@code JSON} 문자열로 반환합니다.
     *
     * @param indentFactor 각 중첩 수준에서 추가할 공백 수입니다.
     * @return JSON 형식 문자열
     * @see JSONObject#toString(int)
     */
    @Nullable
    public String toJsonString(int indentFactor) {
        try {
            // JSONException is swallowed, so callers receive null on failure instead of an
            // exception.
            return json.toString(indentFactor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int hashCode() {
        // The hash is taken from the construction-time text, which keeps it consistent with
        // equals.
        return rawJson.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MobillSubscriptionStatus status = (MobillSubscriptionStatus) o;

        // The comparison is on the exact text, so the same fields in a different key order or with
        // different spacing are not equal.
        return TextUtils.equals(rawJson, status.rawJson);
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillSubscriptionStatus: " + rawJson;
    }
}
