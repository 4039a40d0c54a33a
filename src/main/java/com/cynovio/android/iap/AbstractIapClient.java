/*
 * Base in-app purchase client that passes product, reservation, verification, status-change and
 * history requests to a MobillClient. It turns the returned Mobill objects into Iap objects
 * through factories, and rethrows a MobillException from any of those calls as an IapException.
 * Each worker-thread method first calls Validate.runningNotOnUiThread. The product queries share
 * the products list as a cache, and they lock on that same list. queryProducts replaces the cache
 * with each successful result, and the cached queries answer from the cache, fetching only when it
 * is empty.
 */
package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.function.Predicate;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillProductDetails;
import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.iap.mobill.MobillReservation;
import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

/**
 * 인앱결제 API를 수행하기 위한 기능을 제공하는 추상 클래스이다.
 */
public abstract class AbstractIapClient implements IapClient {
    @NonNull
    private final Context context;
    @NonNull
    private final MobillClient mobillClient;
    /**
     * Last successful queryProducts result and the lock for it. It does not record the params it
     * was fetched with, so a cached query with other params gets whatever was stored last.
     */
    @NonNull
    private final List<IapProduct> products = new ArrayList<>();

    /**
     * Instantiates a new Iap client.
     *
     * @param context      the context
     * @param mobillClient the mobill client
     */
    protected AbstractIapClient(@NonNull Context context, @NonNull MobillClient mobillClient) {
        // Keeps the application context, so the client does not hold on to a shorter-lived context
        // such as an Activity.
        this.context = context.getApplicationContext();
        this.mobillClient = mobillClient;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    @WorkerThread
    public List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params) throws IapException {
        Validate.runningNotOnUiThread();

        List<IapProduct> result = new ArrayList<>();
        // The lock is held across the remote call, so concurrent product queries on one client run
        // one at a time, and cached readers wait for a fetch in progress.
        synchronized (products) {
            try {
                List<MobillProductDetails> productDetailList = mobillClient.queryProductDetails(params);
                for (MobillProductDetails productDetail : productDetailList) {
                    // Every product is converted before the cache is touched, so a MobillException
                    // leaves the previous cache contents in place.
                    result.add(IapProductFactory.newProduct(productDetail));
                }

                // An empty result empties the cache, so the next cached query fetches again.
                products.clear();
                products.addAll(result);
            } catch (MobillException e) {
                throw IapExceptions.newException(e);
            }
        }

        // Returns its own list, separate from the cache, so a caller changing it leaves the cache
        // alone.
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    @WorkerThread
    public List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params, @NonNull Predicate<IapProduct> predicate) throws IapException {
        Validate.runningNotOnUiThread();

        List<IapProduct> result = new ArrayList<>();
        // The filter runs after the full query, so the cache still receives the unfiltered list;
        // matching products keep their order.
        for (IapProduct product : queryProducts(params)) {
            if (predicate.test(product)) {
                result.add(product);
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    @WorkerThread
    public List<IapProduct> queryCachedProducts(@NonNull QueryProductDetailsParams params) throws IapException {
        Validate.runningNotOnUiThread();

        synchronized (products) {
            // Calling queryProducts here takes the same lock again, which Java allows because
            // monitors are reentrant. A cache hit returns a copy.
            return products.isEmpty() ? queryProducts(params) : new ArrayList<>(products);
        }
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    @WorkerThread
    public List<IapProduct> queryCachedProducts(@NonNull QueryProductDetailsParams params, @NonNull Predicate<IapProduct> predicate) throws IapException {
        Validate.runningNotOnUiThread();

        List<IapProduct> result = new ArrayList<>();
        for (IapProduct product : queryCachedProducts(params)) {
            if (predicate.test(product)) {
                result.add(product);
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    @WorkerThread
    public IapProduct queryCachedProduct(@NonNull QueryProductDetailsParams params, @NonNull final String productId) throws IapException {
        Validate.runningNotOnUiThread();

        // Example: with products a and b cached, asking for b returns b. Asking for c throws
        // newProductNotRegistered for c. If several products share an id, the first in cache order
        // is returned.
        List<IapProduct> products = queryCachedProducts(params, new Predicate<IapProduct>() {
            @Override
            public boolean test(IapProduct product) {
                return productId.equals(product.getProductId());
            }
        });
        if (products.isEmpty()) {
            throw IapExceptions.newProductNotRegistered(productId);
        }

        return products.get(0);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    @WorkerThread
    public IapReservation reservePurchase(@NonNull ReservationParams params) throws IapException {
        Validate.runningNotOnUiThread();

        MobillReservation reservation;
        try {
            reservation = mobillClient.reservePurchase(params);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }

        String productId = reservation.getProductId();
        String paymentSequence = reservation.getPaymentSequence();
        String accessToken = reservation.getAccessToken();

        // The checks run in this order, so the first empty value among product id, payment
        // sequence and access token decides which shared exception instance is thrown.
        if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.NULL_PRODUCT_ID;
        }
        if (TextUtil.isEmpty(paymentSequence)) {
            throw IapExceptions.NULL_PAYMENT_SEQUENCE;
        }
        if (TextUtil.isEmpty(accessToken)) {
            throw IapExceptions.NULL_ACCESS_TOKEN;
        }

        // Product type and user id come from the request params, and the other fields come from
        // the reservation the server returned.
        return IapReservation.newBuilder()
                .setProductType(params.getProductType())
                .setProductId(productId)
                .setPaymentSequence(paymentSequence)
                .setAccessToken(accessToken)
                .setUserId(params.getUserId())
                .setExtras(reservation.getExtras())
                .build();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    @WorkerThread
    public IapPurchase verifyPurchase(@NonNull ReservedVerificationParams params) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // A reserved verification and an unreserved one go to different MobillClient calls but
            // use the same purchase factory.
            return IapPurchaseFactory.newPurchase(mobillClient.verifyReservedPurchase(params));
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    @WorkerThread
    public IapPurchase verifyPurchase(@NonNull UnreservedVerificationParams params) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            return IapPurchaseFactory.newPurchase(mobillClient.verifyUnreservedPurchase(params));
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @WorkerThread
    @Override
    public void changePurchaseStatus(@NonNull ChangeStatusParams params) throws IapException {
        Validate.runningNotOnUiThread();

        try {
            // Returns nothing; reaching the end without an exception means the change call did not
            // fail.
            mobillClient.changePurchaseStatus(params);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    @WorkerThread
    public List<IapPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params) throws IapException {
        Validate.runningNotOnUiThread();

        List<IapPurchase> result = new ArrayList<>();
        try {
            // The list is returned only after every purchase is converted; a MobillException drops
            // the partial result.
            List<MobillPurchase> purchases = mobillClient.queryConsumablePurchases(params);
            for (MobillPurchase purchase : purchases) {
                result.add(IapPurchaseFactory.newPurchase(purchase));
            }
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    @WorkerThread
    public List<IapPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params) throws IapException {
        Validate.runningNotOnUiThread();

        List<IapPurchase> result = new ArrayList<>();
        try {
            // Same conversion as the consumable query, but the purchases come from the
            // activated-purchases call.
            List<MobillPurchase> purchases = mobillClient.queryActivatedPurchases(params);
            for (MobillPurchase purchase : purchases) {
                result.add(IapPurchaseFactory.newPurchase(purchase));
            }
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    @WorkerThread
    public List<IapSubscriptionStatus> querySubscriptionsStatus(@NonNull QuerySubscriptionsStatusParams params) throws IapException {
        Validate.runningNotOnUiThread();

        List<IapSubscriptionStatus> result = new ArrayList<>();
        try {
            // Each status is converted by its own factory and keeps the server's order.
            List<MobillSubscriptionStatus> statusList = mobillClient.querySubscriptionsStatus(params);
            for (MobillSubscriptionStatus status : statusList) {
                result.add(IapSubscriptionStatusFactory.newSubscriptionStatus(status));
            }
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }

        return result;
    }

    /**
     * 앱 컨텍스트를 반환한다.
     *
     * @return the context
     */
    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    /**
     * 앱키를 반환한다.
     *
     * @return the app key
     */
    @NonNull
    @Override
    public String getAppKey() {
        // Each identity getter asks the MobillClient on every call instead of keeping its own
        // copy.
        return mobillClient.getAppKey();
    }

    /**
     * 스토어 코드를 반환한다.
     *
     * @return the store code
     */
    @NonNull
    @Override
    public String getStoreCode() {
        return mobillClient.getStoreCode();
    }

    /**
     * 패키지명을 반환한다.
     *
     * @return the package name
     */
    @NonNull
    @Override
    public String getPackageName() {
        return mobillClient.getPackageName();
    }

    /**
     * 서비스 존을 반환한다.
     *
     * @return the service zone
     */
    @NonNull
    @Override
    public ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }

    /**
     * 국가 코드를 반환한다.
     *
     * @return the country code
     */
    @NonNull
    @Override
    public String getCountryCode() {
        // Worked out from the application context on every call, not cached.
        return IapHelper.getCountryCode(context);
    }
}
