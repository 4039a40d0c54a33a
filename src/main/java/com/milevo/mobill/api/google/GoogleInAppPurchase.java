/*
 * Runs Google Play in-app billing for one payment through an IabHelper and a server requester, and
 * also recovers purchases left unfinished. A single purchase moves through stages. queryInventory
 * either reuses an owned purchase of the payment's market item or asks for the purchase flow. The
 * purchase listener fills in currency and price and asks for signature verification, and
 * verifySignature sends a PURCHASE check to the server and then asks for consumption. The consume
 * listener asks for receipt verification, and verifyReceipt sends a CONSUME check and asks for the
 * purchase log to be deleted. Each stage hands over through a statusCallback hook and reports
 * failures through callback, while processesIncompletePurchases batch-verifies owned and logged
 * purchases, consumes the ones the server flags and returns success and fail lists.
 */
package com.milevo.mobill.api.google;

import android.app.Activity;
import android.content.Intent;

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
import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;
import com.milevo.mobill.api.google.service.IabHelper;
import com.milevo.mobill.api.google.service.IabResult;
import com.milevo.mobill.api.google.service.Inventory;
import com.milevo.mobill.api.google.util.IabException;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.JsonHelper;
import com.milevo.mobill.util.Logger;
import com.milevo.mobill.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited activity, payment, requester, callback, apiCallback, statusCallback and
 * purchaseInInitialize, none of which this class assigns.
 */
final class GoogleInAppPurchase extends AbstractInAppPurchase {
    private static final String TAG = "[GoogleInAppPurchase]";
    /**
     * Request code handed to launchPurchaseFlow; the purchase screen's activity result carries it
     * back to onActivityResult.
     */
    private static final int GOOGLE_INAPP_REQUEST = 109001;
    /**
     * Number of price micros per currency unit; dividing by it as a float turns, for example,
     * 1990000 micros into 1.99.
     */
    private static final long DEVIDE_PRICE_MICRO_VALUE = 1000000;
    private static final int RESPONSE_RESULT_ALREADY_OWN_CODE = 7;
    /**
     * Null before initializeInappHelper, after a failed setup and after onDestroy. The two
     * listeners check for null and report an error, while the other entry points call it directly
     * and so need a successful setup first.
     */
    private IabHelper mIabHelper;

    /**
     * Listener that handles GoogleInapp Purchase
     */
    private IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Receives the outcome of launchPurchaseFlow. On success it looks up the bought SKU's
        // details so that currency and price are stored on payment, because verifySignature sends
        // those two values to the server.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.v(TAG + "Purchase finished: " + result + ", purchase: " + purchase);

