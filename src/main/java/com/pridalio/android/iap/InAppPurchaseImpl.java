package com.pridalio.android.iap;

import android.app.Activity;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.NEIAP;
import com.milevo.mobill.util.Logger;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-app Purchase Facade 클래스
 *
 */
class InAppPurchaseImpl implements InAppPurchase {
    /** 콜백 파라미터 키 */
    static final String CALLBACK_KEY = "callbackId";
    /**
     * Key names kept for callback parameters; none of the methods shown here reads them.
     */
    static final String ITEM_KEY = "item";

    /** 임의로 구성한 아이템 정보 */
    static final float ITEM_NONE_PRICE = 0.0f;
    /**
     * Placeholder currency and price passed to NEIAP.createItem by the three-argument
     * requestPurchase, so callers that only know the item id still build a complete item.
     */
    static final String ITEM_NONE_CURRENCY = "N/A";

    /**
     * 설정된 상품 정보
     * @param activity 현재 액티비티
     * @param callback 조회 작업 결과 콜백
     */
    @Override
    public void queryItems(Activity activity, final ItemListCallback callback) {
        NEIAP.queryItems(activity, new INECallback() {
            @Override
            public void onCallback(INEResult neResult, Object resultItems) {
                if (!neResult.isSuccess()) {
                    // On failure the list is always null and the exception carries the result code
                    // and string from INEResult, so callers must test e before reading itemList.
                    callback.onCallback(null, new InAppPurchaseException(neResult.getResultCode(), neResult.getResultString()));
                } else {
                    // The success payload is cast without a type check; anything other than a
                    // JSONArray throws ClassCastException inside the NEIAP callback instead of
                    // reaching the caller's callback.
                    JSONArray itemList = (JSONArray) resultItems;
                    callback.onCallback(itemList, null);
                }
            }
        });
    }

    /**
     * TC 서버에 등록된 상품 정보 조회
     * @param activity 현재 액티비티
     * @param callback 조회 작업 결과 콜백
     */
    @Override
    public void queryTCConsoleItems(Activity activity, final InAppPurchase.ItemListCallback callback) {
        NEIAP.queryTCConsoleItems(activity, new INECallback() {
            @Override
            public void onCallback(INEResult neResult, Object resultItems) {
                if (!neResult.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(neResult.getResultCode(), neResult.getResultString()));
                } else {
                    JSONArray itemList = (JSONArray) resultItems;
                    callback.onCallback(itemList, null);
                }
            }
        });
    }

    /**
     * 완료되지 않은 결제 조회
     * @param activity 현재 액티비티
     * @param callback 조회 작업 결과 콜백
     */
    @Override
    public void queryPurchases(Activity activity, final PurchaseListCallback callback) {
        // queryPurchases maps to NEIAP.queryIncompletePurchases, so the list holds only purchases
        // that are not yet complete.
        NEIAP.queryIncompletePurchases(activity, new INECallback() {
            @Override
            public void onCallback(INEResult neResult, Object resultItems) {
                if (!neResult.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(neResult.getResultCode(), neResult.getResultString()));
                } else {
                    JSONArray purchaseList = (JSONArray) resultItems;
                    callback.onCallback(purchaseList, null);
                }
            }
        });
    }

    /**
     * 상품 결제 요청
     * @param activity 활성 상태의 액티비티
     * @param item 결제 요청하려는 무기명 상품 아이디
     * (금액 단위와 금액은 임의로 구성한 아이템 정보로 채워진다.)
     * @param callback 결제 작업 결과 콜백
     */
    @Override
    public void requestPurchase(Activity activity, long item, final PurchaseCallback callback) {
        // Currency and price come from ITEM_NONE_CURRENCY and ITEM_NONE_PRICE, never from the
        // caller; use the deprecated overload only when those values must be supplied explicitly.
        NEIAP.requestPurchase(activity, NEIAP.createItem(item, ITEM_NONE_CURRENCY, ITEM_NONE_PRICE), new INECallback() {
            @Override
            public void onCallback(INEResult neResult, Object resultItems) {
                if (!neResult.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(neResult.getResultCode(), neResult.getResultString()));
                } else {
                    // The receipt is passed through as is; the receipt is non-null only if NEIAP
                    // supplies a non-null object on success.
                    JSONObject receipt = (JSONObject) resultItems;
                    callback.onCallback(receipt, null);
                }
            }
        });
    }

    /**
     * 상품 결제 요청
     * @param activity 활성 상태의 액티비티
     * @param item 결제 요청하려는 무기명 상품 아이디
     * @param currencyUnit 결제 요청하려는 상품 금액 단위
     * @param price 결제 요청하려는 상품 금액
     * @param callback 결제 작업 결과 콜백
     */
    @Override
    public void requestPurchase(Activity activity, long item, String currencyUnit, float price, final PurchaseCallback callback) {
        // currencyUnit and price go to NEIAP.createItem unchanged; no check for null, empty or
        // negative values happens here.
        NEIAP.requestPurchase(activity, NEIAP.createItem(item, currencyUnit, price), new INECallback() {
            @Override
            public void onCallback(INEResult neResult, Object resultItems) {
                if (!neResult.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(neResult.getResultCode(), neResult.getResultString()));
                } else {
                    JSONObject receipt = (JSONObject) resultItems;
                    callback.onCallback(receipt, null);
                }
            }
        });
    }

    /**
     * 이전에 결제가 완료되었지만 확인되지 않거나 결제가 실패한 결제건 처리 요청
     * @param activity 활성 상태의 액티비티
     * @param callback 결제 작업 결과 콜백
     */
    @Override
    public void processesIncompletePurchases(Activity activity, final IncompletePurchasesCallback callback) {
        // Results go to the caller through a single callback with one receipt; this method does
        // not loop over several incomplete purchases itself.
        NEIAP.processesIncompletePurchases(activity, new INECallback() {
            @Override
            public void onCallback(INEResult neResult, Object resultItems) {
                if (!neResult.isSuccess()) {
                    callback.onCallback(null, new InAppPurchaseException(neResult.getResultCode(), neResult.getResultString()));
                } else {
                    JSONObject receipt = (JSONObject) resultItems;
                    callback.onCallback(receipt, null);
                }
            }
        });
    }

    /**
     * 디버그 로그 사용 설정
     * @param enabled 사용할 경우 true, 그렇지 않으면 false
     */
    @Override
    public void setDebugMode(boolean enabled) {
        // Turns logging on or off through Logger for every component that shares it, not only for
        // this facade.
        if (enabled) {
            Logger.enableLog();
        } else {
            Logger.disableLog();
        }
    }
    /**
     * 서비스 아이디를 등록한다.
     * @param appId App ID 값
     */
    @Override
    public void registerAppId(long appId) {
        // Registration only forwards to NEIAP; it returns nothing and does no validation, so
        // register values before issuing queries or purchases.
        NEIAP.registerAppId(appId);
    }

    /**
     * 마켓 아이디를 등록한다.
     * @param marketType Market type 값
     */
    @Override
    public void registerMarketId( String marketType ) {
        NEIAP.registerMarketId(marketType);
    }

    /**
     * 사용자 아이디를 등록한다.
     * @param userId 사용자 아이디
     */
    @Override
    public void registerUserId( String userId ) {
        NEIAP.registerUserId( userId );
    }
}
