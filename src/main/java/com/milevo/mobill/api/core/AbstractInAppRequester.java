/*
 * Builds and sends the server requests behind the purchase flow. The URI helpers join the host
 * chosen by InAppConfiguration with a path from InAppApi, some filled in with the market id or app
 * id. Each request method builds an AbstractRequest with a JSON body and runs it through
 * JSONRequestRunner, and every response reaches the given callback through InAppResponseListener.
 * The string constants name the JSON fields that requests, responses and AbstractInAppPurchase
 * share.
 */
package com.milevo.mobill.api.core;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractInAppRequester {
    /**
     * Default result codes: -1 for failure and 0 for success.
     */
    public static final int DEFAULT_FAILED_CODE = -1;
    public static final int DEFAULT_SUCCESS_CODE = 0;

    public static final String ITEM_SEQ_KEY = "itemSeq";
    public static final String PRICE_KEY = "price";
    public static final String MARKET_ITEM_KEY = "marketItemId";
    public static final String MARKET_APP_KEY = "marketAppId";
    public static final String CURRENCY_KEY = "currency";
    public static final String USER_CHANNEL_KEY = "userChannel";
    public static final String USER_KEY = "userKey";
    public static final String BILLING_ID_KEY = "billingUserId";
    public static final String RECEIPT_KEY = "receipt";
    public static final String SIGNATURE_KEY = "signature";
    public static final String PURCHASE_TOKEN = "purchaseToken";
    public static final String LOCATION_KEY = "location";

    public static final String PAYMENT_SEQ_KEY = "paymentSeq";
    public static final String APP_SEQ_KEY = "appSeq";
    public static final String VERIFY_TYPE_KEY = "verifyType";

    public static final String RESPONSE_RESULT_KEY = "result";
    public static final String RESPONSE_CODE_KEY = "code";
    public static final String RESPONSE_MESSAGE = "message";

    public static enum VerifyType {
        PURCHASE, CONSUME
    }

    protected String getConsueApiUri() {
        return InAppConfiguration.getAPIHost() + InAppApi.CONSUME.getUri();
    }

    /**
     * The path is a format string filled in with the configured market id; inAppMarket must be set
     * first, or getMarketId is called on null and throws. The same holds for the reserve and
     * verify URIs.
     */
    protected String getMultipleVerifyApiUri() {
        return InAppConfiguration.getAPIHost() + String.format(InAppApi.MULTIPLE_VERIFY.getUri(), InAppConfiguration.inAppMarket.getMarketId());
    }

    /**
     * Fills the path with the configured app id rather than the market id.
     */
    protected String getQueryItemsApiUri() {
        return InAppConfiguration.getAPIHost() + String.format(InAppApi.QUERY_ITEMS.getUri(), InAppConfiguration.appId);
    }

    protected String getQueryPurchasesApiUri() {
        return InAppConfiguration.getAPIHost() + InAppApi.QUERY_PURCHASES.getUri();
    }

    protected String getReserveApiUri() {
        return InAppConfiguration.getAPIHost() + String.format(InAppApi.RESERVE.getUri(), InAppConfiguration.inAppMarket.getMarketId());
    }

    protected String getVerifyApiUri() {
        return InAppConfiguration.getAPIHost() + String.format(InAppApi.VERIFY.getUri(), InAppConfiguration.inAppMarket.getMarketId());
    }

    /**
     * POSTs the app id plus the session's user channel and user id as a JSON body. A JSONException
     * while building the body is rethrown unchecked as InAppRuntimeException, so no request is
     * sent.
     */
    public final void queryIncompletedPurchases(final InAppCallback<JsonElement> callback) {
        final String apiUri = getQueryPurchasesApiUri();

        JSONObject params;

        try {
            params = new JSONObject();
            params.put(APP_SEQ_KEY, InAppConfigurationManager.getInstance().getAppId());
            params.put(USER_CHANNEL_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
            params.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
        } catch (JSONException e) {
            throw new InAppRuntimeException(e);
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(apiUri)
                .method(HttpMethod.POST)
                .enableJsonBody(true)
                .params(params);

        new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
    }

    /**
     * Plain GET of the item list for the configured app, with no parameters.
     */
    public final void queryItems(InAppCallback<JsonElement> callback) {
        final String apiUri = getQueryItemsApiUri();

        AbstractRequest.Builder builder = new AbstractRequest.Builder(apiUri)
                .method(HttpMethod.GET)
                .enableJsonBody(true);

        new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
    }

    /**
     * Uses the same URI as queryItems with isAllItem=true added, so the two requests differ only
     * in that parameter.
     */
    public final void queryTCConsoleItems(InAppCallback<JsonElement> callback) {
        final String apiUri = getQueryItemsApiUri();

        AbstractRequest.Builder builder = new AbstractRequest.Builder(apiUri)
                .method(HttpMethod.GET)
                .enableJsonBody(true)
                .addParameter("isAllItem", true);

        new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
    }

    /**
     * Subclasses decide how a single verification request is built and sent.
     */
    public abstract void requestVerification(JSONObject params, final InAppCallback<JsonElement> callback);

    /**
     * Wraps the array under the key verfiyPaymentList and POSTs it. The JSONException from put is
     * thrown to the caller rather than wrapped, unlike the other builders.
     */
    public void requestMultipleVerification(JSONArray requestArray, final InAppCallback<JsonElement> callback) throws JSONException {
        final String apiUri = getMultipleVerifyApiUri();

        JSONObject params = new JSONObject();
        params.put("verfiyPaymentList", requestArray);

        AbstractRequest.Builder builder = new AbstractRequest.Builder(apiUri)
                .method(HttpMethod.POST)
                .enableJsonBody(true)
                .params(params);

        new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
    }

    /**
     * Reserves a payment for the item before the purchase proceeds. The session's user id is sent
     * twice, as userKey and as billingUserId, together with the item id, currency, price, channel
     * and locale.
     */
    public final void requestReservation(INEItem item, final InAppCallback<JsonElement> callback) {
        final String apiUri = getReserveApiUri();
        JSONObject params = new JSONObject();

        try {
            params.put(APP_SEQ_KEY, InAppConfigurationManager.getInstance().getAppId());
            params.put(ITEM_SEQ_KEY, item.getItemId());
            params.put(CURRENCY_KEY, item.getCurrency());
            params.put(PRICE_KEY, item.getPrice());
            params.put(USER_CHANNEL_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
            params.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
            params.put(BILLING_ID_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
            params.put(LOCATION_KEY, InAppConfigurationManager.getInstance().getLocale());
        } catch (JSONException e) {
            throw new InAppRuntimeException(e);
        }

        AbstractRequest.Builder builder = new AbstractRequest.Builder(apiUri)
                .method(HttpMethod.POST)
                .enableJsonBody(true)
                .params(params);

        new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
    }
}
