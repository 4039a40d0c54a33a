/*
 * Converts a MobillSubscriptionStatus into an IapSubscriptionStatus. Required fields are checked
 * first, so missing data is reported through the specific IapExceptions constants before the
 * builder's own checks run. The raw subscription status string becomes the status description, and
 * toStatusCode turns the same string into a numeric StatusCode. A JSON error raised while reading
 * the source is rewrapped, so every failure here reaches callers as an IapException.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;
import com.cynovio.android.util.TextUtil;

import org.json.JSONException;

/**
 * Factory class for producing subscription status objects.
 *
 */
public class IapSubscriptionStatusFactory {
    /**
     * Creates a new subscription status object information of the in-app billing.
     *
     * @param status MobillSubscriptionStatus object that contains the subscription status information of in-app purchase.
     *               - 구독 상태 정보를 포함한 Mobill 전용 구독 상태 객체.
     * @return A subscription status.
     * @throws IapException if a required value is missing or the data cannot be parsed.
     *                      - 필수 값이 없거나 데이터를 해석할 수 없는 경우.
     */
    @NonNull
    public static IapSubscriptionStatus newSubscriptionStatus(@NonNull MobillSubscriptionStatus status) throws IapException {
        String storeCode = status.getStoreCode();
        String paymentId = status.getPaymentId();
        String paymentSequence = status.getPaymentSequence();
        String productId = status.getProductId();
        String productSeq = status.getProductSeq();
        String productType = status.getProductType();
        String userId = status.getUserId();
        String priceCurrencyCode = status.getPriceCurrencyCode();
        String accessToken = status.getAccessToken();

        // These six fields are rejected through TextUtil.isEmpty, while the currency code and
        // access token below are only checked for null.
        if (TextUtil.isEmpty(storeCode)) {
            throw IapExceptions.NULL_STORE_CODE;
        }

        if (TextUtil.isEmpty(paymentSequence)) {
            throw IapExceptions.NULL_PAYMENT_SEQUENCE;
        }

        if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.NULL_PRODUCT_ID;
        }

        if (TextUtil.isEmpty(productSeq)) {
            throw IapExceptions.NULL_PRODUCT_SEQUENCE;
        }

        if (TextUtil.isEmpty(productType)) {
            throw IapExceptions.NULL_PRODUCT_TYPE;
        }

        if (TextUtil.isEmpty(userId)) {
            throw IapExceptions.NULL_USER_ID;
        }

        // Only null is rejected here; an empty currency code or access token passes on to the
        // builder's notNullOrEmpty checks instead.
        if (priceCurrencyCode == null) {
            throw IapExceptions.NULL_PRICE_CURRENCY_CODE;
        }

        if (accessToken == null) {
            throw IapExceptions.NULL_ACCESS_TOKEN;
        }

