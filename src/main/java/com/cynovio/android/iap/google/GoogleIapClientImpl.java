/*
 * Implements the in-app payment client on top of a Google billing wrapper (BillingClientApi), with
 * a MobillClient that verifies purchases on the server. Setup, queries, acknowledge and consume
 * calls go to the wrapper; startSetup and dispose must run on the UI thread, and the other checked
 * calls must not. A purchase starts in launchPurchaseFlow, which records the reserved transaction
 * and a busy flag under a lock. The wrapper later calls onPurchasesUpdated, which pairs the
 * returned purchases with that transaction, clears the state and posts the outcome to the
 * PurchaseListener. Verification builds reserved or unreserved parameters from a purchase's
 * original JSON and signature.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.function.Predicate;
import com.cynovio.android.iap.AbstractIapClient;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.google.billing2.BillingClientApi;
import com.cynovio.android.iap.google.billing2.BillingException;
import com.cynovio.android.iap.google.billing2.BillingResults;
import com.cynovio.android.iap.google.transaction.ReservedTransaction;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-App Payment 기능을 제공하는 클라이언트의 Google 구현 클래스
 */
class GoogleIapClientImpl extends AbstractIapClient implements
        PurchasesUpdatedListener, GoogleBillingService {

    private static final String TAG = "GoogleIapClientImpl";

    /**
     * 인앱 상품 타입 목록
     */
    private static final String[] PRODUCT_TYPES = {
            "CONSUMABLE",
            "AUTO_RENEWABLE",
            "CONSUMABLE_AUTO_RENEWABLE",
    };

    /**
     * 진행상태 제어를 위한 잠금 객체
     */
    @NonNull
    private final Object lock = new Object();

    /**
     * 구매 진행 중인지 여부
     */
    private boolean purchaseInProgress = false;

    /**
     * 결제 예약이 진행 중인 거래 객체
     */
    @Nullable
    private ReservedTransaction pendingRequest = null;

    /**
     * 결제 과정을 캡슐화한 Google 결제 위젯
     */
    @NonNull
    private final BillingClientApi billingClient;

    /**
     * 구매 완료를 수신할 리스너
     */
    @NonNull
    private final PurchaseListener purchaseListener;

    /**
     * 클라이언트 구현을 생성한다.
     *
     * @param context          컨텍스트
     * @param client           모빌 검증 클라이언트
     * @param billingClient    구글 결제 처리 위젯
     * @param purchaseListener 구매 완료를 수신할 리스너
     */
    GoogleIapClientImpl(@NonNull Context context,
                        @NonNull MobillClient client,
                        @NonNull BillingClientApi billingClient,
                        @NonNull PurchaseListener purchaseListener) {
        super(context, client);
        this.billingClient = billingClient;
        // Registers this instance so the wrapper's purchase updates reach onPurchasesUpdated; that
        // method and dispose are the only places that clear the in-progress state.
        this.billingClient.setPurchasesUpdatedListener(this);
        this.purchaseListener = purchaseListener;
    }

    /**
     * 클라이언트 구현을 생성한다.
     *
     * @param context          컨텍스트
     * @param appKey           앱키
     * @param zone             서비스 구역
     * @param purchaseListener 구매 완료를 수신할 리스너
     */
    public GoogleIapClientImpl(@NonNull Context context,
                               @NonNull String appKey,
                               @NonNull ServiceZone zone,
                               @NonNull PurchaseListener purchaseListener) {
        // Builds the verification client and a default billing wrapper from the app key and zone,
        // then hands them to the constructor above.
        this(context,
                createClient(context, appKey, zone),
                new BillingClientApi.Builder(context).build(),
                purchaseListener);
    }

    /**
     * IAP 검증을 위한 클라이언트 객체를 생성한다.
     *
     * @param context 컨텍스트
     * @param appKey  앱키
     * @param zone    서비스 구역
     * @return 검증을 위한 클라이언트 객체
     */
    @NonNull
    public static MobillClient createClient(@NonNull Context context,
                                            @NonNull String appKey,
                                            @NonNull ServiceZone zone) {
        // Every client built here gets the fixed store code "GG" and the package name from the
        // context.
        MobillClient client = new MobillClient.Builder()
                .setPackageName(context.getPackageName())
                .setAppKey(appKey)
                .setServiceZone(zone)
                .setStoreCode("GG")
                .build();

        // 국가 코드 확인
        String countryCode = resolveCountryCode(context);

        // 국가 코드가 'KR', 'JP'가 아닌 경우에만 AD 설정을 한다.
        if (!"KR".equalsIgnoreCase(countryCode)
                && !"JP".equalsIgnoreCase(countryCode)) {
            // Turns on the acceleration domain for any country other than KR or JP, compared
            // case-insensitively. For example, a SIM code of "us" enables it, "kr" or "JP" leaves
            // it unchanged, and the fallback "ZZ" also enables it.
            client.setEnabledAccelerationDomain(true);
        }
        return client;
    }

    /**
     * 국가 코드를 얻는다.
     *
     * @param context 컨텍스트
     * @return 국가 코드
     */
    @NonNull
    private static String resolveCountryCode(@NonNull Context context) {
        // SIM 기반 국가 코드를 얻는다.
        String countryCode = TelephonyInfo.getSimCountryIso(context);

        // SIM 기반 국가 코드가 없으면 Locale 기반 국가 코드를 얻는다.
        if (TextUtil.isEmpty(countryCode)) {
            // Uses the locale only when the SIM reports nothing, so a SIM country code takes
            // priority over the locale.
            countryCode = LocaleUtil.getCountry();
        }

        // Locale 기반 국가 코드가 없는 경우
        if (TextUtil.isEmpty(countryCode)) {
            // Ensures a non-empty result, so the KR/JP comparison in createClient never receives
            // null or an empty code.
            countryCode = "ZZ";
        }
        return countryCode;
    }

    /**
     * {@inheritDoc}
     */
    @UiThread
    @Override
    public void startSetup(@NonNull IapClient.SetupFinishedListener listener) {
        // Enforces the UI thread before anything is handed to the wrapper.
        Validate.runningOnUiThread();

        billingClient.setup(new BillingClientApi.SetupListener() {
            @Override
            public void onSetupFinished(@NonNull BillingResult result) {
                // Converts the raw BillingResult, so the setup listener receives an IapResult with
                // a normalized code.
                listener.onSetupFinished(IapResultConverter.toIapResult(result));
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @UiThread
    @Override
    public void dispose() {
        Validate.runningOnUiThread();

        // Uses the same lock as launchPurchaseFlow and onPurchasesUpdated. An update that arrives
        // after dispose finds no pending transaction, and its purchases are wrapped without one.
        synchronized (lock) {
            purchaseInProgress = false;
            setPendingRequest(null);
        }

        // Disposes the wrapper only after the local purchase state has been reset.
        billingClient.dispose();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSupportedProductType(@NonNull String productType) {
        // Matching is case-insensitive: "consumable" is accepted, but "NON_CONSUMABLE" is not in
        // the list and yields false.
        for (String type : PRODUCT_TYPES) {
            if (type.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public String[] getSupportedProductTypes() {
        // Returns the internal array itself, not a copy.
        return PRODUCT_TYPES;
    }

    @Override
    public String getBillingVersion() {
        // Returns the wrapper's version string unchanged.
        return billingClient.getVersion();
    }

    /**
     * {@inheritDoc}
     */
    @WorkerThread
    @NonNull
    @Override
    public List<SkuDetails> querySkuDetails(@NonNull String productType,
                                            @NonNull List<String> productIds) throws IapException {
        // The wrapper query can throw InterruptedException, so this call is kept off the UI
        // thread.
        Validate.runningNotOnUiThread();

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(productIds)
                .setType(productType)
                .build();

        try {
            return billingClient.querySkuDetails(params);
        } catch (BillingException e) {
            // A billing failure becomes an IapException carrying the converted result. An
            // interruption is reported through a dedicated IapException instead of being rethrown
            // as InterruptedException.
            throw IapExceptionConverter.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @WorkerThread
    @NonNull
    @Override
    public SkuDetails getSkuDetails(@NonNull String productType, @NonNull String productId) throws IapException {
        Validate.runningNotOnUiThread();

        // 상품 정보 목록을 조회한다.
        List<SkuDetails> products = querySkuDetails(productType, Collections.singletonList(productId));

        // 조회된 결과에서 전달된 상품 ID와 일치되는 정보가 있는지 확인한다.
        for (SkuDetails product : products) {
            // Compares IDs case-insensitively, so a returned SKU "Gem_100" satisfies a request for
            // "gem_100". An empty result list falls through to the not-registered error.
            if (productId.equalsIgnoreCase(product.getSku())) {
                return product;
            }
        }

        // 일치하는 상품 정보가 없으면 오류를 반환한다.
        throw IapExceptions.newProductNotRegistered(productId);
    }

    /**
     * {@inheritDoc}
     */
    @WorkerThread
    @Override
    public void launchPurchaseFlow(@NonNull Activity activity,
                                   @NonNull SkuDetails productDetails,
                                   @NonNull ReservedTransaction transaction) {
        Validate.runningNotOnUiThread();

        // 다른 결제 요청이 진행 중인지 확인한다.
        synchronized (lock) {
            // Only one purchase may be in flight. A second call while the flag is set reports
            // PURCHASE_IN_PROGRESS with a null list and leaves the existing pending transaction
            // untouched.
            if (purchaseInProgress) {
                notifyPurchaseResult(IapResults.PURCHASE_IN_PROGRESS, null);
                return;
            }

            // 결제 요청을 대기하고 결제 진행 상태로 변경한다.
            setPendingRequest(transaction);
            // The transaction and the flag are always set and cleared together under the lock, so
            // onPurchasesUpdated sees them in step.
            purchaseInProgress = true;
        }

        // Attaches the account and profile identifiers from the reserved transaction to the flow.
        // hasMatchingProfile later reads the profile identifier back from the purchase to pair it
        // with this transaction.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(productDetails)
                .setObfuscatedAccountId(transaction.getObfuscatedAccountId())
                .setObfuscatedProfileId(transaction.getObfuscatedProfileId())
                .build();

        // Any return value is ignored; the outcome arrives through onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchasesUpdated(@NonNull final BillingResult result, @Nullable final List<Purchase> purchases) {
        // Handles the whole update under the lock, so matching and clearing the pending
        // transaction cannot interleave with launchPurchaseFlow or dispose.
        synchronized (lock) {
            // Stays null when the result is not a success or no list arrived, so the listener then
            // receives a null purchase list.
            List<GooglePurchaseInfo> purchaseInfos = null;
            if (BillingResults.isSuccess(result) && purchases != null) {
                // 결제 결과를 생성한다.
                purchaseInfos = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    GooglePurchaseInfo purchaseInfo;
                    // Re-reads the pending transaction for each purchase. After the first match
                    // clears it, later purchases in the same list are wrapped without a
                    // transaction; two purchases that both match yield one reserved and one
                    // unreserved entry.
                    ReservedTransaction pending = getPendingRequest();
                    if (isMatchingPurchase(purchase, pending)) {
                        purchaseInfo = new GooglePurchaseInfo(purchase, pending);
                        // A match ends the in-progress state. If no purchase in a successful list
                        // matches, the flag and pending transaction stay set, and later launches
                        // keep being rejected.
                        purchaseInProgress = false;
                        setPendingRequest(null);
                    } else {
                        purchaseInfo = new GooglePurchaseInfo(purchase, null);
                    }
                    purchaseInfos.add(purchaseInfo);
                }
            } else {
                // Any non-success result or a missing list ends the attempt, so a new purchase can
                // be launched.
                purchaseInProgress = false;
                setPendingRequest(null);
            }

            // 구매 과정의 성공/오류를 리스너로 리턴한다.
            notifyPurchaseResult(IapResultConverter.toIapResult(result), purchaseInfos);
        }
    }

    /**
     * 구매 내역에 결제 예약을 한 내역과 일치되는지 여부를 반환한다.
     *
     * @param purchase 구매 요청의 결과 객체
     * @param request  결제 예약 파라미터
     * @return 일치 여부
     */
    private static boolean isMatchingPurchase(@NonNull Purchase purchase, @Nullable ReservedTransaction request) {
        // With no pending transaction nothing can be paired, for example after dispose or once an
        // earlier purchase has matched.
        if (request == null) {
            return false;
        }

        List<String> skus = purchase.getProducts();
        // 확인이 안되었고, OrderId 가 존재하며, 1개의 상품 ID 만 포함되어 있는지 확인한다.
        if (purchase.isAcknowledged()
                || purchase.getOrderId().isEmpty()
                || skus.size() != 1) {
            return false;
        }

        // 결제 예약을 한 상품과 구매 상품이 일치되는지 확인한다.
        if (!skus.get(0).equals(request.getProductId())) {
            // This product ID comparison is case-sensitive, unlike the one in getSkuDetails.
            return false;
        }

        return hasMatchingProfile(purchase, request);
    }

    /**
     * 구매 내역이 결제 예약을 한 프로파일 ID를 포함하고 있는지 여부를 반환합니다.
     *
     * @param purchase 구매 요청의 결과 객체
     * @param request  결제 예약 파라미터
     * @return 일치 여부
     */
    private static boolean hasMatchingProfile(@NonNull Purchase purchase, @NonNull ReservedTransaction request) {
        // 결제 예약을 한 프로파일 ID 를 유도해 구매 내역의 프로파일이 일치되는지 확인한다.
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        // Returns false when the purchase has no account identifiers. Otherwise the purchase's
        // profile identifier is passed to the transaction's isProductType check.
        return accountIdentifiers != null
                && request.isProductType(accountIdentifiers.getObfuscatedProfileId());
    }

    /**
     * 구매 결제를 수행할 경우 임시 대기할 결제 예약 정보를 설정한다.
     *
     * @param pendingRequest 구매 결제를 위한 예약 정보
     */
    @VisibleForTesting
    void setPendingRequest(@Nullable ReservedTransaction pendingRequest) {
        // Every call from this class happens while holding lock; a direct call from a test does
        // not take it.
        this.pendingRequest = pendingRequest;
    }

    /**
     * 임시 대기한 결제 예약 정보를 반환한다.
     *
     * @return 대기 중인 결제 예약 정보
     */
    @Nullable
    @VisibleForTesting
    ReservedTransaction getPendingRequest() {
        return pendingRequest;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public IapPurchase verifyReservedPurchase(@NonNull Purchase purchase,
                                              @NonNull String productId,
                                              @NonNull String paymentSequence) throws IapException {
        // Sends the purchase's original JSON and signature with the payment sequence. The
        // inherited verifyPurchase performs the request.
        ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                .setProductId(productId)
                .setPaymentSequence(paymentSequence)
                .setPurchaseData(purchase.getOriginalJson())
                .setPurchaseSignature(purchase.getSignature())
                .build();
        return verifyPurchase(params);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public IapPurchase verifyUnreservedPurchase(@NonNull Purchase purchase,
                                                @NonNull String productId,
                                                float price,
                                                @NonNull String priceCurrencyCode,
                                                @NonNull String userId) throws IapException {
        // Unreserved verification has no payment sequence, so it carries the price, currency, user
        // ID and the inherited country code instead.
        UnreservedVerificationParams params = UnreservedVerificationParams.newBuilder()
                .setProductId(productId)
                .setPurchaseData(purchase.getOriginalJson())
                .setPurchaseSignature(purchase.getSignature())
                .setPrice(price)
                .setPriceCurrencyCode(priceCurrencyCode)
                .setUserId(userId)
                .setCountryCode(getCountryCode())
                .build();
        return verifyPurchase(params);
    }

    /**
     * {@inheritDoc}
     */
    @WorkerThread
    @NonNull
    @Override
    public List<Purchase> queryPurchases(@NonNull String productType) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Returns the wrapper's list as is, and converts exceptions the same way as
            // querySkuDetails.
            return billingClient.queryPurchases(productType);
        } catch (BillingException e) {
            throw IapExceptionConverter.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @WorkerThread
    @NonNull
    @Override
    public List<Purchase> queryPurchasesMatching(@NonNull String productType, @NonNull Predicate<Purchase> cond) throws IapException {
        Validate.runningNotOnUiThread();

        // Builds a new list in query order. If nothing passes cond, the result is empty rather
        // than null.
        List<Purchase> validPurchases = new ArrayList<>();
        for (Purchase purchase : queryPurchases(productType)) {
            if (cond.test(purchase)) {
                validPurchases.add(purchase);
            }
        }
        return validPurchases;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @WorkerThread
    public void acknowledgePurchase(@NonNull Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();

        // Acknowledging needs only the purchase token.
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        try {
            billingClient.acknowledgePurchase(params);
        } catch (BillingException e) {
            throw IapExceptionConverter.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @WorkerThread
    public void consumePurchase(@NonNull Purchase purchase) throws IapException {
        Validate.runningNotOnUiThread();

        // Consuming is also keyed by the purchase token alone, and failures convert the same way
        // as in acknowledgePurchase.
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        try {
            billingClient.consumePurchase(params);
        } catch (BillingException e) {
            throw IapExceptionConverter.toIapException(e);
        } catch (InterruptedException e) {
            throw IapExceptions.newInterruptedException(e);
        }
    }

    private void notifyPurchaseResult(@NonNull final IapResult result,
                                      @Nullable final List<GooglePurchaseInfo> purchaseInfos) {
        // Delivers through UiThreadHelper.runOnUiThread, because launchPurchaseFlow calls this
        // from a worker thread and onPurchasesUpdated calls it while holding lock.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchaseListener.onPurchaseResult(result, purchaseInfos);
            }
        });
    }
}
