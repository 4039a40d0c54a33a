/*
 * Sends purchase-verification requests to the billing server's verify endpoint, using one lazily
 * created requester shared through a holder class. Each call builds a POST request whose params go
 * out as a JSON body, runs it, and routes the reply through an InAppResponseListener to the
 * caller's callback.
 */
package com.milevo.mobill.api.tstore;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppResponseListener;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;

import org.json.JSONObject;

/**
 * Class to request the billing server.
 */
public class TStoreInAppRequester extends AbstractInAppRequester {

    @SuppressWarnings("unused")
    private TStoreInAppRequester() {
        super();
    }

    /**
     * Package-private, so only code in this package obtains the holder's single instance.
     */
    static TStoreInAppRequester getInstance() {
        return TstoreInAppRequesterHolder.instance;
    }

    private static final class TstoreInAppRequesterHolder {
        public static final TStoreInAppRequester instance = new TStoreInAppRequester();
    }

    /**
     * Request product purchase verification.
     */
    @Override
    public void requestVerification(JSONObject params, InAppCallback<JsonElement> callback) {
        AbstractRequest.Builder requestBuilder = new AbstractRequest.Builder(getVerifyApiUri())
                .method(HttpMethod.POST)
                .enableJsonBody(true) //use Json format
                .params(params);

        // A new runner is built per call; the callback is wrapped rather than passed directly, so
        // the listener handles the raw response before the caller sees it.
        JSONRequestRunner requestRunner = new JSONRequestRunner(requestBuilder);
        requestRunner.call(new InAppResponseListener(callback));
    }

}
