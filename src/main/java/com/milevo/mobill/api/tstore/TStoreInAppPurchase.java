/*
 * Connects the shared in-app purchase flow to the TStore IapPlugin. Each operation builds a
 * command or payment request and sends it through the plugin created in initializeInappHelper. The
 * JSON reply is parsed with Gson into Response, Result and Product, and the outcome goes either to
 * a callback or to a statusCallback method named for the next step. A purchase runs
 * queryInventory, then verifySignature on a leftover unconsumed receipt or launchPurchaseFlow,
 * then consumePurchase and verifyReceipt. processesIncompletePurchases instead verifies logged
 * purchases in one server request, consumes the ones the server flags, and returns success and
 * fail lists. The shared payment field supplies ids to the requests and is rewritten by
 * getUncosumedProductReceipt and launchPurchaseFlow.
 */
package com.milevo.mobill.api.tstore;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.api.tstore.helper.ApplicationInfo;
import com.milevo.mobill.api.tstore.helper.CommandBuilder;
import com.milevo.mobill.api.tstore.model.Product;
import com.milevo.mobill.api.tstore.model.Receipt;
import com.milevo.mobill.api.tstore.model.Response;
import com.milevo.mobill.api.tstore.model.Result;
import com.milevo.mobill.util.JsonHelper;
import com.milevo.mobill.util.Logger;
import com.milevo.mobill.util.ObjectUtils;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mIapPlugin is null until the UI-thread runnable posted by initializeInappHelper has run. The
 * command and payment methods dereference it without a check, so initialization must have
 * completed successfully before any of them is called; onDestroy is the only member that checks
 * it.
 */
public class TStoreInAppPurchase extends AbstractInAppPurchase {
    
    private static final String TAG                          = "[TStoreInAppPurchase]";

    /**
     * Application configuration key read by getPluginMode; only the exact value development
     * selects the development plugin, and anything else selects release.
     */
    private static final String PLUGIN_MODE_META_DATA_KEY    = "iap:plugin_mode";
    private static final String DEV_MODE                     = "development";
    private static final String RELEASE_MODE                 = "release";

    /**
     * Action passed to changeProductProperties for the consume step, both in consumePurchase and
     * in the batch consume inside processesIncompletePurchases.
     */
    private static final String CHANGE_PRODUCT_STATUS_ACTION = "subtract_points";
    /**
     * Product status in the purchase history that getUncosumedProductReceipt requires before it
     * restores a logged receipt instead of starting a new payment.
     */
    private static final String ITEM_NOT_USED_STATUS         = "PH00";
    /**
     * Status a product must carry in the change-properties reply for its consumption to count as
     * successful; any other status is treated as a failure.
     */
    private static final String SUCCESS_CONSUME_STATUS       = "SP00";
    /**
     * Result code of a payment reply that launchPurchaseFlow reports as USER_CANCEL rather than as
     * a purchase error.
     */
    private static final String USER_CANCELED_CODE           = "9100";
    /**
     * Currency attached to prices taken from store product data in classifyList,
     * getNeedsVerifyList, queryItemDetails and launchPurchaseFlow; the store replies are never
     * read for a currency.
     */
    private static final String DEFAULT_CURRENCY             = "KRW";

    /**
     * verifySignature accepts exactly this many extra arguments: the receipt string followed by
     * the payment string, as queryInventory and launchPurchaseFlow pass them.
     */
    private static final int VALID_PARAMETER_SIZE            = 2;

    private IapPlugin mIapPlugin;

    public TStoreInAppPurchase(AbstractInAppRequester requeseter) {
        super(requeseter);
    }

