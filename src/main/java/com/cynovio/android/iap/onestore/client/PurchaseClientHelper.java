package com.cynovio.android.iap.onestore.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.LocalBroadcastManager;
import com.cynovio.android.iap.onestore.client.api.NeedUpdateException;
import com.cynovio.android.iap.onestore.client.api.OneStoreException;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.iap.onestore.client.api.PurchaseClient;
import com.cynovio.android.iap.onestore.client.api.SecurityException;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper to {@link PurchaseClient}.
 */
public class PurchaseClientHelper {
    /**
     * Not used: logDebug's body is empty, so nothing is logged.
     */
    private static final String TAG = "PurchaseClientHelper";
    /**
     * Passed to every PurchaseClient call, including login and purchase intents, so all requests
     * use the same API level.
     */
    private static final int API_VERSION = 5;

    private final Context context;
    private final PurchaseListener purchaseListener;
    /**
     * Created lazily by getExecutorService and dropped in dispose. Tasks queued after that run on
     * a new single-thread executor.
     */
    private ExecutorService executorService;
    @Nullable
    private PurchaseClient billingClient;
    /**
     * Set true only in onConnected. Login broadcasts, disconnects, update requests and dispose
     * reset it, so the next worker call reconnects.
     */
    private boolean billingSupported;
    @Nullable
    private LoginListener loginListener;

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A login result may change the account, so the connection is dropped and the next
            // call through waitForConnection reconnects.
            billingSupported = false;

            if (billingClient != null) {
                billingClient.disconnect();
            }

            if (loginListener == null) {
                return;
            }

