package com.cynovio.android.iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.cynovio.android.LocalBroadcastManager;
import com.cynovio.android.CynoVioSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a class for the In-app purchase service.
 * <p>
 * This class defines methods for supporting In-app purchase service of various App markets such as Google Play, OneStore, Galaxy. By using this class, you don't need to directly implement each App market's In-app purchase services.
 * <p>
 * The initialization method of this class gets a configuration object with the following as information needed for the initial configuration:
 *
 * <ol>
 * <li>App Key created in the console.</li>
 * <li>Application instance (Context).</li>
 * <li>The store code for recognizing the App market providing In-app purchase of the target app.</li>
 * <li>The service zone.</li>
 * </ol>
 *
 */
public class CynoVioIap {
    private static final String TAG = "CynoVioIap";

    /**
     * Set by initialize and not cleared by disposeService; it stays true even if the asynchronous
     * setup later fails.
     */
    private static boolean initialized;

    /**
     * service and context are guarded by the CynoVioIap class lock, which the static synchronized
     * methods and the user ID receiver share.
     */
    @Nullable
    private static IapService service;
    @Nullable
    private static Context context;

    @NonNull
    private static final List<IapService.PurchasesUpdatedListener> purchasesUpdatedListeners = new ArrayList<>();
    @NonNull
    private static final IapService.PurchasesUpdatedListener purchasesUpdatedListener = new IapService.PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull List<IapPurchaseResult> results) {
            // Listeners run while the list lock is held, so registering or unregistering from
            // another thread waits until delivery ends.
            synchronized (purchasesUpdatedListeners) {
                for (IapService.PurchasesUpdatedListener listener : purchasesUpdatedListeners) {
                    listener.onPurchasesUpdated(results);
                }
            }
        }
    };

    @NonNull
    private static final BroadcastReceiver userIdChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            IapLog.i(TAG, "User id changed.");

            // Same lock as initialize, so a user ID broadcast cannot touch a service while it is
            // being replaced.
            synchronized (CynoVioIap.class) {
                if (service != null) {
                    service.setUserId(CynoVioSdk.getUserId());
                }
            }
        }
    };

    /**
     * Initialize and begin the In-app purchase service.
     * If there is a service in operation at this time, that service is discarded and a new service is activated.
     * <p>
     * 인앱 결제 서비스를 초기화하고 시작합니다.
     * 이미 서비스가 동작 중인 상태라면 해당 서비스를 폐기하고 새로운 서비스를 활성화합니다.
     *
     * @param configuration Configuration used to initialize In-app billing services.
     *                      - 인앱 결제 서비스를 초기화하는데 사용되는 환경설정.
     */
    @UiThread
    public static synchronized void initialize(@NonNull CynoVioIapConfiguration configuration) {
        IapLog.i(TAG, "Initialize the Acme In-app purchase service.");
        IapLog.d(TAG, configuration.toString());

        // The old service is disposed before context is overwritten, so its receiver is
        // unregistered through the same context it was registered with.
        if (service != null) {
            IapLog.w(TAG, "Service is already valid.");
            disposeService();
        }

        context = configuration.getContext();
        // An unsupported store code throws IllegalArgumentException out of initialize at this
        // point.
        service = IapServices.newService(IapConfiguration.newBuilder(configuration.getContext())
                .setAppKey(configuration.getAppKey())
                .setStoreCode(configuration.getStoreCode())
                .setServiceZone(configuration.getServiceZone())
                .setPurchasesUpdatedListener(purchasesUpdatedListener)
                .build());
        // Sets the current user before setup starts; the receiver and getService keep it current
        // afterwards.
        service.setUserId(CynoVioSdk.getUserId());

        IntentFilter userIdChangedFilter = new IntentFilter("com.cynovio.core.USER_ID_CHANGED");
        // A live service is disposed first, which unregisters this receiver, so the same receiver
        // object is not registered twice.
        LocalBroadcastManager.getInstance(context).registerReceiver(userIdChangedReceiver, userIdChangedFilter);

        // Setup reports through a listener and may finish after initialize returns; its result is
        // only logged.
        service.startSetup(new IapService.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.d(TAG, "In-app purchase service setup process successful.");
                } else {
                    IapLog.e(TAG, "Failed to setup in-app purchase service: " + result.toJsonPrettyString());
                }
            }
        });

        // Set even though setup may still fail.
        initialized = true;
    }

    /**
     * Returns whether services are activated.
     * <p>
     * 서비스가 활성화 되어있는지 여부를 반환합니다.
     *
     * @return Whether services are activated.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Notify services that services are no longer needed.
     * <p>
     * 서비스가 더 이상 필요하지 않음을 서비스에 알립니다.
     */
    @UiThread
    private static synchronized void disposeService() {
        // Called only from initialize, while the class lock is held.
        IapLog.i(TAG, "Dispose the In-app purchase service.");

        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(userIdChangedReceiver);
        }

        if (service != null) {
            service.dispose();
            service = null;
        }
    }

    /**
     * Registers the listener of the results when payment has been made.
     * <p>
     * 결제가 이루어졌을 때 결과를 담은 결과 수신 리스너를 등록합니다.
     *
     * @param listener Listener to be set.
     *                 - 설정할 리스너.
     */
    public static void registerPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener listener) {
        // Duplicates are allowed; a listener added twice gets each update twice.
        synchronized (purchasesUpdatedListeners) {
            purchasesUpdatedListeners.add(listener);
        }
    }

    /**
     * Disassociates the listener for receiving results from results sender.
     * <p>
     * 결과 발송자로부터 결과를 수신하는 리스너를 제거합니다.
     *
     * @param listener Listener to be deleted.
     *                 - 삭제할 리스너.
     */
    public static void unregisterPurchasesUpdatedListener(@NonNull IapService.PurchasesUpdatedListener listener) {
        synchronized (purchasesUpdatedListeners) {
            // Removes one occurrence only.
            purchasesUpdatedListeners.remove(listener);
        }
    }

    /**
     * Query the purchasable products in order to list them to users or application.
     * <p>
     * The acquired product information is converted in a useful form by {@linkplain com.cynovio.android.iap.IapProductDetails IapProductDetails(Purchasable product information)}.
     * <p>
     * 제품 목록을 구성하기 위하여 구매 가능한 제품을 쿼리합니다.
     * 제품 정보는 {@linkplain com.cynovio.android.iap.IapProductDetails IapProductDetails(구매 가능한 제품 정보)} 형태로 제공됩니다.
     *
     * @param activity Activity associated with In-app purchase service - 인앱 결제와 관련된 액티비티.
     * @param listener Listener to receive the results of query products. - 쿼리 결과를 받을 리스너.
     */
    public static synchronized void queryProductDetails(@NonNull Activity activity, @NonNull IapService.ProductDetailsResponseListener listener) {
        getService().queryProductDetails(activity, listener);
    }

    /**
     * Starts a payment flow to purchase a product.
     * <p>
     * 상품 결제를 위해 결제 흐름을 시작합니다.
     *
     * @param activity Activity associated with In-app purchase service.
     *                 - 인앱 결제와 관련된 액티비티.
     * @param params   Purchase flow parameters.
     *                 - 결제를 위한 파라미터들.
     */
    public static synchronized void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params) {
        getService().launchPurchaseFlow(activity, params);
    }

    /**
     * Query for all consumable in-app product purchases correctly completed by this user.
     * This is an asynchronous call, and returns the result via {@linkplain IapService.PurchasesResponseListener listener}.
     * <p>
     * 사용자가 이전에 상품 구매를 한 적이 있는지 구매 내역을 쿼리합니다.
     * 비동기로 호출되며 결과는 {@linkplain IapService.PurchasesResponseListener listener} 에 의해 반환됩니다.
     *
     * @param activity - Activity associated with In-app purchase service.
     *                 - 인앱 결제와 관련된 액티비티.
     * @param listener Listener to receive the results of the query.
     *                 - 쿼리 결과를 받을 리스너.
     */
    public static synchronized void queryConsumablePurchases(@NonNull Activity activity, @NonNull IapService.PurchasesResponseListener listener) {
        getService().queryConsumablePurchases(activity, listener);
    }

    /**
     * Query for all activated in-app product purchases of this user.
     * This is an asynchronous call, and returns the result via {@linkplain IapService.PurchasesResponseListener listener}.
     *
     * @param activity - Activity associated with In-app purchase service.
     *                 - 인앱 결제와 관련된 액티비티.
     * @param listener Listener to receive the results of the query.
     *                 - 쿼리 결과를 받을 리스너.
     */
    public static synchronized void queryActivatedPurchases(@NonNull Activity activity, @NonNull IapService.PurchasesResponseListener listener) {
        getService().queryActivatedPurchases(activity, listener);
    }

    /**
     * Query the status of in-app subscription purchases of this user.
     * This is an asynchronous call, and returns the result via {@linkplain IapService.SubscriptionsStatusResponseListener listener}.
     *
     * @param activity - Activity associated with In-app purchase service.
     *                 - 인앱 결제와 관련된 액티비티.
     * @param listener Listener to receive the results of the query.
     *                 - 쿼리 결과를 받을 리스너.
     */
    public static synchronized void querySubscriptionsStatus(@NonNull Activity activity, @NonNull IapService.SubscriptionsStatusResponseListener listener) {
        // Defaults to not querying all subscriptions.
        querySubscriptionsStatus(activity, false, listener);
    }

    /**
     * Query the status of in-app subscription purchases of this user.
     * This is an asynchronous call, and returns the result via {@linkplain IapService.SubscriptionsStatusResponseListener listener}.
     *
     * @param activity - Activity associated with In-app purchase service.
     *                 - 인앱 결제와 관련된 액티비티.
     * @param all      Whether to query all subscriptions.
     *                 - 모든 구독을 쿼리할지 여부.
     * @param listener Listener to receive the results of the query. - 쿼리 결과를 받을 리스너.
     */
    public static synchronized void querySubscriptionsStatus(@NonNull Activity activity, boolean all, @NonNull IapService.SubscriptionsStatusResponseListener listener) {
        getService().querySubscriptionsStatus(activity, all, listener);
    }

    /**
     * Every public query goes through here, so each one first pushes the latest user ID to the
     * service.
     */
    @NonNull
    static synchronized IapService getService() {
        // Calls made before initialize fail here.
        if (service == null) {
            throw new IllegalStateException("The service is not valid. You must activate the service by calling CynoVioIap.startSetup().");
        }

        // Set recent user id.
        service.setUserId(CynoVioSdk.getUserId());
        return service;
    }
}
