/*
 * Drives the client side of in-app purchases. Each public entry point records the activity, the
 * caller's callback and a fresh Payment under a lock shared by all instances, then hands control
 * to the requester for server calls and to initializeInappHelper, which subclasses implement. The
 * query paths place their server query inside apiCallback, so it runs only when apiCallback is
 * invoked. requestPurchase instead reserves a payment on the server first, copies the returned
 * sequence and market ids into payment, and only then calls initializeInappHelper. Callers receive
 * an INEResult plus data that is a Gson element, an org.json array, or null.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.util.CodecUtils;
import com.milevo.mobill.util.JsonHelper;
import com.milevo.mobill.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractInAppPurchase implements IPurchase, InAppPurchaseAPIHandler, InAppPurchaseHandler {
    public static final String TAG = "[InAppPurchase]";
    public static final boolean DEFAULT_DUPLICATED_ITEM_SKIP_STATUS = false;

    /**
     * Static, so one lock serializes the field updates of every instance, not just this one; the
     * same lock also guards the Payment updates made when a reservation returns.
     */
    private static final Object LOCK = new Object();

    protected Activity activity;

    /**
     * True only after requestPurchase; initializeForApi and the three query entry points that
     * store a payment reset it to false.
     */
    protected boolean purchaseInInitialize;

    /**
     * Holds the server query set up by initializeForApi, queryItems or queryTCConsoleItems; each
     * of these calls replaces the previous one.
     */
    protected INECallback apiCallback;
    /**
     * Caller's callback for the current flow; set by queryItems, queryTCConsoleItems and
     * requestPurchase, but not by initializeForApi or queryIncompletePurchases.
     */
    protected INECallback callback;
    protected InAppPurchaseStatusCallback statusCallback;

    protected AbstractInAppRequester requester;

    /**
     * Replaced with a new instance for the configured app id at the start of every flow, then
     * filled in with market ids and, for purchases, the payment sequence.
     */
    protected Payment payment;

    public AbstractInAppPurchase(AbstractInAppRequester requester) {
        this.requester = requester;
    }

    /**
     * Deletes the stored log for each receipt by its paymentSeq, using a fresh helper from the
     * factory. A receipt without paymentSeq makes getString throw, which leaves earlier receipts
     * in the list already deleted and later ones untouched.
     */
    protected void deletePurchaseLog(List<JSONObject> additionalsuccessReceiptList) throws JSONException {
        PurchaseLogDaoHelper helper = PurchaseLogDaoHelperFactory.createInstance();

        String targetPaymentSeq;
        for (JSONObject result : additionalsuccessReceiptList) {
            targetPaymentSeq = result.getString("paymentSeq");
            helper.delete(targetPaymentSeq);
        }
    }

    /**
     * Serializes the payload to JSON with Gson and Base64-encodes the result;
     * getPayloadByEncodedValue applies the matching steps in reverse order.
     */
    protected String getEncodedPayloadString(Payload payload) {
        Gson gson = new GsonBuilder().create();
        return CodecUtils.encodeBase64(gson.toJson(payload));
    }

    protected Payload getPayloadByEncodedValue(String encodedPayload) {
        String decodedValue = CodecUtils.decodeBase64(encodedPayload);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(decodedValue, Payload.class);
    }

    AbstractInAppRequester getRequester() {
        return requester;
    }

    /**
     * Prepares the helper for plain API use. When invoked, the stored apiCallback fetches the item
     * list from the server, copies its market app id into payment, and passes the server's result
     * and raw JSON on to the caller.
     */
    public void initializeForApi(final Activity activity, final INECallback callback) {
        synchronized (LOCK) {
            this.activity = activity;
            this.purchaseInInitialize = false;
            this.payment = new Payment(InAppConfigurationManager.getInstance().getAppId());

            this.apiCallback = new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {
                    requester.queryItems(new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult ineResult, JsonElement jsonElement) {
                            if (!ineResult.isSuccess()) {
                                callback.onCallback(ineResult, jsonElement);
                            } else {
                                String marketAppId = null;

                                // If the response is not a JSON object with a string marketAppId,
                                // the error is only logged and payment gets a null market app id;
                                // the caller still receives the success result.
                                try {
                                    JSONObject json = new JSONObject(jsonElement.toString());
                                    marketAppId = json.getString(AbstractInAppRequester.MARKET_APP_KEY);
                                } catch (JSONException e) {
                                    Logger.e(e);
                                }

                                payment.setMarketAppId(marketAppId);
                                callback.onCallback(ineResult, jsonElement);
                            }
                        }
                    });
                }
            };

            // Runs after apiCallback is assigned and while LOCK is still held, so the new callback
            // and payment are in place for whatever this call starts.
            this.initializeInappHelper();
        }
    }

    /**
     * Returns the first element whose paymentSeq equals the given value, or null when nothing
     * matches or the array is empty. Resetting result after each miss keeps a failed search from
     * returning the last element. For example, with [{paymentSeq:"a"},{paymentSeq:"b"}] and "b",
     * the loop stops at index 1. Every element must be a JSON object, or the cast throws.
     */
    protected JSONObject pickOutByPaymentSeq(JSONArray purchases, String paymentSeq) throws JSONException {
        JSONObject result = null;

        for (int i = 0; i < purchases.length(); ++i) {
            result = (JSONObject) purchases.get(i);

            if (result.optString("paymentSeq").equals(paymentSeq)) {
                break;
            }

            result = null;
        }

        return result;
    }

    @Override
    public abstract void processesIncompletePurchases(Activity activity, INECallback callback);

    /**
     * Rejects unregistered users at once with an AUTHORIZATION_ERROR result and null data.
     * Otherwise it asks the server on the UI thread and returns the pending purchases as an
     * org.json array. Neither the shared fields nor LOCK are touched.
     */
    @Override
    public final void queryIncompletePurchases(final Activity activity, final INECallback mCallback) {
        if (!InAppConfigurationManager.getInstance().isRegisteredUser()) {
            mCallback.onCallback(
                    new InAppResult(InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(), InAppExceptionType.AUTHORIZATION_ERROR.getMessage()),
                    null
            );

            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requester.queryIncompletedPurchases(new InAppCallback<JsonElement>() {
                    @Override
                    public void onCallback(INEResult result, JsonElement data) {

                        if (!result.isSuccess()) {
                            mCallback.onCallback(result, data);
                        } else {
                            JSONArray response = new JSONArray();

                            // A body that is not a JSON array is only logged, and the caller gets
                            // the success result with an empty array.
                            try {
                                response = new JSONArray(data.toString());
                            } catch (JSONException e) {
                                Logger.e(e);
                            }

                            mCallback.onCallback(result, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the caller and a fresh payment, then sets apiCallback to run three steps: stop with
     * the incoming result if it failed, fetch the item list from the server, then pass the list
     * and mCallback to queryItemDetails.
     */
    @Override
    public final void queryItems(final Activity mActivity, final INECallback mCallback) {
        synchronized (LOCK) {
            this.activity = mActivity;
            this.purchaseInInitialize = false;
            this.payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
            this.callback = mCallback;

            // Needed because inside the anonymous callbacks, this refers to the callback object
            // rather than the purchase.
            final AbstractInAppPurchase self = this;

            apiCallback = new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {
                    if (!result.isSuccess()) {
                        mCallback.onCallback(result, data);
                        return;
                    }

                    requester.queryItems(new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement data) {
                            if (!result.isSuccess()) {
                                mCallback.onCallback(result, data);
                            } else {
                                JSONArray itemList = null;
                                String marketAppId = null;

                                // itemList is read before marketAppId, so a missing itemList
                                // leaves both null, while a missing marketAppId leaves only that
                                // one null; in either case the flow still continues to
                                // queryItemDetails.
                                try {
                                    JSONObject response = new JSONObject(data.toString());
                                    itemList = response.getJSONArray("itemList");
                                    marketAppId = response.getString(AbstractInAppRequester.MARKET_APP_KEY);
                                } catch (JSONException e) {
                                    Logger.e(e);
                                }


                                payment.setMarketAppId(marketAppId);

                                self.queryItemDetails(mActivity, itemList, mCallback);
                            }
                        }
                    });
                }
            };

            this.initializeInappHelper();
        }
    }

    /**
     * Works like queryItems but asks the requester for all items and answers the caller directly
     * with the item array. It does not look up details or set payment's market app id.
     */
    @Override
    public final void queryTCConsoleItems(final Activity activity, final INECallback mCallback) {
        synchronized (LOCK) {
            this.activity = activity;
            this.purchaseInInitialize = false;
            this.payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
            this.callback = mCallback;

            apiCallback = new INECallback() {
                @Override
                public void onCallback(INEResult result, Object data) {
                    if (!result.isSuccess()) {
                        mCallback.onCallback(result, data);
                        return;
                    }

                    requester.queryTCConsoleItems(new InAppCallback<JsonElement>() {
                        @Override
                        public void onCallback(INEResult result, JsonElement data) {
                            if (!result.isSuccess()) {
                                mCallback.onCallback(result, data);
                            } else {
                                JSONArray itemList = null;

                                try {
                                    JSONObject response = new JSONObject(data.toString());
                                    itemList = response.getJSONArray("itemList");
                                } catch (JSONException e) {
                                    Logger.e(e);
                                }

                                // The server's result is replaced by a new success result with
                                // code 0; itemList is null if parsing failed.
                                mCallback.onCallback(new InAppResult(true, 0, "success"), itemList );
                            }
                        }
                    });
                }
            };

            this.initializeInappHelper();
        }
    }

    /**
     * Starts a purchase. It records the caller and a payment marked as a purchase flow, checks
     * registration, then reserves the item on the server from the UI thread. Only after a
     * successful reservation does it store the payment sequence and market ids and call
     * initializeInappHelper; a failed reservation goes straight to the caller.
     */
    @Override
    public void requestPurchase(final Activity activity, final INEItem aItem, final INECallback mCallback) {
        Logger.d(TAG + "requestPurchase(), item = %s ", aItem);

        synchronized (LOCK) {
            this.activity = activity;
            this.callback = mCallback;
            this.payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
            this.purchaseInInitialize = true;
        }

        // This check runs outside LOCK and after the fields are set, so even a rejected call
        // leaves its callback and payment stored.
        if (!InAppConfigurationManager.getInstance().isRegisteredUser()) {
            InAppResult result = new InAppResult(
                    InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(),
                    InAppExceptionType.AUTHORIZATION_ERROR.getMessage());
            callback.onCallback(result, null);

            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requester.requestReservation(aItem, new InAppCallback<JsonElement>() {
                    @Override
                    public void onCallback(INEResult result, JsonElement data) {
                        if (!result.isSuccess()) {
                            mCallback.onCallback(result, data);
                        } else {
                            JsonObject output = (JsonObject) data;

                            // paymentSeq is required in the reservation response; marketItemId and
                            // marketAppId are optional and stay null when absent.
                            String paymentSeq = output.get(AbstractInAppRequester.PAYMENT_SEQ_KEY).getAsString();
                            String marketItemId = null;
                            String marketAppId = null;

                            if (output.has(AbstractInAppRequester.MARKET_ITEM_KEY)) {
                                marketItemId = output.get(AbstractInAppRequester.MARKET_ITEM_KEY).getAsString();
                            }

                            if (output.has(AbstractInAppRequester.MARKET_APP_KEY)) {
                                marketAppId = output.get(AbstractInAppRequester.MARKET_APP_KEY).getAsString();
                            }

                            // Takes the shared lock again because this code runs later, after
                            // requestPurchase has returned and released it.
                            synchronized (LOCK) {
                                payment.setPaymentSeq(paymentSeq);
                                payment.setMarketItemId(marketItemId);
                                payment.setMarketAppId(marketAppId);

                                initializeInappHelper();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes both lists into result as the successList and failList arrays; any JSONException
     * becomes an unchecked InAppRuntimeException that carries its message.
     */
    protected void setResultForProcessesIncompletePurchases(JSONObject result, List<JSONObject> successList, List<JSONObject> failList) {
        try {
            result.put("successList", JsonHelper.toJSONArray(successList));
            result.put("failList", JsonHelper.toJSONArray(failList));
        } catch (JSONException e) {
            throw new InAppRuntimeException(e.getMessage());
        }
    }
}