            // A missing response code is reported as RESULT_ERROR.
            int responseCode = intent.getIntExtra("response_code_key", OneStoreResult.RESULT_ERROR.getCode());
            loginListener.onResult(OneStoreResult.fromCode(responseCode));
            // Cleared so a later broadcast does not call the same listener twice.
            loginListener = null;
        }
    };

    private final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int responseCode = intent.getIntExtra("response_code_key", OneStoreResult.RESULT_ERROR.getCode());
            String purchaseData = intent.getStringExtra("response_purchase_data_key");
            String dataSignature = intent.getStringExtra("response_purchase_signature_key");

            // The purchase is null if either extra is missing or the data fails to parse. The
            // listener still gets the result code.
            OneStorePurchase purchase = ResponseHelper.parsePurchase(purchaseData, dataSignature);
            purchaseListener.onResult(OneStoreResult.fromCode(responseCode), purchase);
        }
    };

    /**
     * Instantiates Helper Class.
     *
     * @param context Context
     */
    public PurchaseClientHelper(@NonNull Context context, @NonNull PurchaseClientHelper.PurchaseListener purchaseListener) {
        this.context = context;
        this.purchaseListener = purchaseListener;
    }

    @UiThread
    private void connectClient(@NonNull final ConnectionCallback callback) {
        // PurchaseClient.connect is always started from the UI thread. waitForConnection posts
        // here for that reason.
        Validate.runningOnUiThread();
        // The client is null before startSetup and after dispose.
        if (billingClient == null) {
            callback.onResult(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
            return;
        }

        billingClient.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                billingSupported = true;
                callback.onResult(OneStoreResult.RESULT_OK);
            }

            @Override
            public void onDisconnected() {
                billingSupported = false;
            }

            @Override
            public void onNeedUpdate() {
                billingSupported = false;
                callback.onResult(OneStoreResult.RESULT_NEED_UPDATE);
            }
        });
    }

    @WorkerThread
    private void waitForConnection() throws OneStoreException {
        Validate.runningNotOnUiThread();

        if (billingSupported) {
            return;
        }

        // An array so the anonymous callback can write the result. Reads and writes happen under
        // lock.
        final OneStoreResult[] results = {null};
        final Object lock = new Object();

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectClient(new ConnectionCallback() {
                    @Override
                    public void onResult(@NonNull OneStoreResult result) {
                        synchronized (lock) {
                            results[0] = result;
                            lock.notify();
                        }
                    }
                });
            }
        });

        // If the callback runs before this wait starts, its notify is missed and the full timeout
        // is waited out; results[0] is already set, so the null check below still sees it.
        synchronized (lock) {
            try {
                final long timeoutMillis = 3000;
                lock.wait(timeoutMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        OneStoreResult result = results[0];
        // A timeout, or an interrupt with no result, is reported as RESULT_ERROR.
        if (result == null) {
            result = OneStoreResult.RESULT_ERROR;
        }

        if (result.isFailure()) {
            throw new OneStoreException(result);
        }
    }

    /**
     * Checks if in-app billing is supported.
     *
     * @param listener Callback that will be called on completion.
     */
    public void checkBillingSupportedAsync(@NonNull final BillingSupportedListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                OneStoreResult result = OneStoreResult.RESULT_OK;
                try {
                    checkBillingSupported();
                } catch (OneStoreException e) {
                    result = e.getResult();
                }

                listener.onResult(result);
            }
        };

        ExecutorService executorService = getExecutorService();
        executorService.execute(task);
    }

    /**
     * Checks if in-app billing is supported.
     *
     * @throws OneStoreException Exception thrown on failure.
     */
    @WorkerThread
    public void checkBillingSupported() throws OneStoreException {
        logDebug("Check billing supported.");
        Validate.runningNotOnUiThread();

        // The null check runs before waitForConnection, because connectClient would also report a
        // disconnected client, but only after the 3-second round trip.
        if (billingClient == null) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
        }

        try {
            waitForConnection();

            int responseCode = billingClient.checkBillingSupported(API_VERSION);
            OneStoreResult result = OneStoreResult.fromCode(responseCode);
            if (result.isFailure()) {
                throw new OneStoreException(result);
            }
        } catch (RemoteException e) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
        }
    }

    /**
     * Starts asynchronous setup (service connection). After the procedure is completed, runs the callback function.
     *
     * @param listener Callback that will be called on completion.
     */
    @UiThread
    public void startSetup(@NonNull final SetupListener listener) {
        logDebug("Starting setup.");
        Validate.runningOnUiThread();

        // If already set up, dispose.
        if (billingClient != null) {
            // This also shuts down the executor, which interrupts any running task from the old
            // client.
            dispose();
        }

        // Create disposable instances.
        logDebug("Creating purchase client.");
        billingClient = new PurchaseClient(context);

        // Sign-in result receiver.
        IntentFilter loginFilter = new IntentFilter("proxy_one_store_login_activity_response_intent_action");
        // Both receivers stay registered until dispose, which unregisters them. Broadcasts come
        // from the proxy activities through the local broadcast manager.
        LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, loginFilter);

        // Purchase result receiver.
        IntentFilter purchaseFilter = new IntentFilter("proxy_one_store_purchase_activity_response_intent_action");
        LocalBroadcastManager.getInstance(context).registerReceiver(purchaseReceiver, purchaseFilter);

        final BillingSupportedListener billingListener = new BillingSupportedListener() {
            @Override
            public void onResult(@NonNull OneStoreResult result) {
                listener.onResult(result);
            }
        };

        // Setup reports success only after the connection and the billing-supported check both
        // pass. The check runs off the UI thread because it blocks.
        connectClient(new ConnectionCallback() {
            @Override
            public void onResult(@NonNull OneStoreResult result) {
                if (result.isFailure()) {
                    listener.onResult(result);
                    return;
                }

                checkBillingSupportedAsync(billingListener);
            }
        });
    }

    /**
     * Shuts down the instance. After that, the instance becomes non-functional.
     */
    @UiThread
    public void dispose() {
        logDebug("Disposing the purchase client.");
        Validate.runningOnUiThread();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(purchaseReceiver);

        if (executorService != null) {
            // shutdownNow interrupts a task waiting in waitForConnection, which then ends with
            // RESULT_ERROR.
            executorService.shutdownNow();
            executorService = null;
        }

        billingSupported = false;

        if (billingClient != null) {
            billingClient.disconnect();
        }
        billingClient = null;
    }

    /**
     * Starts the Log In flow using a proxy activity.
     *
     * @param activity      Activity calling the method.
     * @param loginListener listener used to notify the completion of operations, or errors that occur.
     */
    public void launchLoginFlow(@NonNull final Activity activity, @NonNull final LoginListener loginListener) {
        logDebug("Launch login flow.");

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    loginListener.onResult(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
                    return;
                }

                try {
                    waitForConnection();

                    Intent loginIntent = billingClient.getLoginIntent(API_VERSION);

                    Intent intent = new Intent(activity, ProxyLoginActivity.class);
                    intent.putExtra(ResponseHelper.LOGIN_INTENT_EXTRA, loginIntent);
                    activity.startActivity(intent);
                } catch (RemoteException e) {
                    loginListener.onResult(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
                } catch (OneStoreException e) {
                    loginListener.onResult(e.getResult());
                }

                // This runs even after an error was already reported, so a later login broadcast
                // would call the same listener again.
                PurchaseClientHelper.this.loginListener = loginListener;
            }
        };

        ExecutorService executorService = getExecutorService();
        executorService.execute(task);
    }

    /**
     * Starts the purchase flow using a proxy activity.
     *
     * @param activity       Activity calling the method.
     * @param purchaseParams The Specifications of the in-app product being purchased.
     */
    public void launchPurchaseFlow(@NonNull final Activity activity, @NonNull final PurchaseFlowParams purchaseParams) {
        logDebug("Launch purchase flow.");

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    purchaseListener.onResult(OneStoreResult.RESULT_SERVICE_DISCONNECTED, null);
                    return;
                }

                try {
                    waitForConnection();

                    // A null developer payload is sent as an empty string. The last two arguments
                    // are fixed as an empty string and false.
                    Intent purchaseIntent = billingClient.getPurchaseIntent(API_VERSION, purchaseParams.getProductId(),
                            purchaseParams.getProductName(), purchaseParams.getProductType(),
                            purchaseParams.getDeveloperPayload() != null ? purchaseParams.getDeveloperPayload() : "",
                            "", false);

                    Intent intent = new Intent(activity, ProxyPurchaseActivity.class);
                    intent.putExtra(ResponseHelper.PURCHASE_INTENT_EXTRA, purchaseIntent);
                    activity.startActivity(intent);
                } catch (RemoteException e) {
                    purchaseListener.onResult(OneStoreResult.RESULT_SERVICE_UNAVAILABLE, null);
                } catch (OneStoreException e) {
                    purchaseListener.onResult(e.getResult(), null);
                }
            }
        };

        ExecutorService executorService = getExecutorService();
        executorService.execute(task);
    }

    /**
     * Query all in-app purchases asynchronously.
     *
     * @param productType Specify the inApp.
     * @param listener    Register a listener to receive a response to purchase data request.
     */
    public void queryPurchasesAsync(@NonNull final String productType, @NonNull final PurchasesListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                OneStoreResult result = OneStoreResult.RESULT_OK;
                List<OneStorePurchase> purchases = null;
                try {
                    purchases = queryPurchases(productType);
                } catch (OneStoreException e) {
                    result = e.getResult();
                }
                listener.onResult(result, purchases);
            }
        };

        ExecutorService executorService = getExecutorService();
        executorService.execute(task);
    }

    /**
     * Query all in-app purchases. This method will synchronously return all in-app purchases made by the current
     * account.
     *
     * @param productType Specify the inApp.
     * @throws OneStoreException Exception thrown on failure.
     */
    @NonNull
    @WorkerThread
    public List<OneStorePurchase> queryPurchases(@NonNull String productType) throws OneStoreException {
        logDebug("Query purchases.");
        Validate.runningNotOnUiThread();

        if (billingClient == null) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
        }

        try {
            waitForConnection();

            return billingClient.getPurchases(API_VERSION, productType);
        } catch (RemoteException e) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
        } catch (NeedUpdateException e) {
            throw new OneStoreException(OneStoreResult.RESULT_NEED_UPDATE);
        } catch (SecurityException e) {
            throw new OneStoreException(OneStoreResult.RESULT_SECURITY_ERROR);
        }
    }

    /**
     * Query the details of the products in the app asynchronously based on the product query provided.
     *
     * @param productQuery           Product query.
     * @param productDetailsListener Callback that will be called on completion.
     */
    public void queryProductDetailsAsync(@NonNull final ProductQuery productQuery,
                                         @NonNull final ProductDetailsListener productDetailsListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                OneStoreResult result = OneStoreResult.RESULT_OK;
                List<ProductDetail> productDetailsList = null;
                try {
                    productDetailsList = queryProductDetails(productQuery);
                } catch (OneStoreException e) {
                    result = e.getResult();
                }

                productDetailsListener.onResult(result, productDetailsList);
            }
        };

        ExecutorService executorService = getExecutorService();
        executorService.execute(task);
    }

    /**
     * Query the details of the products in the app based on the product query provided.
     *
     * @param productQuery Product query.
     * @throws OneStoreException Exception thrown on failure.
     */
    @NonNull
    @WorkerThread
    public List<ProductDetail> queryProductDetails(@NonNull ProductQuery productQuery)
            throws OneStoreException {
        logDebug("Query product details.");
        Validate.runningNotOnUiThread();

        if (billingClient == null) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
        }

        try {
            waitForConnection();

            // Copied into an ArrayList because getProductDetails takes that type.
            ArrayList<String> productIds = new ArrayList<>(productQuery.getProductIds());
            return billingClient.getProductDetails(API_VERSION, productIds, productQuery.getProductType());
        } catch (RemoteException e) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
        } catch (NeedUpdateException e) {
            throw new OneStoreException(OneStoreResult.RESULT_NEED_UPDATE);
        } catch (SecurityException e) {
            throw new OneStoreException(OneStoreResult.RESULT_SECURITY_ERROR);
        }
    }

    /**
     * Consumes an item. Once an item is consumed, the item disappears from the list of in-app purchases and the
     * consumer can purchase the product again. Consumes purchases asynchronously.
     *
     * @param purchase Purchase record information of the product that has been completed to be consumed.
     * @param listener Callback to be executed on completion.
     */
    public void consumeAsync(@NonNull final OneStorePurchase purchase, @NonNull final ConsumeListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                OneStoreResult result = OneStoreResult.RESULT_OK;
                try {
                    consume(purchase);
                } catch (OneStoreException e) {
                    result = e.getResult();
                }

                listener.onResult(result);
            }
        };

        ExecutorService executorService = getExecutorService();
        executorService.execute(task);
    }

    /**
     * Consumes an item. Once an item is consumed, the item disappears from the list of in-app purchases and the
     * consumer can purchase the product again.
     *
     * @param purchase Purchase record information of the product that has been purchased.
     * @throws OneStoreException Exception thrown on failure.
     */
    @WorkerThread
    public void consume(@NonNull OneStorePurchase purchase) throws OneStoreException {
        logDebug("Consume purchase.");
        Validate.runningNotOnUiThread();

        if (billingClient == null) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
        }

        try {
            waitForConnection();

            int responseCode = billingClient.consumePurchase(API_VERSION, purchase);
            OneStoreResult result = OneStoreResult.fromCode(responseCode);
            if (result.isFailure()) {
                throw new OneStoreException(result);
            }
        } catch (RemoteException e) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_UNAVAILABLE);
        }
    }

    @NonNull
    private synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;
    }

    /**
     * Intentionally empty: all debug messages are discarded.
     */
    private static void logDebug(String message) {
    }

    public interface SetupListener {
        void onResult(@NonNull OneStoreResult result);
    }

    public interface LoginListener {
        void onResult(@NonNull OneStoreResult result);
    }

    public interface BillingSupportedListener {
        void onResult(@NonNull OneStoreResult result);
    }

    public interface PurchaseListener {
        void onResult(@NonNull OneStoreResult result, @Nullable OneStorePurchase purchase);
    }

    public interface PurchasesListener {
        void onResult(@NonNull OneStoreResult result, @Nullable List<OneStorePurchase> purchases);
    }

    public interface ConsumeListener {
        void onResult(@NonNull OneStoreResult result);
    }

    public interface ProductDetailsListener {
        void onResult(@NonNull OneStoreResult result, @Nullable List<ProductDetail> productDetails);
    }

    /**
     * Reports connection results to connectClient callers. It is called on whatever thread
     * PurchaseClient uses for its listener.
     */
    private interface ConnectionCallback {
        void onResult(@NonNull OneStoreResult result);
    }
}
