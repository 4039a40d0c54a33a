/*
 * Lazily builds one process-wide factory through a holder class, and that factory wraps the shared
 * requester singleton in a single TStoreInAppPurchase. Every createInstance call then hands back
 * that same purchase object rather than a new one.
 */
package com.milevo.mobill.api.tstore;

import android.util.Log;

import com.milevo.mobill.api.core.AbstractInAppHandlerFactory;
import com.milevo.mobill.api.core.AbstractInAppPurchase;

/**
 * Class to create InAppPurchase instance.
 */
public class TStoreInAppHandlerFactory implements AbstractInAppHandlerFactory {

    private TStoreInAppPurchase handler = null;

    private TStoreInAppHandlerFactory() {
        TStoreInAppRequester tstoreInAppRequester = TStoreInAppRequester.getInstance();

        // handler is always null at this point, since field initialisers run before the
        // constructor body, so the purchase object is created once per factory.
        if(this.handler == null) {
            handler = new TStoreInAppPurchase(tstoreInAppRequester);
            Log.i("IAP", "TstoreInAppHandlerFactory create.");
        }
    }

    public static final TStoreInAppHandlerFactory getInstance() {
        return TstoreInAppHandlerFactoryHolder.instance;
    }

    private static final class TstoreInAppHandlerFactoryHolder {
        public static final TStoreInAppHandlerFactory instance = new TStoreInAppHandlerFactory();
    }

    @Override
    public AbstractInAppPurchase createInstance() {
        Log.i("IAP", "TstoreInAppPurchase createInstance.");
        return handler;
    }

}