        // The builder setters declare no checked exception, so a JSONException here can only come
        // from the MobillSubscriptionStatus getters called inside this chain.
        try {
            return IapSubscriptionStatus.newBuilder()
                    .setStoreCode(storeCode)
                    .setPaymentId(paymentId)
                    .setOriginalPaymentId(status.getOriginalPaymentId())
                    .setPaymentSequence(paymentSequence)
                    .setProductId(productId)
                    .setProductSeq(productSeq)
                    .setProductType(productType)
                    .setUserId(userId)
                    .setPrice(status.getPrice())
                    .setPriceCurrencyCode(priceCurrencyCode)
                    .setAccessToken(accessToken)
                    .setPurchaseType(status.getPurchaseType())
                    .setPurchaseTime(status.getPurchaseTime())
                    .setExpiryTime(status.getExpiryTime())
                    .setDeveloperPayload(status.getDeveloperPayload())
                    .setStatusCode(toStatusCode(status.getSubscriptionStatus()))
                    .setStatusDescription(status.getSubscriptionStatus())
                    .setExtras(status.getExtras())
                    .build();
        } catch (JSONException e) {
            // A parsing failure from the source object is reported as an IapException, so callers
            // need only one catch clause.
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /**
     * Maps a status name to a StatusCode. For example, "RENEWED" gives ACTIVE (0), and "EXPIRED"
     * gives EXPIRED (13). A lowercase "renewed" matches no case and falls through to UNKNOWN
     * (9999).
     */
    private static int toStatusCode(@Nullable String subscriptionStatus) {
        // A null status must be handled before the switch, because switching on a null String
        // throws NullPointerException. The description set from this same null value then reaches
        // the builder's notNullOrEmpty check.
        if (subscriptionStatus == null) {
            return IapSubscriptionStatus.StatusCode.UNKNOWN;
        }

        switch (subscriptionStatus) {
            case SubscriptionStatusNames.STATUS_PURCHASED:
            case SubscriptionStatusNames.STATUS_REPURCHASED:
            case SubscriptionStatusNames.STATUS_RESTARTED:
            case SubscriptionStatusNames.STATUS_RENEWED:
            case SubscriptionStatusNames.STATUS_RECOVERED:
            // A scheduled pause still counts as ACTIVE; only PAUSED itself maps to the PAUSED
            // code.
            case SubscriptionStatusNames.STATUS_PAUSE_SCHEDULED:
                return IapSubscriptionStatus.StatusCode.ACTIVE;  // 활성화됨.
            case SubscriptionStatusNames.STATUS_PAUSED:
                return IapSubscriptionStatus.StatusCode.PAUSED;  // 정지됨.
            case SubscriptionStatusNames.STATUS_REVOKED:
                return IapSubscriptionStatus.StatusCode.REVOKED; // 계약 삭제됨.
            case SubscriptionStatusNames.STATUS_CANCELED_SUBSCRIPTION:
                return IapSubscriptionStatus.StatusCode.CANCELED; // 취소됨.
            case SubscriptionStatusNames.STATUS_ON_HOLD:
                return IapSubscriptionStatus.StatusCode.ON_HOLD; // 보류 중.
            case SubscriptionStatusNames.STATUS_IN_GRACE:
                return IapSubscriptionStatus.StatusCode.IN_GRACE_PERIOD; // 유예 중.
            case SubscriptionStatusNames.STATUS_EXPIRED:
                return IapSubscriptionStatus.StatusCode.EXPIRED; // 만료됨.
            // PENDING is listed only for completeness; it shares the default branch, so it yields
            // UNKNOWN like any unrecognized name.
            case SubscriptionStatusNames.STATUS_PENDING:
            default:
                return IapSubscriptionStatus.StatusCode.UNKNOWN;
        }
    }

    /**
     * These constants are the exact, case-sensitive strings that toStatusCode matches. Public
     * visibility lets tests build inputs from them.
     */
    @VisibleForTesting
    public interface SubscriptionStatusNames {
        String STATUS_PURCHASED = "PURCHASED"; // 신규 구매 결제
        String STATUS_REPURCHASED = "REPURCHASED"; // 재구독 결제
        String STATUS_RESTARTED = "RESTARTED"; // 구독 재개
        String STATUS_PENDING = "PENDING"; // 보류 시작
        String STATUS_RENEWED = "RENEWED"; // 갱신 결제
        String STATUS_RECOVERED = "RECOVERED"; // 결제 복구
        String STATUS_PAUSE_SCHEDULED = "PAUSE_SCHEDULED"; // 구독 정지 예약
        String STATUS_PAUSED = "PAUSED"; // 구독 정지
        String STATUS_REVOKED = "REVOKED"; // 구독 계약 삭제
        String STATUS_CANCELED_SUBSCRIPTION = "CANCELED_SUBSCRIPTION"; // 구독 해지 처리
        String STATUS_ON_HOLD = "ON_HOLD"; // 보류
        String STATUS_IN_GRACE = "IN_GRACE"; // 유예
        String STATUS_EXPIRED = "EXPIRED"; // 구독 만료
    }

}
