// Stand-in for the in-app purchase verification server (/sdk/v2.1/...), which can't be reached from here.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The purchase server's API over in-memory state. A caller registers apps and products; reservations and
 * payments are made by the requests. A payment goes RESERVED, VERIFIED (its receipt matched), VERIFY_COMPLETED
 * (the client's status change), CONSUMED (the consume call); a reservation may instead end USER_CLOSE or
 * ITEM_FETCH_FAIL. A verified consumable payment is listed as consumable until it is consumed.
 */
public final class PurchaseServer implements Servers.Api {
    // Result codes of the server's envelope.
    private static final int OK = 0;
    private static final int INVALID_PARAMETERS = 1100;
    private static final int FAIL_VERIFY_RECEIPT = 1106;
    private static final int FAIL_VERIFY_SIGNATURE = 1119;
    private static final int VALIDATION_FAILED_APPKEY = 1201;
    private static final int VALIDATION_FAILED_ITEMSEQ = 1203;
    private static final int INVALID_AUTHENTICATED = 5003;
    private static final int INVALID_PAYMENT_STATUS = 5005;
    private static final int ALREADY_CONSUMED = 5018;

    private static final class App {
        final String packageName;
        final String marketId;
        final Map<String, JSONObject> products = new LinkedHashMap<>();

        App(String packageName, String marketId) {
            this.packageName = packageName;
            this.marketId = marketId;
        }
    }

    private static final class Payment {
        String appKey;
        String paymentSeq;
        String accessToken;
        JSONObject product;
        String userKey;
        double price;
        String currency;
        String developerPayload;
        String paymentId;
        long purchaseTimeMillis;
        String status = "RESERVED";

        boolean isVerified() {
            return status.equals("VERIFIED") || status.equals("VERIFY_COMPLETED");
        }
    }

    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, App> apps = new HashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private long nextSeq = 1;

    /**
     * Registers an app of one store (market ID such as GG or ONESTORE) under its app key; the server answers
     * product queries for that key with it, and its payments are of that market.
     */
    public synchronized void registerApp(String appKey, String packageName, String marketId) {
        apps.put(appKey, new App(packageName, marketId));
    }

    /** Registers a product in use, of a type such as CONSUMABLE or AUTO_RENEWABLE. */
    public synchronized void registerProduct(String appKey, String productId, String productType) throws JSONException {
        App app = apps.get(appKey);
        app.products.put(productId, new JSONObject()
                .put("productId", productId)
                .put("productSeq", String.valueOf(1000 + app.products.size()))
                .put("productType", productType)
                .put("productName", productId)
                .put("usingStatus", "USE"));
    }

    /** The status of a payment, or null if the server has none of that sequence. */
    public synchronized String getPaymentStatus(String paymentSeq) {
        Payment payment = payments.get(paymentSeq);
        return payment != null ? payment.status : null;
    }

    @Override
    public synchronized JSONObject handle(String method, String path, String query, Servers.Headers headers,
                                          String body) throws JSONException {
        try {
            String appKey = headers.get("X-NHN-TCIAP-AppKey");
            App app = appKey != null ? apps.get(appKey) : null;
            if (app == null) {
                throw new Failure(VALIDATION_FAILED_APPKEY, "Unknown app key.");
            }
            // Only the presence of the request and signature headers is checked; the signature
            // value is never compared with the request, so any non-empty value passes, unlike the
            // real server, which rejects a badly signed request.
            if (headers.get("X-NHN-TCIAP-Requested") == null || isEmpty(headers.get("X-NHN-TCIAP-Signature"))) {
                throw new Failure(INVALID_AUTHENTICATED, "The request is not signed.");
            }
            String[] segments = path.substring("/sdk/v2.1/".length()).split("/");
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            return Servers.envelope(OK, "SUCCESS", route(method, segments, query, appKey, app, request));
        } catch (Failure failure) {
            return Servers.envelope(failure.code, failure.getMessage(), null);
        }
    }

    private Object route(String method, String[] s, String query, String appKey, App app, JSONObject request)
            throws JSONException, Failure {
        if (method.equals("GET") && s.length == 2 && s[0].equals("products")) {
            return products(app, query != null && query.contains("target=USE"));
        }
        if (method.equals("POST") && s.length == 2 && s[0].equals("reserve")) {
            return reserve(appKey, app, s[1], request);
        }
        if (method.equals("POST") && s.length == 2 && s[0].equals("verify")) {
            return verifyReserved(appKey, app, s[1], request);
        }
        if (method.equals("POST") && s.length == 2 && s[0].equals("payment")) {
            return verifyUnreserved(appKey, app, s[1], request);
        }
        if (method.equals("POST") && s.length == 2 && s[0].equals("consume")) {
            return consume(appKey, s[1], request);
        }
        if (method.equals("POST") && s.length == 2 && s[0].equals("payments")) {
            switch (s[1]) {
                case "change":
                    return changeStatus(appKey, request);
                case "consumable":
                    return app.marketId.equals(request.optString("marketId"))
                            ? list(appKey, app, request.optString("userKey"), false, "VERIFIED") : new JSONArray();
                case "activePurchaseList":
                    return list(appKey, app, request.optString("userKey"), true, "VERIFIED");
                case "userSubscriptions":
                    return list(appKey, app, request.optString("userKey"), true, "PURCHASED");
                default:
                    break;
            }
        }
        throw new Failure(INVALID_PARAMETERS, "No API at " + method + " " + String.join("/", s));
    }

    private JSONObject products(App app, boolean inUseOnly) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject product : app.products.values()) {
            if (!inUseOnly || product.getString("usingStatus").equals("USE")) {
                list.put(product);
            }
        }
        return new JSONObject()
                .put("appSeq", 1)
                .put("appId", app.packageName)
                .put("appUsingStatus", "USE")
                .put("productList", list);
    }

    private JSONObject reserve(String appKey, App app, String productId, JSONObject request)
            throws JSONException, Failure {
        Payment payment = new Payment();
        payment.appKey = appKey;
        payment.product = product(app, productId);
        payment.paymentSeq = newPaymentSeq();
        payment.accessToken = UUID.randomUUID().toString();
        payment.userKey = request.getString("userKey");
        payment.price = request.getDouble("price");
        payment.currency = request.getString("currency");
        payment.developerPayload = request.optString("developerPayload", null);
        payments.put(payment.paymentSeq, payment);
        return new JSONObject()
                .put("productId", productId)
                .put("marketId", app.marketId)
                .put("appId", app.packageName)
                .put("paymentSeq", payment.paymentSeq)
                .put("accessToken", payment.accessToken);
    }

    private JSONObject verifyReserved(String appKey, App app, String paymentSeq, JSONObject request)
            throws JSONException, Failure {
        Payment payment = payments.get(paymentSeq);
        if (payment == null || !payment.appKey.equals(appKey)
                || !payment.product.getString("productId").equals(request.optString("productId"))) {
            throw new Failure(FAIL_VERIFY_RECEIPT, "No reservation matches the receipt.");
        }
        String orderId = checkReceipt(payment.product.getString("productId"), request, paymentSeq);
        if (payment.status.equals("RESERVED")) {
            payment.status = "VERIFIED";
            payment.paymentId = orderId;
            payment.purchaseTimeMillis = System.currentTimeMillis();
        } else if (!orderId.equals(payment.paymentId)) {
            throw new Failure(FAIL_VERIFY_RECEIPT, "The reservation was paid with another receipt.");
        }
        return toJson(app, payment);
    }

    private JSONObject verifyUnreserved(String appKey, App app, String productId, JSONObject request)
            throws JSONException, Failure {
        JSONObject product = product(app, productId);
        String orderId = checkReceipt(productId, request, null);
        for (Payment payment : payments.values()) {
            if (orderId.equals(payment.paymentId)) {
                return toJson(app, payment);
            }
        }
        Payment payment = new Payment();
        payment.appKey = appKey;
        payment.product = product;
        payment.paymentSeq = newPaymentSeq();
        payment.accessToken = UUID.randomUUID().toString();
        payment.userKey = request.getString("userKey");
        payment.price = request.getDouble("price");
        payment.currency = request.getString("currency");
        payment.paymentId = orderId;
        payment.purchaseTimeMillis = System.currentTimeMillis();
        payment.status = "VERIFIED";
        payments.put(payment.paymentSeq, payment);
        return toJson(app, payment);
    }

    /**
     * Checks that the receipt is a paid store order of the product and, for a reserved payment, that no other
     * payment used it.
     */
    private String checkReceipt(String productId, JSONObject request, String paymentSeq)
            throws JSONException, Failure {
        // The receipt signature only has to be non-empty and is never checked against the receipt,
        // unlike the real verification server, which rejects a receipt whose signature does not
        // match.
        if (isEmpty(request.optString("signature"))) {
            throw new Failure(FAIL_VERIFY_SIGNATURE, "The receipt is not signed.");
        }
        JSONObject receipt;
        try {
            // The receipt is read as the order itself and no store is asked, so any readable
            // receipt that names the product, has a non-empty orderId and has purchaseState 1
            // counts as paid; the real server confirms the receipt with the store instead.
            receipt = new JSONObject(request.getString("receipt"));
        } catch (JSONException e) {
            throw new Failure(FAIL_VERIFY_RECEIPT, "The receipt cannot be read.");
        }
        JSONArray productIds = receipt.optJSONArray("productIds");
        boolean ofProduct = productId.equals(receipt.optString("productId"));
        for (int i = 0; productIds != null && i < productIds.length(); i++) {
            ofProduct |= productId.equals(productIds.getString(i));
        }
        String orderId = receipt.optString("orderId");
        if (!ofProduct || isEmpty(orderId) || receipt.optInt("purchaseState") != 1) {
            throw new Failure(FAIL_VERIFY_RECEIPT, "The receipt is not a paid order of " + productId + ".");
        }
        for (Payment other : payments.values()) {
            if (paymentSeq != null && orderId.equals(other.paymentId) && !other.paymentSeq.equals(paymentSeq)) {
                throw new Failure(FAIL_VERIFY_RECEIPT, "The receipt was used by another payment.");
            }
        }
        return orderId;
    }

    private JSONObject changeStatus(String appKey, JSONObject request) throws Failure {
        Payment payment = findByAccessToken(appKey, request.optString("accessToken"));
        String status = request.optString("status");
        if (payment.status.equals("CONSUMED")) {
            throw new Failure(ALREADY_CONSUMED, "The payment is already consumed.");
        }
        boolean allowed = status.equals("VERIFY_COMPLETED") ? payment.isVerified()
                : (status.equals("USER_CLOSE") || status.equals("ITEM_FETCH_FAIL")) && payment.status.equals("RESERVED");
        if (!allowed) {
            throw new Failure(INVALID_PAYMENT_STATUS, "Cannot change " + payment.status + " to " + status + ".");
        }
        payment.status = status;
        return null;
    }

    private JSONObject consume(String appKey, String paymentSeq, JSONObject request) throws Failure {
        Payment payment = findByAccessToken(appKey, request.optString("accessToken"));
        if (!payment.paymentSeq.equals(paymentSeq)) {
            throw new Failure(INVALID_PARAMETERS, "The access token is not of payment " + paymentSeq + ".");
        }
        if (payment.status.equals("CONSUMED")) {
            throw new Failure(ALREADY_CONSUMED, "The payment is already consumed.");
        }
        if (!payment.isVerified()) {
            throw new Failure(INVALID_PAYMENT_STATUS, "The payment is not verified.");
        }
        payment.status = "CONSUMED";
        return null;
    }

    /**
     * The user's verified payments: consumable ones, or subscriptions. {@code referenceStatus} is given to
     * each as the subscription status.
     */
    private JSONArray list(String appKey, App app, String userKey, boolean subscriptions, String referenceStatus)
            throws JSONException {
        JSONArray list = new JSONArray();
        for (Payment payment : payments.values()) {
            String type = payment.product.getString("productType");
            boolean subscription = type.endsWith("AUTO_RENEWABLE");
            if (payment.appKey.equals(appKey) && payment.userKey.equals(userKey) && payment.isVerified()
                    && (subscriptions ? subscription : type.equals("CONSUMABLE"))) {
                list.put(toJson(app, payment).put("referenceStatus", referenceStatus));
            }
        }
        return list;
    }

    private JSONObject product(App app, String productId) throws Failure {
        JSONObject product = app.products.get(productId);
        if (product == null) {
            throw new Failure(VALIDATION_FAILED_ITEMSEQ, "Unknown product " + productId + ".");
        }
        return product;
    }

    private Payment findByAccessToken(String appKey, String accessToken) throws Failure {
        for (Payment payment : payments.values()) {
            if (payment.appKey.equals(appKey) && payment.accessToken.equals(accessToken)) {
                return payment;
            }
        }
        throw new Failure(INVALID_PARAMETERS, "Unknown access token.");
    }

    private String newPaymentSeq() {
        return String.format("2026%08d", nextSeq++);
    }

    private static JSONObject toJson(App app, Payment payment) throws JSONException {
        return new JSONObject()
                .put("channel", "GF")
                .put("appId", app.packageName)
                .put("marketId", app.marketId)
                .put("userId", payment.userKey)
                .put("paymentSeq", payment.paymentSeq)
                .put("productId", payment.product.getString("productId"))
                .put("productSeq", payment.product.getString("productSeq"))
                .put("productType", payment.product.getString("productType"))
                .put("paymentId", payment.paymentId)
                .put("accessToken", payment.accessToken)
                .put("price", payment.price)
                .put("currency", payment.currency)
                .put("purchaseTimeMillis", payment.purchaseTimeMillis)
                .putOpt("developerPayload", payment.developerPayload);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