    /**
     * 처리되지 않은 거래 확인 결과의 결제목록을 분류한다.<br>
     * <br>
     * 미구매/미소비상품 검증 결과 JSONArray를 입력받고<br>
     * 성공한 거래목록, 성공이지만 소비가 필요한 상품 목록, 실패한 거래목록으로 분리하여 JSONObject 로 반환한다.<br>
     * @param verifyResult 미구매/미소비상품 검증 결과 JSONArray
     * @param unConsumeList 미소비상품 정보 JSONArray
     * @param products 상품 정보 리스트
     * @return 처리결과가 저장된 JSONObject
     * @throws JSONException
     */
    private JSONObject classifyList(JSONArray verifyResult, JSONArray unConsumeList, List<Product> products) throws JSONException {
        JSONObject lastResult = new JSONObject();
        // Holds market item ids rather than result entries; processesIncompletePurchases turns
        // them into one batch consume command.
        List<String> needsConsumeList = new ArrayList<String>();
        List<JSONObject> successList = new ArrayList<JSONObject>();
        List<JSONObject> failList = new ArrayList<JSONObject>();
        
        for (int i = 0; i < verifyResult.length(); i++) {
            JSONObject finalResultObject = (JSONObject)verifyResult.get(i);
            // optString yields an empty string when code is missing, so such entries land in
            // failList. The getString and getLong calls for the other keys throw JSONException
            // instead when a key is absent.
            String code = finalResultObject.optString("code");
            String paymentSeq = finalResultObject.getString("paymentSeq");
            String marketItemId = finalResultObject.getString("marketItemId");
            // A missing consumeNecessity reads as false, so the entry counts as a success that
            // needs no consume.
            boolean consumeNecessity = finalResultObject.optBoolean("consumeNecessity");

            // The price comes from the store's product list, matched by market item id, not from
            // the verification result.
            Product outProduct = findProduct(products, marketItemId);

            JSONObject resultObject = new JSONObject();
            resultObject.put("paymentSeq", paymentSeq);
            resultObject.put("purchaseToken", finalResultObject.getString("purchaseToken"));
            resultObject.put("itemSeq", finalResultObject.getLong("itemSeq"));
            resultObject.put("marketItemId", finalResultObject.getString("marketItemId"));
            resultObject.put("currency", DEFAULT_CURRENCY);
            resultObject.put("price", outProduct.getPrice());

            // Example: {code "0", consumeNecessity true, marketItemId "A"} adds "A" to
            // needsConsumeList and its entry to successList. Code "1" sends the entry to failList,
            // whatever consumeNecessity says.
            if (code.equals("0")) {
                if (consumeNecessity) {
                    needsConsumeList.add(marketItemId);
                }
                successList.add(resultObject);
            } else {
                failList.add(resultObject);
            }
        }

        // The Java lists are stored as given. processesIncompletePurchases casts them straight
        // back out of this object, so they must remain List values and must not be turned into
        // JSONArrays.
        lastResult.put("successList", successList);
        lastResult.put("failList", failList);
        lastResult.put("needsConsumeList", needsConsumeList);

        return lastResult;
    }

    /**
     * Linear search that returns the first product whose id equals marketItemId, or null when none
     * does; used to attach store prices to verified or logged purchases.
     */
    private Product findProduct(List<Product> products, String marketItemId) {
        Product outProduct = null;
        for (Product product : products) {
            if(product.getId().equals(marketItemId)) {
                outProduct = product;
                break;
            }
        }
        return outProduct;
    }
    
    /**
     * 소비되었지만 영수증 검증이 필요한 상품의 검증을 위한 JSON Data를 생성해서 반환한다.<br>
     * @param products 상품 정보
     * @return 처리결과가 저장된 JSONArray
     * @throws JSONException
     */
    private JSONArray getConsumePurchasesNeededVerifyReceipt(List<Product> products) throws JSONException {
        return getNeedsVerifyList(PurchaseStatus.CONSUMED, products);
    }

    /**
     * 지정한 구매 상태의 구매 로그로 검증 요청 목록을 생성한다.<br>
     */
    private JSONArray getNeedsVerifyList(PurchaseStatus status, List<Product> products) throws JSONException {
        JSONArray resultForgetingConsume = new JSONArray();

        // Every purchase log with the given status for the current user session becomes one
        // verification entry, so an empty log list yields an empty array.
        PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
        UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();
        List<PurchaseLog> infosForgetingConsume = purchaseLogDaoHelper.getListBy(status, userSession);
        for(PurchaseLog infoForgetingConsume : infosForgetingConsume) {
            JSONObject resultOfForgetingConsume = new JSONObject();
            
            Product outProduct = findProduct(products, infoForgetingConsume.getMarketItemId());
            
            // PURCHASED logs are verified as PURCHASE; any other status, which here means
            // CONSUMED, is verified as CONSUME.
            resultOfForgetingConsume.put("verifyType", status == PurchaseStatus.PURCHASED ? AbstractInAppRequester.VerifyType.PURCHASE : AbstractInAppRequester.VerifyType.CONSUME);
            resultOfForgetingConsume.put("paymentSeq", infoForgetingConsume.getPaymentSeq());
            resultOfForgetingConsume.put("userChannel", userSession.getUserChannel());
            resultOfForgetingConsume.put("userKey", userSession.getUserId());
            // The stored receipt string is parsed so it travels as a nested JSON object; a log
            // whose receipt is not a JSON object makes this throw JSONException.
            resultOfForgetingConsume.put("receipt", new JSONObject(infoForgetingConsume.getReceipt()));
            resultOfForgetingConsume.put("currency", DEFAULT_CURRENCY);
            resultOfForgetingConsume.put("price", outProduct.getPrice());
            resultForgetingConsume.put(resultOfForgetingConsume);
        }

        return resultForgetingConsume;
    }

