package com.cynovio.android.iap.google.audit;

/**
 * 감사 로그 관련 상수 값
 */
public final class PurchaseCheckFlags {

    /**
     * 구매 정보의 상품 ID 확인을 나타내는 값
     */
    public static final String checkProductIdInPurchase = "CHECK_PRODUCT_ID_IN_PURCHASE";
}