            // Without the helper the SKU details can't be queried, so the result is reported as an
            // initialization error and the flow stops.
            if (mIabHelper == null) {
                InAppResult inAppResult = new InAppResult(
                        InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),
                        result.toString());
                callback.onCallback(inAppResult, null);
                return;
            }

            // A missing purchase is treated like a failure even when the result itself reports
            // success.
            if (result.isFailure() || purchase == null) {
                int errorCode = InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode();
                // -1005: purchase cancelled by the user
                if (result.getResponse() == -1005) {
                    errorCode = InAppExceptionType.USER_CANCEL.getErrorCode();
                }

                InAppResult inAppResult = new InAppResult(errorCode, result.toString());
                callback.onCallback(inAppResult, null);
                return;
            }
            // launchPurchaseFlow encoded the payload into the developer payload, so decoding it
            // here recovers this purchase's payment sequence and user session.
            Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
            Logger.v(TAG + "Purchase is " + purchase.getSku() + ". Starting Google Iab Consumption.");
            Logger.v(TAG + "Payload is %s", payload);

            List<String> skuList = new ArrayList<String>();
            skuList.add(purchase.getSku());

            try {
                // Synchronous query with details for this one SKU; the listener waits for the
                // inventory before continuing.
                Inventory inventory = mIabHelper.queryInventory(true, skuList);
                SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
                payment.setCurrency(skuDetails.getCurrency());
                // Uses priceMicros rather than the formatted price string, so no currency symbols
                // have to be stripped here.
                payment.setPrice(skuDetails.getPriceMicros() / (float) DEVIDE_PRICE_MICRO_VALUE);

                Logger.d(TAG + "OnIabPurchaseFinishedListener.SkuDetails - sku:%s, currency:%s, price:%.2f",
                        skuDetails.getSku(), payment.getCurrency(), payment.getPrice());
            } catch (IabException e) {
                // The IabException is not attached, so only this message reaches whoever catches
                // it, and neither callback is told.
                throw new RuntimeException("Query SkuDetails Error.");
            }

            // Passes the receipt JSON first and the signature second, the order in which
            // verifySignature reads them from params.
            statusCallback.needsVerificationSignature(payload, purchase.getOriginalJson(), purchase.getSignature());
        }
    };

    /**
     * Listener that handles the end of a consumption and requests receipt verification.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Runs after consumePurchase. A failed consume ends the flow with INAPP_CONSUME_ERROR, so
        // receipt verification only starts for a purchase that was consumed.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.d(TAG + "Consumption finished. Purchase: " + purchase + ", IabResult: " + result);
            // A missing helper is reported here as a consume error, unlike the purchase listener,
            // which reports an initialization error.
            if (mIabHelper == null) {
                InAppResult inAppResult = new InAppResult(
                        InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(),
                        result.toString());
                callback.onCallback(inAppResult, null);
                return;
            }

            if (result.isFailure()) {
                Logger.d(TAG + "Consume flow has been failed = %s", result.toString());

                InAppResult inAppResult = new InAppResult(
                        InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(),
                        result.toString());
                callback.onCallback(inAppResult, null);
                return; // Nothing to do!
            }

            // Only the receipt JSON goes on; verifyReceipt reads it as params[0] and sends no
            // signature.
            Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
            String originalJson = purchase.getOriginalJson();
            statusCallback.needsVerificationReceipt(payload, originalJson);
        }
    };

    /**
     * The helper is not created here; initializeInappHelper must run before any billing call.
     */
    public GoogleInAppPurchase(AbstractInAppRequester requester) {
        super(requester);
    }

    /**
     * Splits the server's batch verification rows by code: rows with "0" go to successList, and
     * any other code, including a missing one read as "", goes to failList. Each row is rebuilt
     * with paymentSeq, purchaseToken, itemSeq, marketItemId and the store's currency and price,
     * and the last two stay null when the inventory has no details for the item. A successful row
     * with consumeNecessity true also yields a Purchase to consume, built from the receipt and
     * signature of the unconsumeList entry with the same paymentSeq. The lists are put into the
     * result as List values and cast back by processesIncompletePurchases.
     */
    private JSONObject classifyList(JSONArray jsonArray, JSONArray unconsumeList,
            Inventory inventory) throws JSONException {
        List<Purchase> needsConsumeList = new ArrayList<Purchase>();
        List<JSONObject> successList = new ArrayList<JSONObject>();
        List<JSONObject> failList = new ArrayList<JSONObject>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = (JSONObject) jsonArray.get(i);

            String code = item.optString("code");
            boolean consumeNecessity = item.optBoolean("consumeNecessity");
            // Unlike the opt calls, getString throws JSONException when paymentSeq is absent, and
            // that aborts the whole classification.
            String paymentSeq = item.getString("paymentSeq");
            SkuDetails skuDetails = inventory.getSkuDetails(item.optString("marketItemId"));

            JSONObject inAppJsonObject = new JSONObject();
            inAppJsonObject.put("paymentSeq", paymentSeq);
            inAppJsonObject.put("purchaseToken", item.opt("purchaseToken"));
            inAppJsonObject.put("itemSeq", item.opt("itemSeq"));
            inAppJsonObject.put("marketItemId", item.opt("marketItemId"));
            inAppJsonObject.put("currency", skuDetails == null ? null : skuDetails.getCurrency());
            inAppJsonObject.put("price", skuDetails == null ? null : convertNumberPrice(skuDetails.getPrice()));

            if (code.equals("0")) {
                if (consumeNecessity) {
                    JSONObject pickedOutJson = pickOutByPaymentSeq(unconsumeList,
                            paymentSeq);
                    needsConsumeList.add(new Purchase("inapp", pickedOutJson
                            .getString("receipt"),
                            pickedOutJson.getString("signature")));
                }
                successList.add(inAppJsonObject);
            } else {
                failList.add(inAppJsonObject);
            }
        }

        JSONObject classifiedJson = new JSONObject();
        classifiedJson.put("successList", successList);
        classifiedJson.put("failList", failList);
        classifiedJson.put("needsConsumeList", needsConsumeList);

        return classifiedJson;
    }

    /**
     * Strips every character other than digits, '.' and '|', then parses, so "$1,299.00" becomes
     * "1299.00" and then 1299.0. Null or empty input gives null, and a string left with no digits
     * makes parseDouble throw NumberFormatException.
     */
    private Double convertNumberPrice(String price) {
        return price != null && !"".equals(price) ?
                Double.parseDouble(price.replaceAll("[^0-9|\\.]", "")) : null;
    }

    /**
     * Builds CONSUME verification entries from the purchase logs marked CONSUMED for the current
     * user session. Receipt and signature come from each log, while currency and price come from
     * the inventory's details for the log's market item, which must therefore exist for every
     * logged item.
     */
    private JSONArray getConsumePurchasesNeededVerifyReceipt(Inventory inventory)
            throws JSONException {

        JSONArray verifyPurchases = new JSONArray();

        PurchaseLogDaoHelper purchaseLogDaoHelper = PurchaseLogDaoHelperFactory.createInstance();
        List<PurchaseLog> purchaseLogs;

        UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();
        purchaseLogs = purchaseLogDaoHelper.getListBy(PurchaseStatus.CONSUMED, userSession);

        for (PurchaseLog purchaseLog : purchaseLogs) {
            JSONObject verifyPurchase = new JSONObject();
            SkuDetails skuDetails = inventory.getSkuDetails(purchaseLog.getMarketItemId());

            verifyPurchase.put("verifyType", AbstractInAppRequester.VerifyType.CONSUME);
            verifyPurchase.put("paymentSeq", purchaseLog.getPaymentSeq());
            verifyPurchase.put("userChannel", userSession.getUserChannel());
            verifyPurchase.put("userKey", userSession.getUserId());
            verifyPurchase.put("receipt", purchaseLog.getReceipt());
            verifyPurchase.put("signature", purchaseLog.getSignature());
            verifyPurchase.put("currency", skuDetails.getCurrency());
            verifyPurchase.put("price", convertNumberPrice(skuDetails.getPrice()));

            verifyPurchases.put(verifyPurchase);
        }

        return verifyPurchases;
    }

    /**
     * Returns the first purchase whose SKU equals marketItemId, or null when the list is null,
     * empty by ObjectUtils.isEmpty, or has no match.
     */
    private Purchase getMatchedInventoryItem(List<Purchase> currentPurchases, String marketItemId) {
        if (ObjectUtils.isEmpty(currentPurchases) == false) {
            Logger.d(TAG + "Inventory has purchases! list count = %d, purchases = %s",
                    currentPurchases.size(), currentPurchases);
            for (Purchase val : currentPurchases) {
                if (val.getSku().equals(marketItemId)) {
                    return val;
                }
            }
        }
        return null;
    }

    /**
     * Turns every purchase the inventory reports into a PURCHASE verification entry. Its
     * paymentSeq comes from the decoded developer payload, and its receipt, signature and price
     * come from the purchase and its SKU details.
     */
    private JSONArray getUnConsumePurchases(Inventory inventory) throws JSONException {
        JSONArray unconsumePurchases = new JSONArray();
        UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();

        for (Purchase val : inventory.getAllPurchases()) {
            JSONObject unConsumePurchase = new JSONObject();
            Payload payload = getPayloadByEncodedValue(val.getDeveloperPayload());
            SkuDetails skuDetails = inventory.getSkuDetails(val.getSku());

            unConsumePurchase.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
            unConsumePurchase.put("paymentSeq", payload.getPaymentSeq());
            unConsumePurchase.put("userChannel", userSession.getUserChannel());
            unConsumePurchase.put("userKey", userSession.getUserId());
            unConsumePurchase.put("receipt", val.getOriginalJson());
            unConsumePurchase.put("signature", val.getSignature());
            unConsumePurchase.put("currency", skuDetails.getCurrency());
            unConsumePurchase.put("price", convertNumberPrice(skuDetails.getPrice()));

            unconsumePurchases.put(unConsumePurchase);
        }
        return unconsumePurchases;
    }

    /**
     * Linear search of successList for the first entry whose paymentSeq string equals the given
     * one; optString yields "" for a missing key, so such entries only match an empty paymentSeq.
     * Returns null when nothing matches.
     */
    private JSONObject pickOutByPaymentSeq(List<JSONObject> list, String paymentSeq)
            throws JSONException {

        JSONObject result = null;

        for (int j = 0; j < list.size(); j++) {
            result = list.get(j);
            if ((result.optString("paymentSeq")).equals(paymentSeq)) {
                return result;
            }
        }

        return null;
    }

    /**
     * Same search over a JSONArray, used on unconsumeList to find the receipt and signature of a
     * purchase that must be consumed; getJSONObject throws JSONException if an element is not an
     * object.
     */
    private JSONObject pickOutByPaymentSeq(JSONArray array, String paymentSeq)
            throws JSONException {

        JSONObject result = null;

        for (int j = 0; j < array.length(); j++) {
            result = array.getJSONObject(j);
            if ((result.optString("paymentSeq")).equals(paymentSeq)) {
                return result;
            }
        }

        return null;
    }

    @Override
    public void consumePurchase(final Payload payload, Object... params) {
        // params holds the receipt JSON at index 0 and the signature at index 1.
        String receipt = (String) params[0];
        String signature = (String) params[1];
        Purchase purchase = null;
        try {
            // Rebuilds the Purchase from the receipt. If the JSON can't be parsed, the error is
            // only logged and null is passed to consumeAsync.
            purchase = new Purchase("inapp", receipt, signature);
        } catch (JSONException e) {
            Logger.e(e);
        }
        final Purchase mPurchase = purchase;
        // consumeAsync is posted to the activity's UI thread, and its result arrives in
        // mConsumeFinishedListener.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIabHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
            }
        });
    }

    @Override
    public void initializeInappHelper() {
        // Creates the helper and starts its asynchronous setup; the other billing entry points
        // depend on this setup succeeding.
        mIabHelper = new IabHelper(activity);

        if (Logger.isEnable()) {
            mIabHelper.enableDebugLogging(true);
        }

        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    Logger.v(TAG + "IabHelper Setup Successful!");
                    // purchaseInInitialize decides whether a successful setup goes straight on to
                    // the purchase stages through statusCallback or only reports success to
                    // apiCallback. If the flag is unset and apiCallback is null, success is
                    // reported to no one.
                    if (purchaseInInitialize) {
                        statusCallback.onInitializeInappHelper();
                    } else {
                        if (apiCallback != null) {
                            apiCallback.onCallback(new InAppResult(true, 0, "success"), null);
                        }
                    }
                } else {
                    // Failure goes to callback, and the helper is dropped so that the listeners
                    // and onActivityResult see null.
                    InAppResult inAppResult = new InAppResult(
                            InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),
                            result.toString());
                    callback.onCallback(inAppResult, null);
                    mIabHelper = null;
                }
            }
        });
    }

    @Override
    public void launchPurchaseFlow(Payload payload) {
        Logger.i("Google IAB LaunchPurchaseFlow, Developer Payload = %s", payload);
        // The encoded payload travels as the developer payload and is decoded again from the
        // Purchase in the listeners; the outcome arrives in mIabPurchaseFinishedListener.
        mIabHelper.launchPurchaseFlow(activity, payment.getMarketItemId(),
                GOOGLE_INAPP_REQUEST, mIabPurchaseFinishedListener, getEncodedPayloadString(payload));
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent dataIntent) {
        Logger.v("onActivityResult(" + requestCode + "," + responseCode + ","
                + dataIntent);
        // Forwards the host activity's results to the helper, which reports whether it handled
        // them; that answer only changes the log message. Results are ignored when there is no
        // helper.
        if (mIabHelper != null) {
            if (!mIabHelper.handleActivityResult(requestCode, responseCode,
                    dataIntent)) {
                Logger.v(TAG + "onActivityResult, handleActivityResult is false.");
            } else {
                Logger.v(TAG + "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.v(TAG + "onDestroy.");
        // Disposes of the helper and clears it so later listener calls see null; a second call
        // does nothing.
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }

    @Override
    public void onResume() {
        Logger.d(TAG + "onResume()");
    }

    @Override
    public void onRestart() {}

    @Override
    public void processesIncompletePurchases(final Activity activity, final INECallback callback) {
        // callback and activity here are the parameters, which hide the inherited fields of the
        // same names.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result,
                            final Inventory inventory) {
                        try {
                            // Owned purchases are checked as PURCHASE and logged consumed ones as
                            // CONSUME in a single request. unconsumeList is kept because
                            // classifyList needs its receipts and signatures.
                            final JSONArray unconsumeList = getUnConsumePurchases(inventory);
                            JSONArray needsVerifyList = getConsumePurchasesNeededVerifyReceipt(inventory);

                            requester.requestMultipleVerification(
                                    JsonHelper.concat(unconsumeList, needsVerifyList),
                                    new InAppCallback<JsonElement>() {
                                        @Override
                                        public void onCallback(INEResult resultProcessed,
                                                final JsonElement resultObject) {
                                            // A failed batch request is passed on unchanged,
                                            // together with the server's object.
                                            if (!resultProcessed.isSuccess()) {
                                                callback.onCallback(resultProcessed, resultObject);
                                                return;
                                            }

                                            try {
                                                // The Gson response is reparsed as org.json so
                                                // classifyList can read it.
                                                JSONArray jsonArray = new JSONArray(resultObject.toString());
                                                JSONObject classifiedJson = classifyList(jsonArray, unconsumeList, inventory);

                                                final List<JSONObject> successList = (List<JSONObject>) classifiedJson.get("successList");
                                                final List<JSONObject> failList = (List<JSONObject>) classifiedJson.get("failList");
                                                final List<Purchase> needsConsumeList = (List<Purchase>) classifiedJson.get("needsConsumeList");

                                                final JSONObject toReturnResult = new JSONObject();
                                                // deletePurchaseLog runs on successList before any
                                                // consumption, so rows moved to failList below have
                                                // already had their logs deleted.
                                                deletePurchaseLog(successList);

                                                // With nothing to consume, the result is reported
                                                // straight away.
                                                if (needsConsumeList.isEmpty()) {
                                                    setResultForProcessesIncompletePurchases(toReturnResult, successList, failList);
                                                    callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
                                                } else {
                                                    // Consumption is posted to the UI thread, and the
                                                    // final callback fires only when every consume in
                                                    // the batch has finished.
                                                    activity.runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {

                                                            mIabHelper.consumeAsync(needsConsumeList,
                                                                    new IabHelper.OnConsumeMultiFinishedListener() {
                                                                        @Override
                                                                        public void onConsumeMultiFinished(
                                                                                List<Purchase> purchases,
                                                                                List<IabResult> results) {
                                                                            // purchases and results are index-aligned. Each
                                                                            // failed consume moves its row, found by the
                                                                            // paymentSeq in the purchase's decoded developer
                                                                            // payload, from successList to failList. For
                                                                            // example, with three rows where the second consume
                                                                            // fails, successList ends with two rows and failList
                                                                            // gains one.
                                                                            for (int i = 0; i < purchases.size(); i++) {
                                                                                Payload payload = getPayloadByEncodedValue(purchases.get(i).getDeveloperPayload());
                                                                                try {
                                                                                    if (results.get(i).isFailure()) {
                                                                                        JSONObject jsonObject = pickOutByPaymentSeq(successList, payload.getPaymentSeq());
                                                                                        if (jsonObject != null) {
                                                                                            successList.remove(jsonObject);
                                                                                            failList.add(jsonObject);
                                                                                        }
                                                                                    }
                                                                                } catch (JSONException e) {
                                                                                    // JSON errors in these callbacks are rethrown as
                                                                                    // InAppRuntimeException on the thread running the
                                                                                    // callback, and callback is never told.
                                                                                    throw new InAppRuntimeException(e.getMessage());
                                                                                }
                                                                            }

                                                                            setResultForProcessesIncompletePurchases(toReturnResult, successList, failList);
                                                                            callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
                                                                        }
                                                                    });
                                                        }});
                                                }
                                            } catch (JSONException e) {
                                                throw new InAppRuntimeException(e.getMessage());
                                            }
                                        }
                                    });

                        } catch (JSONException e) {
                            throw new InAppRuntimeException(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void queryInventory() {
        // Checks whether the payment's market item is already owned before buying it.
        mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Logger.v(TAG + "QueryInventoryFinishedListener.onQueryInventoryFinished");

                // The market item id is checked only after the query returns, so an empty id still
                // costs one inventory query.
                if (ObjectUtils.isEmpty(payment.getMarketItemId())) {
                    InAppResult inAppResult = new InAppResult(
                            InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                            "purchase : market item id is NULL.");
                    callback.onCallback(inAppResult, null);
                    return;
                }

                List<Purchase> currentPurchases = inventory.getAllPurchases();
                Purchase purchase = getMatchedInventoryItem(currentPurchases, payment.getMarketItemId());

                // An owned purchase skips the purchase flow. Its price comes from the store
                // details, and its existing receipt and signature go straight to verifySignature,
                // together with the payload decoded from that purchase rather than a new one.
                if (ObjectUtils.isEmpty(purchase) == false) {
                    SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());

                    String currency = skuDetails.getCurrency();
                    String price = skuDetails.getPrice();
                    long priceMicros = skuDetails.getPriceMicros();
                    Logger.d(TAG + "Find matched SKU Info - sku:%s currency:%s price:%s, priceMicros:%d",
                            purchase.getSku(), currency, price, priceMicros);

                    payment.setCurrency(currency);
                    payment.setPrice(priceMicros / (float) DEVIDE_PRICE_MICRO_VALUE);

                    Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
                    verifySignature(payload, purchase.getOriginalJson(), purchase.getSignature());
                    return;
                }

                Logger.d(TAG + "Inventory is empty and then launch purchase flow.");
                // Builds a new Payload from the payment's sequence and the current session;
                // launchPurchaseFlow later encodes it into the purchase.
                statusCallback.needsLaunchPurchaseFlow(new Payload(payment.getPaymentSeq(),
                        InAppConfigurationManager.getInstance().getUserSession()));
            }
        });
    }

    @Override
    public void queryItemDetails(final Activity activity, final JSONArray items,
            final INECallback callback) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Every item's marketItemId becomes a SKU for the detail query, in the order of
                // items.
                ArrayList<String> skuList = new ArrayList<String>();
                for (int i = 0; i < items.length(); i++) {
                    skuList.add(items.optJSONObject(i).optString("marketItemId"));
                }

                // Queries store details for these SKUs only.
                mIabHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                        if (!result.isSuccess()) {
                            InAppResult inAppResult = new InAppResult(
                                    InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),
                                    result.getMessage());
                            callback.onCallback(inAppResult, null);
                        } else {
                            JSONArray returnArray = new JSONArray();
                            for (int j = 0; j < items.length(); j++) {
                                JSONObject jsonObject = items.optJSONObject(j);

                                // optLong gives 0 when itemSeq is missing, and optString gives ""
                                // for a missing name or id.
                                Long itemSeq = jsonObject.optLong("itemSeq");
                                String itemName = jsonObject.optString("itemName");
                                String marketItemId = jsonObject.optString("marketItemId");
                                SkuDetails skuDetails = inventory.getSkuDetails(marketItemId);

                                // Items the store returns no details for are left out, so the
                                // returned array can be shorter than items and keeps the order of
                                // those that were found.
                                if (skuDetails != null) {
                                    String price = skuDetails.getPrice();
                                    String currency = skuDetails.getCurrency();

                                    JSONObject returnJson = new JSONObject();
                                    try {
                                        returnJson.put("itemSeq", itemSeq);
                                        returnJson.put("itemName", itemName);
                                        returnJson.put("marketItemId", marketItemId);
                                        // Price goes through convertNumberPrice, so "$0.99"
                                        // becomes 0.99.
                                        returnJson.put("price", convertNumberPrice(price));
                                        returnJson.put("currency", currency);
                                    } catch (JSONException e) {
                                        throw new InAppRuntimeException(e.getMessage());
                                    }

                                    returnArray.put(returnJson);
                                }
                            }

                            callback.onCallback(new InAppResult(true, 0, "success"), returnArray);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void verifyReceipt(final Payload payload, Object... params) {
        // Only the receipt is read from params. The request is a CONSUME check with no signature,
        // currency or price.
        String receipt = (String) params[0];
        Logger.v(TAG + "Consumption is SUCCESS! receipt = %s, Payload = %s", receipt, payload);
        JSONObject verifyData = new JSONObject();
        try {
            verifyData.put("verifyType", AbstractInAppRequester.VerifyType.CONSUME);
            verifyData.put("paymentSeq", payload.getPaymentSeq());
            verifyData.put("userKey", payload.getUserSession().getUserId());
            verifyData.put("userChannel", payload.getUserSession().getUserChannel());
            verifyData.put("receipt", receipt);
        } catch (JSONException e) {
            throw new InAppRuntimeException(e.getMessage());
        }

        requester.requestVerification(verifyData, new InAppCallback<JsonElement>() {
            @Override
            public void onCallback(INEResult result, JsonElement object) {
                // On success the server object is converted to a JSONObject. If that fails, the
                // error is logged and null is returned, but the purchase log is still deleted.
                if (result.isSuccess()) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(object.toString());
                    } catch (JSONException e) {
                        Logger.e(e);
                    }
                    statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());
                    callback.onCallback(result, jsonObject);
                } else {
                    // On failure the raw JsonElement goes to callback, and the purchase log is
                    // left in place.
                    callback.onCallback(result, object);
                }
            }
        });
    }

    @Override
    public void verifySignature(final Payload payload, Object... params) {
        // Receipt and signature are kept final so the server callback can hand them on to
        // consumption.
        final String receipt = (String) params[0];
        final String signature = (String) params[1];

        Logger.v(TAG + "Purchase is SUCCESS! receipt = %s, Payload = %s", receipt, payload);

        JSONObject verifyData = new JSONObject();
        try {
            verifyData.put("verifyType", AbstractInAppRequester.VerifyType.PURCHASE);
            verifyData.put("paymentSeq", payload.getPaymentSeq());
            verifyData.put("userKey", payload.getUserSession().getUserId());
            verifyData.put("userChannel", payload.getUserSession().getUserChannel());
            verifyData.put("receipt", receipt);
            verifyData.put("signature", signature);
            // Currency and price come from payment, which the purchase listener or queryInventory
            // filled in earlier for this item.
            verifyData.put("currency", payment.getCurrency());
            verifyData.put("price", payment.getPrice());
        } catch (JSONException e) {
            throw new InAppRuntimeException(e.getMessage());
        }

        requester.requestVerification(verifyData, new InAppCallback<JsonElement>() {
            @Override
            public void onCallback(INEResult result, JsonElement object) {
                if (result.isSuccess()) {
                    // Server approval leads to consumption through statusCallback with the same
                    // receipt and signature; a rejection ends the flow at callback.
                    statusCallback.needsConsumePurchase(payload, receipt, signature);
                } else {
                    callback.onCallback(result, object);
                }
            }
        });
    }
}
