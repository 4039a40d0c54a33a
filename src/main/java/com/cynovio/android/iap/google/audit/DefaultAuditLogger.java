/*
 * Turns each audit log call into one flat key-value map and hands it, with a level and the log
 * text, to an AuditLogSender under a fixed logger name. All four public log overloads end in send.
 * It uses DEBUG when no exception is given and ERROR when one is. send merges maps built from the
 * context, the error, the user account and the app configuration, and because each step uses put
 * or putAll, a key written later replaces an earlier one of the same name. The static builders
 * only read their argument and return a fresh map, or null for the JSON helpers, so a missing
 * input just drops its keys.
 */
package com.cynovio.android.iap.google.audit;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.audit.AuditLogSender;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.google.billing2.BillingException;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.GoogleBillingService;
import com.cynovio.android.iap.google.GooglePaymentParams;
import com.cynovio.android.iap.google.billing.BillingUtils;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillResult;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP 감사 로그를 생성하고 전달하는 기본 클래스입니다.
 */
class DefaultAuditLogger extends AuditLogger {
    /**
     * Passed as the logger name on every record, so all entries from this class are grouped under
     * one name.
     */
    private static final String loggerName = "cynovio-iap";

    /**
     * Read again on every send for the app key, service zone, store code and billing version, so
     * these values are current at each call rather than fixed at construction.
     */
    @NonNull
    private final GoogleBillingService config;

    @NonNull
    private final AuditLogSender logger;

    /**
     * 기본 감사 로그 기록 클래스를 생성한다.
     *
     * @param config 구글 IAP 구성 정보
     */
    DefaultAuditLogger(@NonNull GoogleBillingService config) {
        // Takes the sender tied to the billing service's context; the second constructor lets any
        // other sender be passed in instead.
        this(AuditLogSender.getInstance(config.getContext()), config);
    }

    DefaultAuditLogger(@NonNull AuditLogSender logger, @NonNull GoogleBillingService config) {
        this.logger = logger;
        this.config = config;
    }

    /**
     * 디버그 수준의 IAP 감사로그를 기록한다.
     *
     * @param task    로그를 기록하려는 작업 이름.
     * @param action  들어온 action 이름.
     * @param logText 기록될 로그.
     * @param user    사용자 계정 정보.
     */
    @Override
    public void log(@NonNull String task, @NonNull String action, @NonNull String logText, @Nullable GoogleUser user) {
        // The cast is required, because a bare null matches both the AuditContext and the
        // IapException five-argument overloads; casting picks the DEBUG path with no context.
        log(task, action, logText, user, (AuditContext) null);
    }

    /**
     * 디버그 수준의 IAP 감사로그를 기록한다.
     *
     * @param task    로그를 기록하려는 작업 이름.
     * @param action  들어온 action 이름.
     * @param logText 기록될 로그.
     * @param user    사용자 계정 정보.
     * @param context 로그 상세 정보.
     */
    @Override
    public void log(@NonNull String task, @NonNull String action, @NonNull String logText, @Nullable GoogleUser user,
        @Nullable AuditContext context) {
        send(LogLevel.DEBUG, task, action, logText, user, null, context);
    }

    /**
     * 에러 수준의 IAP 감사로그를 기록한다.
     *
     * @param task    로그를 기록하려는 작업 이름.
     * @param action  들어온 action 이름.
     * @param logText 기록될 로그.
     * @param user    사용자 계정 정보.
     * @param error   에러 정보.
     */
    @Override
    public void log(@NonNull String task, @NonNull String action, @NonNull String logText, @Nullable GoogleUser user,
        @NonNull IapException error) {
        // Only one six-argument overload exists, so the null here needs no cast and means no
        // context.
        log(task, action, logText, user, error, null);
    }

    /**
     * 에러 수준의 IAP 감사로그를 기록한다.
     *
     * @param task    로그를 기록하려는 작업 이름.
     * @param action  들어온 action 이름.
     * @param logText 기록될 로그.
     * @param user    사용자 계정 정보.
     * @param error   에러 정보
     * @param context 로그 상세 정보.
     */
    @Override
    public void log(@NonNull String task, @NonNull String action, @NonNull String logText, @Nullable GoogleUser user,
        @NonNull IapException error, @Nullable AuditContext context) {
        send(LogLevel.ERROR, task, action, logText, user, error, context);
    }

