// Stands in for the OneStore IAP client library (it binds the OneStore service app, absent here); talks to the OneStoreApp stand-in.
package com.cynovio.android.iap.onestore.client.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The client of the store's billing service ({@link OneStoreApp}). {@link #connect} answers later on the
 * main looper, never inside the call; every other call needs a connection and answers at once.
 */
public class PurchaseClient {
    /**
     * The state of the connection to the store's service.
     */
    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onNeedUpdate();
    }

    @NonNull
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    public PurchaseClient(@NonNull Context context) {
        this.context = context;
    }

    public void connect(@NonNull final ServiceConnectionListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (PurchaseClient.this) {
                    connected = true;
                }
                listener.onConnected();
            }
        });
    }

    public synchronized void disconnect() {
        connected = false;
    }

    /**
     * RESULT_OK, or RESULT_NEED_LOGIN while the user is not logged in to the store.
     */
    public int checkBillingSupported(int apiVersion) throws RemoteException {
        checkConnected();
        OneStoreResult result = OneStoreApp.isLoggedIn() ? OneStoreResult.RESULT_OK : OneStoreResult.RESULT_NEED_LOGIN;
        return result.getCode();
    }

    /**
     * The store's login screen, to start for a result.
     */
    @NonNull
    public Intent getLoginIntent(int apiVersion) throws RemoteException {
        checkConnected();
        return new Intent(context, OneStoreApp.ScreenActivity.class).setAction(OneStoreApp.ACTION_LOGIN);
    }

    /**
     * The store's payment screen for the product, to start for a result.
     */
    @NonNull
    public Intent getPurchaseIntent(int apiVersion, @NonNull String productId, @NonNull String productName,
                                    @NonNull String productType, @NonNull String developerPayload,
                                    @NonNull String extra, boolean extraFlag) throws RemoteException {
        checkConnected();
        return new Intent(context, OneStoreApp.ScreenActivity.class)
                .setAction(OneStoreApp.ACTION_PURCHASE)
                .putExtra("packageName", context.getPackageName())
                .putExtra("productId", productId)
                .putExtra("productName", productName)
                .putExtra("productType", productType)
                .putExtra("developerPayload", developerPayload);
    }

    /**
     * The purchases of this app's products of that type that the user owns and has not consumed.
     */
    @NonNull
    public List<OneStorePurchase> getPurchases(int apiVersion, @NonNull String productType)
            throws RemoteException, NeedUpdateException, SecurityException {
        checkConnected();
        return OneStoreApp.purchases(context.getPackageName(), productType);
    }

    @NonNull
    public List<ProductDetail> getProductDetails(int apiVersion, @NonNull ArrayList<String> productIds,
                                                 @NonNull String productType)
            throws RemoteException, NeedUpdateException, SecurityException, OneStoreException {
        checkConnected();
        return new ProductDetailListResult(OneStoreApp.productDetails(productType, productIds)).getProductDetails();
    }

    public int consumePurchase(int apiVersion, @NonNull OneStorePurchase purchase) throws RemoteException {
        checkConnected();
        return OneStoreApp.consume(purchase).getCode();
    }

    private synchronized void checkConnected() throws RemoteException {
        if (!connected) {
            throw new RemoteException("The store service is not connected.");
        }
    }
}