    /**
     * Tstore의 사용 유형을 설정값(iap:plugin_mode)에 따라 분류한다.<br>
     * <br>
     * @return String 설정한 값, 미 설정시 RELEASE_MODE 값 반환
     */
    private String getPluginMode() {
        String serviceType = ApplicationInfo.getConfigurationsValue(activity, PLUGIN_MODE_META_DATA_KEY);

        // Example: an unset key, release, or Development with a capital letter all give
        // RELEASE_MODE, because equals is case-sensitive; only development gives DEV_MODE.
        if((serviceType == null) || !serviceType.equals(DEV_MODE)) {
            return RELEASE_MODE;
        } else {
            return DEV_MODE;
        }
    }

    /**
     * 미소비된 상품의 검증을 위한 JSON Data를 생성해서 반환한다.<br>
     * @param products 상품 정보
     * @return 처리결과가 저장된 JSONArray
     * @throws JSONException
     */
    private JSONArray getUnConsumePurchases(List<Product> products) throws JSONException {
        return getNeedsVerifyList(PurchaseStatus.PURCHASED, products);
    }

    /**
     * 미소비상품의 영수증 정보를 반환한다.<br>
     * @param products 상품 정보 리스트
     * @return Receipt
     */
    private Receipt getUncosumedProductReceipt(List<Product> products) {
        Receipt receipt = null;
        
        if(!ObjectUtils.isEmpty(products)) {
            // Logs are fetched for the current payment's market item and user session; only the
            // first log in the list is used below.
            List<PurchaseLog> purchaseLogs = PurchaseLogDaoHelperFactory.createInstance()
                    .getAll(payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession());
            if (!ObjectUtils.isEmpty(purchaseLogs)) {
                for (Product product : products) {
                    Logger.i(TAG+"Product Id = %s, Status = %s",  product.getId(), product.getStatus().getCode());
                    // Only the product matching the current payment's item is considered, and only
                    // while its status is ITEM_NOT_USED_STATUS. Otherwise receipt stays null, and
                    // queryInventory then starts a new purchase.
                    if (product.getId().equals(payment.getMarketItemId())) {
                        if (ITEM_NOT_USED_STATUS.equals(product.getStatus().getCode())) {
                            PurchaseLog purchaseLog = purchaseLogs.get(0);
                            // The log keeps the receipt JSON in its receipt field and the payment
                            // JSON in its signature field; both are rebuilt with Gson.
                            receipt = new Gson().fromJson(purchaseLog.getReceipt(), Receipt.class);
                            // Replaces the shared payment field, so later reads such as the
                            // paymentSeq in queryInventory use the logged payment rather than the
                            // one this purchase started with.
                            payment = new Gson().fromJson(purchaseLog.getSignature(), Payment.class);
                            Logger.i(TAG+"getUncosumedProductReceipt, receipt = %s, payment = %s",  receipt.toString(), payment.toString());
                            break;
                        }
                    }
                }
            }
            else{
                Logger.i(TAG+"hasUnconsumedProduct, Purchase Log is null.");
            }
        }
        
        return receipt;
    }

    /**
     * Returns the first entry whose marketItemId equals the given string, or null. The parameter
     * is compared against marketItemId, and the caller passes a product id; entries without
     * marketItemId read as an empty string.
     */
    private JSONObject pickOutByPaymentSeq(List<JSONObject> productList, String paymentSeq) throws JSONException {
        JSONObject outProductObject = null;

        for (int i = 0; i < productList.size(); i++) {
            JSONObject productObject = productList.get(i);
            String productWithDrawal = productObject.optString("marketItemId");

            if (productWithDrawal.equals(paymentSeq)) {
                outProductObject = productObject;
                break;
            }
        }

        return outProductObject;
    }