    private void send(@NonNull LogLevel level, @NonNull String task, @NonNull String action, @NonNull String logText,
        @Nullable GoogleUser user, @Nullable IapException error, @Nullable AuditContext context) {
        // Order matters: context keys go in first, so error, account, action, task and app keys
        // replace any context key with the same name, and app info, added last, wins over
        // everything before it.
        Map<String, Object> logInfo = new HashMap<>(buildContextInfo(context));
        logInfo.putAll(buildErrorInfo(error));
        logInfo.putAll(buildAccountInfo(user));

        logInfo.put("action", action);
        logInfo.put("task", task);

        logInfo.putAll(buildAppInfo(config));

        logger.send(loggerName, level, logText, logInfo);
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> buildAppInfo(@NonNull GoogleBillingService config) {
        Map<String, Object> appInfo = new HashMap<>();

        // getServiceZone() must return a non-null value here, since name() is called on it
        // directly.
        appInfo.put("appKey", config.getAppKey());
        appInfo.put("serviceZone", config.getServiceZone().name());
        appInfo.put("storeCode", config.getStoreCode());
        appInfo.put(GoogleAuditFields.billingLibraryVersionField, config.getBillingVersion());

        return appInfo;
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> buildAccountInfo(@Nullable GoogleUser user) {
        Map<String, Object> accountInfo = new HashMap<>();

        String newUserId = user != null ? user.getUserId() : "";
        String newObfuscatedAccountId = user != null ? user.getObfuscatedAccountId() : "";

        accountInfo.put("userID", newUserId);
        accountInfo.put(GoogleAuditFields.obfuscatedAccountIdField, newObfuscatedAccountId);

        return accountInfo;
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> buildErrorInfo(@Nullable IapException error) {
        Map<String, Object> errorInfo = new HashMap<>();

        // Without an error the map stays empty, so DEBUG records carry no error keys at all.
        if (error != null) {
            IapResult result = error.getResult();
            errorInfo.put("errorCode", result.getCode());
            errorInfo.put("errorMessage", result.getMessage());
            errorInfo.put("txtStackTrace", Log.getStackTraceString(error));

            // source starts as SDK, and only a cause that is a MobillException or a
            // BillingException adds the detail keys and switches it to MOBILL or GOOGLE; any other
            // cause, or none, leaves SDK with no detail keys. For example, a BillingException with
            // response code 7 and a null debug message gives detailErrorCode 7, detailErrorMessage
            // "" and source GOOGLE.
            String errorSource = "SDK";
            Throwable cause = result.getCause();
            if (cause != null) {
                if (cause instanceof MobillException) {
                    MobillResult mobillResult = ((MobillException) cause).getResult();
                    errorInfo.put("detailErrorCode", mobillResult.getCode());
                    errorInfo.put("detailErrorMessage", TextUtil.emptyStringIfNull(mobillResult.getMessage()));
                    errorSource = "MOBILL";
                } else if (cause instanceof BillingException) {
                    BillingResult billingResult = ((BillingException) cause).getBillingResult();
                    errorInfo.put("detailErrorCode", billingResult.getResponseCode());
                    errorInfo.put("detailErrorMessage", TextUtil.emptyStringIfNull(billingResult.getDebugMessage()));
                    errorSource = "GOOGLE";
                }
            }
            errorInfo.put("source", errorSource);
        }

        return errorInfo;
    }

    @NonNull
    private static Map<String, Object> buildContextInfo(@Nullable AuditContext context) {
        Map<String, Object> contextInfo = new HashMap<>();

        // These four builders run in this order, and overlapping keys resolve by last write.
        // productID from the product beats the reservation's, which beats the Google purchase's,
        // which beats the IapPurchase's. productType follows purchase, then reservation, then
        // product. paymentSeq from the reservation replaces the purchase's. paymentID and
        // isPromotion from the Google purchase replace those from the IapPurchase.
        if (context != null) {
            contextInfo.putAll(buildPurchaseInfo(context.getPurchase()));
            contextInfo.putAll(buildGooglePurchaseInfo(context.getGooglePurchase()));
            contextInfo.putAll(buildReservationInfo(context.getReservation()));
            contextInfo.putAll(buildProductInfo(context.getProduct()));

            // An explicit productId is applied after all of those, so it overrides any productID
            // they set; a null one leaves theirs in place.
            String productId = context.getProductId();
            if (productId != null) {
                contextInfo.put("productID", productId);
            }

            // Each list helper returns null for a null list, and the key is then left out; an
            // empty list still adds the key with the value []. Product details are stored under
            // products, while the plain product list below goes under invalidProducts.
            String productDetails = toProductDetailsJson(context.getProductDetails());
            if (productDetails != null) {
                contextInfo.put("products", productDetails);
            }

            String invalidProducts = toProductsJson(context.getProducts());
            if (invalidProducts != null) {
                contextInfo.put("invalidProducts", invalidProducts);
            }

            String purchases = toPurchasesJson(context.getPurchases());
            if (purchases != null) {
                contextInfo.put("txtPurchases", purchases);
            }

            String subscriptionStatuses = toSubscriptionStatusesJson(context.getSubscriptionStatuses());
            if (subscriptionStatuses != null) {
                contextInfo.put("txtSubscriptionsStatus", subscriptionStatuses);
            }
        }

        return contextInfo;
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> buildProductInfo(@Nullable IapProduct product) {
        Map<String, Object> productInfo = new HashMap<>();
        if (product != null) {
            productInfo.put("productType", product.getProductType());
            productInfo.put("productID", product.getProductId());
            productInfo.put("productSeq", product.getProductSequence());
            productInfo.put("productActivated", product.isActivated());
        }
        return productInfo;
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> buildReservationInfo(@Nullable IapReservation reservation) {
        Map<String, Object> reservationInfo = new HashMap<>();
        if (reservation != null) {
            reservationInfo.put("productType", reservation.getProductType());
            reservationInfo.put("productID", reservation.getProductId());
            reservationInfo.put("paymentSeq", reservation.getPaymentSeq());
            // A null pretty string becomes an empty string, so txtReservation is always present
            // whenever a reservation is given.
            reservationInfo.put("txtReservation", TextUtil.emptyStringIfNull(reservation.toJsonPrettyString()));
        }
        return reservationInfo;
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> buildPurchaseInfo(@Nullable IapPurchase purchase) {
        Map<String, Object> purchaseInfo = new HashMap<>();
        if (purchase != null) {
            purchaseInfo.put("productType", purchase.getProductType());
            purchaseInfo.put("productID", purchase.getProductId());
            purchaseInfo.put("productSeq", purchase.getProductSeq());
            purchaseInfo.put("paymentID", TextUtil.emptyStringIfNull(purchase.getPaymentId()));
            purchaseInfo.put("paymentSeq", purchase.getPaymentSequence());
            purchaseInfo.put("isPromotion", BillingUtils.isPromoPurchase(purchase));
            purchaseInfo.put("txtPurchase", TextUtil.emptyStringIfNull(purchase.toJsonPrettyString()));
        }
        return purchaseInfo;
    }

    @VisibleForTesting
    @NonNull
    static Map<String, Object> buildGooglePurchaseInfo(@Nullable Purchase googlePurchase) {
        Map<String, Object> purchaseInfo = new HashMap<>();
        if (googlePurchase != null) {
            List<String> products = googlePurchase.getProducts();
            // Only the first product of a purchase is logged; with an empty list no productID is
            // written here, so one from another builder survives.
            if (!products.isEmpty()) {
                purchaseInfo.put("productID", products.get(0));
            }
            purchaseInfo.put("paymentID", googlePurchase.getOrderId());
            // isPromotion here comes from whether the order id is empty, not from the IapPurchase
            // check used in buildPurchaseInfo.
            purchaseInfo.put("isPromotion", BillingUtils.isOrderIdEmpty(googlePurchase));
            purchaseInfo.put("purchaseState", purchaseStateName(googlePurchase.getPurchaseState()));

            String receipt;
            try {
                // The original JSON is re-indented by two spaces; if it fails to parse, the
                // exception message is stored as txtReceipt so the record is still sent.
                receipt = new JSONObject(googlePurchase.getOriginalJson()).toString(2);
            } catch (JSONException e) {
                receipt = e.getMessage();
            }

            purchaseInfo.put("txtReceipt", TextUtil.emptyStringIfNull(receipt));
            AccountIdentifiers identifiers = googlePurchase.getAccountIdentifiers();
            if (identifiers != null) {
                String profileId = identifiers.getObfuscatedProfileId();

                // An empty or null profile id adds no key. A value GooglePaymentParams can decode
                // is replaced by its JSON form. On a decode or JSON failure the raw string is kept
                // and still logged.
                if (!TextUtil.isEmpty(profileId)) {
                    try {
                        GooglePaymentParams params = GooglePaymentParams.fromEncoded(profileId);
                        profileId = params.toJsonString();
                    } catch (JSONException | IllegalArgumentException e) {
                        // ignored
                    }
                    purchaseInfo.put(GoogleAuditFields.profileIdField, TextUtil.emptyStringIfNull(profileId));
                }
            }

            String payload = googlePurchase.getDeveloperPayload();
            // An empty payload adds no key. If Base64 decoding throws or the bytes are not a JSON
            // object, the catch leaves payload as the original text, and that text is what gets
            // logged.
            if (!TextUtils.isEmpty(payload)) {
                // Base64-encoded JSON representation
                try {
                    byte[] data = Base64.decode(payload, Base64.NO_WRAP);
                    payload = new JSONObject(new String(data)).toString(2);
                } catch (IllegalArgumentException | JSONException e) {
                    // ignored
                }
                purchaseInfo.put("developerPayload", payload);
            }
        }
        return purchaseInfo;
    }

    @Nullable
    @VisibleForTesting
    static String toPurchasesJson(@Nullable List<IapPurchase> purchases) {
        // A null list returns null so the caller omits the key. putOpt skips null values, so a
        // purchase without a payment id or original payment id yields an object missing that
        // field. On JSONException the message text is returned and logged in place of the array.
        if (purchases != null) {
            try {
                JSONArray array = new JSONArray();
                for (IapPurchase purchase : purchases) {
                    array.put(new JSONObject()
                        .putOpt("productId", purchase.getProductId())
                        .putOpt("paymentId", purchase.getPaymentId())
                        .putOpt("originalPaymentId", purchase.getOriginalPaymentId()));
                }
                return array.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @Nullable
    @VisibleForTesting
    static String toProductDetailsJson(@Nullable List<IapProductDetails> productDetails) {
        if (productDetails != null) {
            try {
                JSONArray array = new JSONArray();
                // The loop variable is IapProduct, so each details entry is written through
                // toProductJson with only its type, sequence and id.
                for (IapProduct product : productDetails) {
                    array.put(toProductJson(product));
                }
                return array.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @Nullable
    @VisibleForTesting
    static String toProductsJson(@Nullable List<IapProduct> products) {
        if (products != null) {
            try {
                JSONArray array = new JSONArray();
                // Builds the same array shape as toProductDetailsJson; only the input list and the
                // key the caller stores it under differ.
                for (IapProduct product : products) {
                    array.put(toProductJson(product));
                }
                return array.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @NonNull
    private static JSONObject toProductJson(@NonNull IapProduct product) throws JSONException {
        // putOpt leaves out null values, so a product whose id is null gives an object with only
        // productType and productSeq.
        return new JSONObject()
            .putOpt("productType", product.getProductType())
            .putOpt("productSeq", product.getProductSequence())
            .putOpt("productId", product.getProductId());
    }

    @Nullable
    @VisibleForTesting
    static String toSubscriptionStatusesJson(@Nullable List<IapSubscriptionStatus> subscriptionStatuses) {
        if (subscriptionStatuses != null) {
            try {
                JSONArray array = new JSONArray();
                // Each status becomes up to four fields, and any null value is left out by putOpt
                // rather than written as null.
                for (IapSubscriptionStatus status : subscriptionStatuses) {
                    array.put(new JSONObject()
                        .putOpt("productId", status.getProductId())
                        .putOpt("paymentId", status.getPaymentId())
                        .putOpt("statusCode", status.getStatusCode())
                        .putOpt("statusDescription", status.getStatusDescription()));
                }
                return array.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @NonNull
    private static String purchaseStateName(int googlePurchaseState) {
        // Only PURCHASED and PENDING get names; any other state value, including the library's
        // unspecified state, falls through to UNSPECIFIED_STATE.
        switch (googlePurchaseState) {
            case Purchase.PurchaseState.PURCHASED:
                return "PURCHASED";
            case Purchase.PurchaseState.PENDING:
                return "PENDING";
        }
        return "UNSPECIFIED_STATE";
    }
}
