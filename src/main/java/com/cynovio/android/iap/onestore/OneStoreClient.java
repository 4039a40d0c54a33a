/*
 * Bridges a ONE store purchase client and a billing server client (MobillClient): a purchase is
 * reserved on the server, launched through the store, then verified and its status changed on the
 * server. The constructor builds the server client from the app key, package name and zone, and
 * wraps the store helper around the caller's purchase listener. setup and disconnect must run on
 * the UI thread, while product lookups, purchase queries, verification, consumption and status
 * changes block and belong on worker threads. Server failures become IapException through
 * IapExceptions and store failures through OneStoreErrors.Converter. Server product data is kept
 * in a cache shared by every product lookup, and static helpers map product types and turn store
 * price strings into price, micros and formatted text.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapProductFactory;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFactory;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillProductDetails;
import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.iap.mobill.MobillReservation;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.iap.onestore.client.PurchaseClientHelper;
import com.cynovio.android.iap.onestore.client.ProductQuery;
import com.cynovio.android.iap.onestore.client.PurchaseFlowParams;
import com.cynovio.android.iap.onestore.client.api.OneStoreException;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.Validate;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * A wrapper around an instance of the ONE store IAP library.
 */
class OneStoreClient {
    /**
     * Multiplier used by toMicros; a price of 1000.0 becomes 1,000,000,000 micros.
     */
    private static final long MICROS_PER_UNIT = 1000000L;
    /**
     * parsePrice returns this for missing or unparseable text, and createProductDetails rejects
     * any price at or below it.
     */
    private static final float DEFAULT_PRICE = 0.00f;
    /**
     * Sent with every reservation and unreserved verification and set on every built product
     * details, so prices here are always treated in this currency whatever the device locale.
     */
    private static final String CURRENCY_CODE = "KRW";

    /**
     * The result listener to receive the result of {@link OneStoreClient#launchLogin(Activity, ResultListener)}.
     */
    public interface ResultListener {
        /**
         * Called when login and authorization flow has finished.
         *
         * @param result Whether success or fail or result.
         */
        void onResult(@NonNull IapResult result);
    }

    /**
     * Holds all server products, activated or not, and is refilled only under its own lock in
     * getProducts; the copy-on-write list lets readers iterate outside that lock over a snapshot.
     */
    private final List<IapProduct> productCache = new CopyOnWriteArrayList<>();
    private final Context context;
    private final String appKey;

    private final MobillClient mobillClient;
    /**
     * Wraps the ONE store library; every store call below goes through it, while server calls go
     * through mobillClient.
     */
    private final PurchaseClientHelper oneStoreClient;

    OneStoreClient(@NonNull final Context context,
                   @NonNull final String appKey,
                   @NonNull final ServiceZone zone,
                   @NonNull final PurchaseClientHelper.PurchaseListener listener) {
        // The application context is kept rather than the caller's, so no Activity is held;
        // getCountryCode reads it later.
        this.context = context.getApplicationContext();
        this.appKey = appKey;

        this.mobillClient = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("ONESTORE")
                .setServiceZone(zone)
                .build();

        // The country is resolved once here, so the acceleration domain is on for any other
        // country, including the "ZZ" fallback, for the life of this client.
        final String countryCode = getCountryCode();
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        // Purchase outcomes reach the listener given here; purchase() itself returns nothing.
        this.oneStoreClient = new PurchaseClientHelper(context, listener);
    }

