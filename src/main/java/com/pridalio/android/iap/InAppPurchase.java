package com.pridalio.android.iap;

import android.app.Activity;

import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-app Purchase Facade 클래스 인터페이스
 *
 */
public interface InAppPurchase {
    /**
     * In-app Purchase 서비스의 조회 작업 결과 콜백
     */
    interface ItemListCallback {
        /**
         * 콜백 호출부
         * @param itemList 조회한 상품 목록
         * @param e 예외가 발생한 경우의 정보. 오류가 없을 경우 null.
         */
        void onCallback(JSONArray itemList, InAppPurchaseException e);
    }

    /**
     * In-app Purchase 서비스의 조회 작업 결과 콜백
     */
    interface PurchaseListCallback {
        /**
         * 콜백 호출부
         * @param purchaseList 조회한 결제 목록
         * @param e 예외가 발생한 경우의 정보. 오류가 없을 경우 null.
         */
        void onCallback(JSONArray purchaseList, InAppPurchaseException e);
    }

    /**
     * In-app Purchase 서비스의 결제 작업 결과 콜백
     */
    interface PurchaseCallback {
        /**
         * 콜백 호출부
         * @param receipt 결제 영수증 정보. 오류가 없을 경우 non-null.
         * @param e 예외가 발생한 경우의 정보. 오류가 없을 경우 null.
         */
        void onCallback(JSONObject receipt, InAppPurchaseException e);
    }

    /**
     * In-app Purchase 서비스의 확인되지 않은 결제 처리 작업 결과 콜백
     */
    interface IncompletePurchasesCallback {
        /**
         * 콜백 호출부
         * @param receipt 결제 영수증 정보. 오류가 없을 경우 non-null.
         * @param e 예외가 발생한 경우의 정보. 오류가 없을 경우 null.
         */
        void onCallback(JSONObject receipt, InAppPurchaseException e);
    }

    /**
     * 상품 정보 조회
     * @param activity 현재 액티비티
     * @param callback 조회 작업 결과 콜백
     */
    void queryItems(Activity activity, ItemListCallback callback);

    /**
     * TC 서버에 등록된 상품 정보 조회
     * @param activity 현재 액티비티
     * @param callback 조회 작업 결과 콜백
     */
    void queryTCConsoleItems(Activity activity, ItemListCallback callback);

    /**
     * 완료되지 않은 결제 조회
     * @param activity 현재 액티비티
     * @param callback 조회 작업 결과 콜백
     */
    void queryPurchases(Activity activity, PurchaseListCallback callback);

    /**
     * 상품 결제 요청
     * @param activity 활성 상태의 액티비티
     * @param item 결제 요청하려는 무기명 상품 아이디
     * @param callback 결제 작업 결과 콜백
     */
    void requestPurchase(Activity activity, long item, PurchaseCallback callback);

    /**
     * 금액 단위와 금액을 지정한 상품 결제 요청
     *
     * @param activity 활성 상태의 액티비티
     * @param item 결제 요청하려는 무기명 상품 아이디
     * @param currencyUnit 결제 요청하려는 상품 금액 단위
     * @param price 결제 요청하려는 상품 금액
     * @param callback 결제 작업 결과 콜백
     */
    @Deprecated
    void requestPurchase(Activity activity, long item, String currencyUnit, float price, PurchaseCallback callback);

    /**
     * 이전에 결제가 완료되었지만 확인되지 않거나 결제가 실패한 결제건 처리 요청
     * @param activity 활성 상태의 액티비티
     * @param callback 결제 작업 결과 콜백
     */
    void processesIncompletePurchases(Activity activity, IncompletePurchasesCallback callback);

    /**
     * 디버그 로그 사용 설정
     * @param enabled 사용할 경우 true, 그렇지 않으면 false
     */
    void setDebugMode(boolean enabled);

    /**
     * 서비스 아이디를 등록한다.
     * @param appId App ID 값
     */
    void registerAppId(long appId);

    /**
     * 마켓 아이디를 등록한다.
     * @param marketType Market type 값
     */
    void registerMarketId( String marketType );

    /**
     * 사용자 아이디를 등록한다.
     * @param userId 사용자 아이디
     */
    void registerUserId( String userId );
}
