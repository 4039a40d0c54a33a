package com.cynovio.android.iap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 구매 타입 정의
 */
@Retention(RetentionPolicy.SOURCE)
public @interface IapPurchaseType {
    /**
     * 테스트 구매
     */
    String TEST = "Test";

    /**
     * 프로모션 구매
     */
    String PROMO = "Promo";
}