    /**
     * Request IAP reservation.
     *
     * @param productType      A product type.
     * @param productId        A product ID.
     * @param price            A displayed price amount.
     * @param userId           A valid user ID such as member ID, supposed to access your game/service.
     * @param developerPayload A string to identify additional IAP info.
     * @param extras           Additional key-value data.
     * @throws IapException When the request to the server fails or the reservation is incomplete.
     */
    @WorkerThread
    @NonNull
    IapReservation reserve(@NonNull final String productType,
                           @NonNull final String productId,
                           final float price,
                           @NonNull final String userId,
                           @Nullable final String developerPayload,
                           @Nullable final Map<String, String> extras) throws IapException {
        // Reserving first gives the payment sequence and access token needed later by
        // verifyReservedPurchase and changePurchaseStatus; the country code is resolved afresh on
        // each call.
        try {
            final ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .setPrice(price)
                    .setPriceCurrencyCode(CURRENCY_CODE)
                    .setUserId(userId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(getCountryCode())
                    .setExtras(extras)
                    .build();

            final MobillReservation reservation = mobillClient.reservePurchase(params);

            final String paymentSequence = reservation.getPaymentSequence();
            final String accessToken = reservation.getAccessToken();
            // Both values must be non-empty; the sequence is checked first, so a reservation
            // lacking both reports NULL_PAYMENT_SEQUENCE.
            if (TextUtil.isEmpty(paymentSequence)) {
                throw IapExceptions.NULL_PAYMENT_SEQUENCE;
            }
            if (TextUtil.isEmpty(accessToken)) {
                throw IapExceptions.NULL_ACCESS_TOKEN;
            }

            return IapReservation.newBuilder()
                    .setProductType(productType)
                    .setProductId(productId)
                    .setPaymentSequence(paymentSequence)
                    .setAccessToken(accessToken)
                    .setUserId(userId)
                    .build();
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @UiThread
    void setup(@NonNull final IapService.SetupFinishedListener listener) {
        // Fails fast off the UI thread before the store setup starts; the result reaches the
        // listener asynchronously.
        Validate.runningOnUiThread();

        oneStoreClient.startSetup(new PurchaseClientHelper.SetupListener() {
            @Override
            public void onResult(@NonNull OneStoreResult result) {
                // Every setup result, success or not, goes through the converter, unlike
                // launchLogin, which maps success directly.
                IapResult iapResult = OneStoreErrors.Converter.toIapResult(result);
                listener.onSetupFinished(iapResult);
            }
        });
    }

    @UiThread
    void disconnect() {
        Validate.runningOnUiThread();
        oneStoreClient.dispose();
    }

    @WorkerThread
    @NonNull
    List<IapProduct> getProducts(final boolean useCache, final boolean activatedOnly) throws IapException {
        // The lock serialises refreshes: with useCache true, a caller that waited behind a refresh
        // finds the filled cache and skips the query; with useCache false every call queries the
        // server again.
        synchronized (productCache) {
            if (useCache && !productCache.isEmpty()) {
                // Go on.
            } else {
                // Always query all products; filtering by activation is done below.
                final QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setActivated(false)
                        .build();

                try {
                    final List<MobillProductDetails> productDetailsList = mobillClient.queryProductDetails(params);
                    // Clearing happens only after the query returns, so a failed query leaves the
                    // old cache in place; an empty result leaves the cache empty, so the next
                    // cached lookup queries again.
                    productCache.clear();
                    for (final MobillProductDetails productDetails : productDetailsList) {
                        productCache.add(IapProductFactory.newProduct(productDetails));
                    }
                } catch (MobillException e) {
                    throw IapExceptions.newException(e);
                }
            }
        }

        // For a cache holding A (activated) and B (not), activatedOnly true returns [A] and false
        // returns [A, B]; the result is a new list, so callers can change it without touching the
        // cache.
        final List<IapProduct> products = new ArrayList<>();
        for (final IapProduct product : productCache) {
            if (activatedOnly && !product.isActivated()) {
                continue;
            }
            products.add(product);
        }
        return products;
    }

    @WorkerThread
    @NonNull
    private List<IapProduct> getCachedProducts(final boolean activatedOnly) throws IapException {
        // Hits the server only when the cache is empty.
        return getProducts(true, activatedOnly);
    }

    @WorkerThread
    @NonNull
    IapProduct getProduct(@NonNull final String productId, final boolean activatedOnly) throws IapException {
        final List<IapProduct> products = getCachedProducts(activatedOnly);

        for (final IapProduct product : products) {
            // Matching ignores case and returns the first hit, so "item1" finds "ITEM1"; an
            // inactive product is reported as not registered when activatedOnly is true.
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }
        throw IapExceptions.newProductNotRegistered(productId);
    }

    @WorkerThread
    @NonNull
    List<ProductDetail> queryOneStoreProducts(@NonNull final String productType,
                                              @NonNull final List<String> productIds) throws IapException {
        // Asks the store itself, bypassing the server product cache.
        final ProductQuery productQuery = ProductQuery.builder()
                .setProductIds(productIds)
                .setProductType(productType)
                .build();

        try {
            return oneStoreClient.queryProductDetails(productQuery);
        } catch (OneStoreException e) {
            throw OneStoreErrors.Converter.toIapException(e);
        }
    }

    @WorkerThread
    @NonNull
    ProductDetail getOneStoreProduct(@NonNull final String productType,
                                      @NonNull final String productId) throws IapException {
        final List<ProductDetail> productDetails = queryOneStoreProducts(productType, Collections.singletonList(productId));

        for (final ProductDetail productDetail : productDetails) {
            // The single-ID query is still scanned case-insensitively; if the store returns
            // nothing matching, the product is reported as not registered.
            if (productId.equalsIgnoreCase(productDetail.getProductId())) {
                return productDetail;
            }
        }
        throw IapExceptions.newProductNotRegistered(productId);
    }

    @WorkerThread
    void connect() throws IapException {
        try {
            // Blocks until the store answers whether billing is supported; a store refusal becomes
            // an IapException.
            oneStoreClient.checkBillingSupported();
        } catch (OneStoreException e) {
            throw OneStoreErrors.Converter.toIapException(e);
        }
    }

    public void launchLogin(@NonNull final Activity activity,
                            @NonNull final ResultListener listener) {
        // A successful store result becomes a plain success; any other result is converted so the
        // caller sees an IapResult error.
        oneStoreClient.launchLoginFlow(activity, new PurchaseClientHelper.LoginListener() {
            @Override
            public void onResult(@NonNull OneStoreResult result) {
                if (result.isSuccess()) {
                    listener.onResult(IapResult.newSuccess());
                } else {
                    IapResult iapResult = OneStoreErrors.Converter.toIapResult(result);
                    listener.onResult(iapResult);
                }
            }
        });
    }

    void purchase(@NonNull final Activity activity,
                  @NonNull final IapProductDetails productDetails,
                  @NonNull final String userId,
                  @NonNull final String developerPayload) throws IapException {

        // A null title is sent to the store as an empty string.
        final String productTitle = productDetails.getProductTitle() == null ? "" : productDetails.getProductTitle();

        // The reserved-verification payload is serialised to Base64-encoded JSON and sent as the
        // store's developerPayload. A JSON failure becomes an IapException before the purchase flow is
        // launched.
        final PurchaseVerificationRequest request = PurchasePayloadFactory.createReservedPayload(userId,
                productDetails.getProductType(), developerPayload, appKey);

        // toStoreProductType throws an unchecked IllegalArgumentException for an unsupported type,
        // which passes out of this method uncaught rather than as IapException.
        try {
            PurchaseFlowParams params = PurchaseFlowParams.builder()
                    .setProductId(productDetails.getProductId())
                    .setProductName(productTitle)
                    .setProductType(toStoreProductType(productDetails.getProductType()))
                    .setDeveloperPayload(request.toBase64())
                    .build();
            // Only launches the flow; the purchase result arrives later through the
            // PurchaseListener given to the constructor.
            oneStoreClient.launchPurchaseFlow(activity, params);
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    @WorkerThread
    @NonNull
    List<OneStorePurchase> queryPurchases(@NonNull final String productType) throws IapException {
        try {
            // The product type is passed to the store unchanged; store failures are converted.
            return oneStoreClient.queryPurchases(productType);
        } catch (OneStoreException e) {
            throw OneStoreErrors.Converter.toIapException(e);
        }
    }

    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(@NonNull final String userId) throws IapException {
        try {
            // Lists the user's consumable purchases as held by the server, converting each; an
            // empty server list yields an empty result.
            final QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder()
                    .setUserId(userId)
                    .build();

            final List<IapPurchase> purchases = new ArrayList<>();
            for (final MobillPurchase purchase : mobillClient.queryConsumablePurchases(params)) {
                purchases.add(IapPurchaseFactory.newPurchase(purchase));
            }
            return purchases;
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @NonNull
    IapPurchase verifyReservedPurchase(@NonNull final OneStorePurchase purchase,
                                       @NonNull final String paymentSequence) throws IapException {
        // Pairs the store's purchase data and signature with the payment sequence from reserve so
        // the server can match the purchase to its reservation.
        final ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPaymentSequence(paymentSequence)
                .setPurchaseData(purchase.getPurchaseData())
                .setPurchaseSignature(purchase.getPurchaseSignature())
                .build();

        try {
            return IapPurchaseFactory.newPurchase(mobillClient.verifyReservedPurchase(params));
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    @NonNull
    IapPurchase verifyUnreservedPurchase(@NonNull final OneStorePurchase purchase,
                                         final float price,
                                         @NonNull final String userId) throws IapException {
        // With no reservation to refer to, the price, currency, user and country are sent so the
        // server has what a reservation would have supplied.
        final UnreservedVerificationParams params = UnreservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPurchaseData(purchase.getPurchaseData())
                .setPurchaseSignature(purchase.getPurchaseSignature())
                .setPrice(price)
                .setPriceCurrencyCode(CURRENCY_CODE)
                .setUserId(userId)
                .setCountryCode(getCountryCode())
                .build();

        try {
            return IapPurchaseFactory.newPurchase(mobillClient.verifyUnreservedPurchase(params));
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @WorkerThread
    void consumePurchase(@NonNull final OneStorePurchase purchase) throws IapException {
        try {
            // Consumes the purchase at the store; store failures are converted.
            oneStoreClient.consume(purchase);
        } catch (OneStoreException e) {
            throw OneStoreErrors.Converter.toIapException(e);
        }
    }

    @WorkerThread
    void changePurchaseStatus(@NonNull final String accessToken,
                              @NonNull final String purchaseStatus) throws IapException {

        // The access token is the one returned by reserve.
        final ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setAccessToken(accessToken)
                .setPurchaseStatus(purchaseStatus)
                .build();

        try {
            mobillClient.changePurchaseStatus(params);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    @NonNull
    Context getContext() {
        return context;
    }

    @NonNull
    String getAppKey() {
        // Read back from the server client rather than the appKey field, which purchase uses for
        // the payload.
        return mobillClient.getAppKey();
    }

    @NonNull
    String getStoreCode() {
        return mobillClient.getStoreCode();
    }

    @NonNull
    String getPackageName() {
        return mobillClient.getPackageName();
    }

    @NonNull
    ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }

    @NonNull
    private String getCountryCode() {
        // SIM country first, then the locale country, then "ZZ"; for example no SIM and an empty
        // locale country gives "ZZ", so the result is never empty.
        String countryCode = TelephonyInfo.getSimCountryIso(context);
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }
        return TextUtil.isEmpty(countryCode) ? "ZZ" : countryCode;
    }

    /**
     * Holds a single type; isConsumable and getConsumableProductTypes both read it.
     */
    private static final String[] CONSUMABLE_PRODUCT_TYPES = new String[]{
            "CONSUMABLE",
    };

    /**
     * Returns the array itself, so callers must not write into it or isConsumable would change
     * with it.
     */
    static String[] getConsumableProductTypes() {
        return CONSUMABLE_PRODUCT_TYPES;
    }

    static boolean isConsumable(@NonNull String productType) {
        // Comparison ignores case: "consumable" counts, "NON_CONSUMABLE" does not.
        for (String consumableProductType : CONSUMABLE_PRODUCT_TYPES) {
            if (consumableProductType.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    static IapProductDetails createProductDetails(@NonNull final IapProduct product,
                                                  @NonNull final ProductDetail productDetail) throws IapException {
        // The title comes from the store name, then the server product's title, then an empty
        // string.
        String productTitle = productDetail.getProductName();
        if (productTitle == null) {
            productTitle = product.getProductTitle() == null ? "" : product.getProductTitle();
        }
        // A store price of "1200" gives 1200.0 and 1,200,000,000 micros; "", "abc", "0" or a
        // negative value end at or below zero and are rejected.
        final float price = parsePrice(productDetail.getPrice());
        if (price <= DEFAULT_PRICE) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Price can not be less than zero.");
        }

        // The store detail's product ID replaces the server product's, keeping the store's letter
        // case.
        return new IapProductDetails.Builder(product)
                .setProductId(productDetail.getProductId())
                .setProductTitle(productTitle)
                .setPrice(price)
                .setPriceAmountMicros(toMicros(price))
                .setPriceCurrencyCode(CURRENCY_CODE)
                .setLocalizedPrice(formatPrice(price))
                .build();
    }

    @NonNull
    static String toStoreProductType(@NonNull final String productType) {
        // The match is case-sensitive, unlike isConsumable, so "consumable" throws; three
        // store-agnostic types map to "inapp" and only AUTO_RENEWABLE maps to "auto".
        switch (productType) {
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                return "inapp";
            case "AUTO_RENEWABLE":
                return "auto";
            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }

    static float parsePrice(@Nullable final String value) {
        if (TextUtil.isEmpty(value)) {
            return DEFAULT_PRICE;
        }
        try {
            // Float.parseFloat trims surrounding whitespace, so " 1200 " parses, but "1,200"
            // throws and falls back to DEFAULT_PRICE.
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return DEFAULT_PRICE;
        }
    }

    @NonNull
    private static String formatPrice(final float price) {
        // The default locale decides symbol placement and grouping; only the currency is fixed.
        final java.util.Currency currency = java.util.Currency.getInstance(CURRENCY_CODE);
        if (currency == null) {
            return String.valueOf(price);
        }
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        // Allows up to five fraction digits, so a fractional price is not rounded to the
        // currency's usual digits.
        numberFormat.setMaximumFractionDigits(5);
        numberFormat.setCurrency(currency);
        return numberFormat.format(price);
    }

    private static long toMicros(final float price) {
        // The cast truncates toward zero after a float multiply, so 1000.0 gives exactly
        // 1,000,000,000, but fractional prices carry float rounding.
        return (long) (price * MICROS_PER_UNIT);
    }
}