    @Override
    public void consumePurchase(final Payload payload, final Object... args) {
        // Asks the store to apply the subtract_points action to the current payment's item; the
        // log messages and the SP00 check below treat this as the consume step.
        String commandString = new CommandBuilder().changeProductProperties(payment.getMarketAppId(), CHANGE_PRODUCT_STATUS_ACTION, payment.getMarketItemId());
        // Outcomes arrive asynchronously through RequestCallback; a null return from
        // sendCommandRequest itself is handled after the call.
        final IapResponse iapResponse = mIapPlugin.sendCommandRequest(commandString, new IapPlugin.RequestCallback() {
            @Override
            public void onError(String s, String s1, String s2) {
                // Only the third error argument is used, as the message; the first two are
                // ignored.
                InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), s2);
                callback.onCallback(rtnResult, null);
            }
    
            @Override
            public void onResponse(IapResponse iapResponse) {
    
                // A missing reply or one with zero content length is reported the same way as a
                // failed request.
                if (iapResponse != null && iapResponse.getContentLength() > 0) {
                    Response jsonObjResponse = new GsonBuilder().create().fromJson(iapResponse.getContentToString(), Response.class);
                    Logger.i(TAG+ "chnageProductProperties(consume).onResponse = %s",  jsonObjResponse);

                    List<Product> products = jsonObjResponse.getResult().getProducts();

                    if(ObjectUtils.isEmpty(products)) {
                        InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "chnageProductProperties(consume), Products is empty.");
                        callback.onCallback(rtnResult, null);

                    } else {
                        // Only the first product in the reply is checked, since the command named
                        // a single item.
                        Product product = products.get(0);

                        if (SUCCESS_CONSUME_STATUS.equals(product.getStatus().getCode())) {
                            // Success does not reach callback here; the payload and args pass on
                            // to statusCallback.needsVerificationReceipt.
                            statusCallback.needsVerificationReceipt(payload, args);
                        } else {
                            InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "chnageProductProperties(consume) has been failed.");
                            callback.onCallback(rtnResult, null);
                        }
                    }
                } else {
                    InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "chnageProductProperties(consume), Response is null.");
                    callback.onCallback(rtnResult, null);
                }
            }
        });

        // Reports a request the plugin rejected at once, separately from errors delivered later
        // through onError.
        if(iapResponse == null) {
            InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "chnageProductProperties(consume), Response is null.");
            callback.onCallback(rtnResult, null);
        }
    }

    /**
     * TStore IAP 플러그인을 초기화한다.<br>
     */
    @Override
    public void initializeInappHelper() {
        // The plugin is created inside a UI-thread runnable, so mIapPlugin may still be null when
        // this method returns; completion is signalled only through the callbacks below.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIapPlugin = IapPlugin.getPlugin(activity, getPluginMode());

                if(mIapPlugin == null) {
                    InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), "TStore Plugin has been not initialized.");
                    callback.onCallback(rtnResult, null);
                } else {
                    // purchaseInInitialize selects the follow-up. When it is set,
                    // statusCallback.onInitializeInappHelper runs; otherwise apiCallback receives
                    // a plain success, or nothing happens if apiCallback is null.
                    if(purchaseInInitialize) {
                        statusCallback.onInitializeInappHelper();
                    } else {
                        if(apiCallback != null) {
                            apiCallback.onCallback(new InAppResult(true, 0, "success"), null);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void launchPurchaseFlow(final Payload payload) {
        // Starts the store payment with the current payment's app id, item id and payment
        // sequence; the two null arguments are passed through as given.
        IapResponse iapResponse = mIapPlugin.sendPaymentRequest(
                payment.getMarketAppId(),
                payment.getMarketItemId(),
                null,
                payment.getPaymentSeq(),
                null,
                new IapPlugin.RequestCallback() {
                    @Override
                    public void onError(String s, String s1, String s2) {
                        InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), s2);
                        callback.onCallback(rtnResult, null);
                    }

                    @Override
                    public void onResponse(IapResponse iapResponse) {

                        if (iapResponse != null && iapResponse.getContentLength() > 0) {
                            Response jsonObjResponse = new GsonBuilder().create()
                                    .fromJson(iapResponse.getContentToString(), Response.class);
                            Logger.i(TAG+ "sendPaymentRequest.onResponse = %s",  jsonObjResponse);

                            Result result = jsonObjResponse.getResult();

                            String code = result.getCode();

                            // A cancellation is reported as USER_CANCEL so callers can tell it
                            // apart from purchase errors; no products are read in that case.
                            if(code.equals(USER_CANCELED_CODE)) {
                                InAppResult rtnResult = new InAppResult(InAppExceptionType.USER_CANCEL.getErrorCode(), InAppExceptionType.USER_CANCEL.getMessage());
                                callback.onCallback(rtnResult, null);

                            } else {
                                List<Product> products = result.getProducts();

                                if (ObjectUtils.isEmpty(products)) {
                                    InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "sendPaymentRequest, Products is empty.");
                                    callback.onCallback(rtnResult, null);
                                } else {
                                    Product product = products.get(0);

                                    /**
                                     * Currency는 Default 값인 "KRW"으로 설정한다.
                                     */
                                    payment.setCurrency(DEFAULT_CURRENCY);
                                    // The price from the store reply is narrowed to float and
                                    // written into the shared payment, which is then passed on as
                                    // a string.
                                    payment.setPrice((float) product.getPrice());

                                    // The receipt combines the reply's transaction id with its
                                    // signed receipt data.
                                    Receipt receipt = new Receipt();
                                    receipt.setTransactionId(result.getTransactionId());
                                    receipt.setSigndata(result.getReceipt());

                                    // The receipt string comes first and the payment string
                                    // second, which is the count verifySignature checks and the
                                    // order verifyReceipt reads through enders[0] and enders[1].
                                    statusCallback.needsVerificationSignature(payload, receipt.toString(), payment.toString());
                                }
                            }
                        } else {
                            InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "sendPaymentRequest, Response is null.");
                            callback.onCallback(rtnResult, null);
                        }
                    }
                });

            if(iapResponse == null) {
                InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "Response is null.");
                callback.onCallback(rtnResult, null);
            }
    }

    /**
     * Left empty; every request in this class receives its outcome through an
     * IapPlugin.RequestCallback instead of an activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
        // exit is called only if initialization created a plugin.
        if(mIapPlugin != null){
            mIapPlugin.exit();
        }
    }

    /**
     * Nothing happens on restart or resume; the plugin stays alive until onDestroy calls exit.
     */
    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void processesIncompletePurchases(final Activity activity, final INECallback callback) {
        // Uses the activity and callback parameters, which shadow the fields of the same names.
        // Results and error reports here go to the passed callback, while getPluginMode and other
        // members still use the fields.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fetches the store's product list for the current app so that logged purchases
                // can be priced by findProduct.
                String commandString = new CommandBuilder().requestProductInfo(payment.getMarketAppId());

                IapResponse iapResponse = mIapPlugin.sendCommandRequest(commandString, new IapPlugin.RequestCallback() {

                    @Override
                    public void onError(String s, String s1, String s2) {
                        // Errors in this method carry INAPP_INITIALIZED_ERROR until the consume
                        // stage, which switches to INAPP_PURCHASE_ERROR.
                        InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), s2);
                        callback.onCallback(rtnResult, null);
                    }

                    @Override
                    public void onResponse(IapResponse iapResponse) {

                        if (iapResponse != null && iapResponse.getContentLength() > 0) {
                            Logger.i(TAG+ "sendCommandRequest[request_product_info], onResponse = %s",  iapResponse.getContentToString());
                            Response jsonObjResponse = new GsonBuilder().create().fromJson(iapResponse.getContentToString(), Response.class);

                            final List<Product> products = jsonObjResponse.getResult().getProducts();
                            try {
                                // PURCHASED logs and CONSUMED logs are built into entries and
                                // joined with JsonHelper.concat into one multiple-verification
                                // request.
                                final JSONArray unConsumeList = getUnConsumePurchases(products);
                                final JSONArray consumedList = getConsumePurchasesNeededVerifyReceipt(products);

                                requester.requestMultipleVerification(JsonHelper.concat(unConsumeList, consumedList), new InAppCallback<JsonElement>() {
                                    @Override
                                    public void onCallback(INEResult result, JsonElement jsonElement) {
                                        if(!result.isSuccess()) {
                                            // A failed verification is forwarded unchanged,
                                            // together with whatever element the server returned.
                                            callback.onCallback(result, jsonElement);
                                        } else {
                                            try {
                                                JSONArray verifyResult = new JSONArray(jsonElement.toString());
                                                JSONObject classified = classifyList(verifyResult, unConsumeList, products);

                                                // These casts rely on classifyList having stored
                                                // java.util.List values under these keys.
                                                final List<JSONObject> successList = (List<JSONObject>)classified.get("successList");
                                                final List<JSONObject> failList = (List<JSONObject>)classified.get("failList");
                                                final List<String> needsConsumeList = (List<String>)classified.get("needsConsumeList");
                                                final JSONObject toReturnResult = new JSONObject();

                                                // 성공한 거래목록을 기준으로 저장된 구매 로그를 삭제한다.
                                                deletePurchaseLog(successList);

                                                // With nothing flagged for consumption, the result
                                                // is returned at once. Otherwise a batch consume
                                                // command is sent from the UI thread, and the reply
                                                // decides the final lists.
                                                if (needsConsumeList.isEmpty()) {
                                                    setResultForProcessesIncompletePurchases(toReturnResult, successList, failList) ;
                                                    callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
                                                } else {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // One command consumes all flagged items together,
                                                            // built from the market item ids collected by
                                                            // classifyList.
                                                            String commandString = new CommandBuilder()
                                                                    .changeProductProperties(payment.getMarketAppId(), CHANGE_PRODUCT_STATUS_ACTION, needsConsumeList.toArray(new String[0]));

                                                            IapResponse iapResponse = mIapPlugin.sendCommandRequest(commandString, new IapPlugin.RequestCallback() {
                                                                @Override
                                                                public void onError(String s, String s1, String s2) {
                                                                    InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), s2);
                                                                    callback.onCallback(rtnResult, null);
                                                                }

                                                                @Override
                                                                public void onResponse(IapResponse iapResponse) {

                                                                    if (iapResponse != null && iapResponse.getContentLength() > 0) {
                                                                        Response jsonObjResponse = new GsonBuilder().create().fromJson(iapResponse.getContentToString(), Response.class);
                                                                        Logger.i(TAG+ "chnageProductProperties(consume).onResponse = %s",  jsonObjResponse);

                                                                        List<Product> products = jsonObjResponse.getResult().getProducts();

                                                                        if(ObjectUtils.isEmpty(products)) {
                                                                            InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "chnageProductProperties(consume), Products is empty.");
                                                                            callback.onCallback(rtnResult, null);

                                                                        } else {
                                                                            // Each product whose status is not SP00 has its
                                                                            // entry moved from successList to failList. Example:
                                                                            // successList holds A and B, and the reply shows A
                                                                            // with SP00 and B with another code, so the result
                                                                            // lists A as a success and B as a failure.
                                                                            for (Product product : products) {
                                                                                try {
                                                                                    if (!SUCCESS_CONSUME_STATUS.equals(product.getStatus().getCode())) {
                                                                                        JSONObject pickupProduct = pickOutByPaymentSeq(successList, product.getId());

                                                                                        if (pickupProduct != null) {
                                                                                            successList.remove(pickupProduct);
                                                                                            failList.add(pickupProduct);
                                                                                        }
                                                                                    }
                                                                                } catch (JSONException e) {
                                                                                    // A JSONException while scanning is rethrown as
                                                                                    // InAppRuntimeException, as elsewhere in this
                                                                                    // method, and does not reach callback.
                                                                                    throw new InAppRuntimeException(e.getMessage());
                                                                                }
                                                                            }

                                                                            // deletePurchaseLog has already run on the full
                                                                            // success list, before this consume step moved any
                                                                            // entries into failList.
                                                                            setResultForProcessesIncompletePurchases(toReturnResult, successList, failList) ;
                                                                            callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
                                                                        }
                                                                    } else {
                                                                        InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "chnageProductProperties(consume), Response is null.");
                                                                        callback.onCallback(rtnResult, null);
                                                                    }
                                                                }
                                                            });

                                                            if (iapResponse == null) {
                                                                InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "chnageProductProperties(consume), Response is null.");
                                                                callback.onCallback(rtnResult, null);
                                                            }
                                                        }
                                                    });
                                                }
                                            } catch (JSONException e) {
                                                throw new InAppRuntimeException(e.getMessage());
                                            }
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                // Errors while building the verification lists surface as
                                // InAppRuntimeException instead of being reported through
                                // callback.
                                throw new InAppRuntimeException(e.getMessage());
                            }
                        } else {
                            InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), "sendCommandRequest, Response is null.");
                            callback.onCallback(rtnResult, null);
                        }
                    }
                });

                if(iapResponse == null){
                    InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), "sendCommandRequest, Response is null.");
                    callback.onCallback(rtnResult, null);
                }
            }
        });
    }

    /**
     * 미 소비항목 조회 요청<br>
     * <br>
     */
    @Override
    public void queryInventory() {
        // Requests the store's purchase history for the current app and item, to find an earlier
        // purchase that was never consumed.
        String commandString = new CommandBuilder().requestPurchaseHistory(payment.getMarketAppId(), payment.getMarketItemId());

        IapResponse iapResponse = mIapPlugin.sendCommandRequest(commandString, new IapPlugin.RequestCallback() {
            @Override
            public void onError(String s, String s1, String s2) {
                InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), s2);
                callback.onCallback(rtnResult, null);
            }

            @Override
            public void onResponse(IapResponse iapResponse) {

                if (iapResponse != null && iapResponse.getContentLength() > 0) {
                    Logger.i(TAG+ "sendCommandRequest[request_purchase_history], onResponse = %s",  iapResponse.getContentToString());
                    Response jsonObjResponse = new GsonBuilder().create().fromJson(iapResponse.getContentToString(), Response.class);

                    Result result = jsonObjResponse.getResult();
                    List<Product> products = result.getProducts();
                    // Returns null unless the history shows the current item as unused and a
                    // matching purchase log exists; when one does, the shared payment field is
                    // also replaced.
                    Receipt receipt = getUncosumedProductReceipt(products);

                    // If a receipt was found, the logged receipt goes straight to verifySignature
                    // and no new payment is made. If none was found,
                    // statusCallback.needsLaunchPurchaseFlow is asked to start one.
                    if (!ObjectUtils.isEmpty(receipt)) {
                        // paymentSeq is read after getUncosumedProductReceipt has run, so on this
                        // branch it is the logged payment's sequence.
                        Payload payload = new Payload(payment.getPaymentSeq(),
                                InAppConfigurationManager.getInstance().getUserSession());
                        verifySignature(payload, receipt.toString(), payment.toString());
                    } else {
                        statusCallback.needsLaunchPurchaseFlow(new Payload(payment.getPaymentSeq(),
                                InAppConfigurationManager.getInstance().getUserSession()));

                    }

                } else {
                    InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), "sendCommandRequest, Response is null.");
                    callback.onCallback(rtnResult, null);
                }
            }
        });

        if(iapResponse == null){
            InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), "sendCommandRequest, Response is null.");
            callback.onCallback(rtnResult, null);
        }
    }

    @Override
    public void queryItemDetails(final Activity activity, final JSONArray items, final INECallback callback) {
        // Runs on the UI thread and reports to the callback parameter, which shadows the field;
        // errors carry INAPP_INITIALIZED_ERROR.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommandBuilder commandBuilder = new CommandBuilder();

                Logger.i(TAG+payment.getMarketAppId());
                Logger.i(TAG+InAppConfigurationManager.getInstance().getMarket().getMarketId());

                String commandString = commandBuilder.requestProductInfo(payment.getMarketAppId());

                IapResponse iapResponse = mIapPlugin.sendCommandRequest(commandString, new IapPlugin.RequestCallback() {
                    
                    @Override
                    public void onError(String s, String s1, String s2) {
                        InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), s2);
                        callback.onCallback(rtnResult, null);
                    }

                    @Override
                    public void onResponse(IapResponse iapResponse) {

                        if (iapResponse != null && iapResponse.getContentLength() > 0) {
                            Logger.i(TAG+ "sendCommandRequest[request_product_info], onResponse = %s",  iapResponse.getContentToString());
                            Response jsonObjResponse = new GsonBuilder().create().fromJson(iapResponse.getContentToString(), Response.class);

                            List<Product> products = jsonObjResponse.getResult().getProducts();

                            JSONArray dataCollection = new JSONArray();
                            // Joins the caller's items with the store's products by market item
                            // id. Items with no matching product are left out, and an item that
                            // matches several products appears once per match.
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.optJSONObject(i);
                                // A missing itemSeq or itemName becomes 0 or an empty string, and
                                // the item is still output if its id matches.
                                Long savedItemSeq = item.optLong("itemSeq");
                                String savedItemName = item.optString("itemName");
                                String savedMarketItemid = item.optString("marketItemId");

                                for (int j = 0; j < products.size(); j++) {
                                    Product product = products.get(j);

                                    if (savedMarketItemid.equals(product.getId())) {
                                        JSONObject data = new JSONObject();
                                        try {
                                            // The sequence is written under the key itmeSeq, so
                                            // readers of this array must use that exact key.
                                            data.put("itmeSeq", savedItemSeq);
                                            data.put("itemName", savedItemName);
                                            data.put("marketItemId", savedMarketItemid);
                                            data.put("price", product.getPrice());
                                            data.put("currency", DEFAULT_CURRENCY);
                                        } catch (JSONException e) {
                                            throw new InAppRuntimeException(e.getMessage());
                                        }

                                        dataCollection.put(data);
                                    }
                                }
                            }

                            // Success is reported even when nothing matched, with an empty array.
                            callback.onCallback(new InAppResult(true, 0, "success"), dataCollection);
                        } else {
                            InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), "sendCommandRequest, Response is null.");
                            callback.onCallback(rtnResult, null);
                        }
                    }
                });

                if(iapResponse == null){
                    InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), "sendCommandRequest, Response is null.");
                    callback.onCallback(rtnResult, null);
                }
            }
        });
    }

    @Override
    public void verifyReceipt(final Payload payload, Object... enders) {
        // enders[0] must be the receipt JSON string and enders[1] the payment JSON string; the
        // casts or parsing fail on anything else.
        Receipt receipt = new Gson().fromJson((String)enders[0], Receipt.class);
        Payment payment = new Gson().fromJson((String)enders[1], Payment.class);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("paymentSeq", payload.getPaymentSeq());
            jsonObject.put("userKey", payload.getUserSession().getUserId());
            jsonObject.put("userChannel", payload.getUserSession().getUserChannel());
            // Currency and price come from the payment string passed in, not from the shared
            // payment field.
            jsonObject.put("currency", payment.getCurrency());
            jsonObject.put("price", payment.getPrice());
            // The receipt is sent as a nested JSON object, parsed again from the raw string.
            jsonObject.put("receipt", new JSONObject((String)enders[0]));
        } catch (JSONException e) {
            throw new InAppRuntimeException(e.getMessage());
        }

        /**
         * 서버로 결제에 대한 Verification을 요청하고 Verification이 성공되면 Callback을 호출하고 결과 값을 전달한다.
         */
        requester.requestVerification(jsonObject, new InAppCallback<JsonElement>() {
            @Override
            public void onCallback(INEResult result, JsonElement jsonElement) {
                if(!result.isSuccess()) {
                    callback.onCallback(result, jsonElement);
                } else {
                    JSONObject data = null;
                    try {
                        // If the body is not a JSON object the error is only logged. data stays
                        // null, yet the log deletion and the success callback still run.
                        data = new JSONObject(jsonElement.toString());
                    } catch (JSONException e) {
                        Logger.e(e);
                    }
    
                    // The purchase log, keyed by the payload's paymentSeq, is removed before the
                    // caller is told of success.
                    statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());
                    callback.onCallback(result, data);
                }
            }
        });

    }

    @Override
    public void verifySignature(final Payload payload, final Object... enders) {
        /**
         * 정상적으로 입력된 파라미터로 확인된 경우에만 Callback 메서드를 호출한다.
         */
        if(enders.length != VALID_PARAMETER_SIZE) {
            // Any argument count other than two ends the flow here with INAPP_PURCHASE_ERROR, and
            // nothing further is requested.
            InAppResult rtnResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "Parameters is invalid.");
            callback.onCallback(rtnResult, null);
        } else {
            // When the count is correct, the payload and both strings pass unchanged to
            // statusCallback.needsConsumePurchase; no other check is made in this method.
            statusCallback.needsConsumePurchase(payload, enders);
        }
    }
}
