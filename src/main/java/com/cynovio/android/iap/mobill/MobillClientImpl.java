/*
 * Talks to the billing server over HTTP for one app key, store code and package. Each blocking
 * method builds a request against the base URL from getUrl, sends it through request and returns
 * the parsed payload. URL and JSON errors become internal errors. Each async twin submits the
 * blocking call to one single-thread executor, so async calls run one at a time in submission
 * order. It then reports either a fixed success result with the payload or the MobillException's
 * result. The acceleration flag is the only mutable state; it picks the base URL for later
 * requests.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpRequest;
import com.cynovio.android.http.HttpResponse;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link MobillClient} over HTTP. The blocking methods run on the calling thread; the asynchronous ones run
 * them on a worker thread and call the listener there.
 */
class MobillClientImpl implements MobillClient {
    private static final String TAG = "MobillClient";

    @NonNull
    private final String appKey;
    @NonNull
    private final String storeCode;
    @NonNull
    private final String packageName;
    @NonNull
    private final ServiceZone serviceZone;
    /**
     * Volatile so a change made on one thread is seen by requests running on the executor thread.
     */
    private volatile boolean enabledAccelerationDomain;

    /**
     * One thread, so async calls never overlap and finish in the order they were queued.
     */
    @NonNull
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    MobillClientImpl(@NonNull String appKey, @NonNull String storeCode, @NonNull String packageName,
                     @NonNull ServiceZone serviceZone) {
        this.appKey = appKey;
        this.storeCode = storeCode;
        this.packageName = packageName;
        this.serviceZone = serviceZone;
    }

    @NonNull
    @Override
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    @Override
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    @Override
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @Override
    public boolean isEnabledAccelerationDomain() {
        return enabledAccelerationDomain;
    }

    @Override
    public void setEnabledAccelerationDomain(boolean enabled) {
        enabledAccelerationDomain = enabled;
    }

    @Override
    public URL getUrl() throws MalformedURLException {
        // Resolved on every call, not cached, so toggling the flag affects the next request; a
        // request already built keeps its URL.
        return ServiceUrlResolver.resolve(serviceZone, enabledAccelerationDomain);
    }

    @Override
    public void queryProductDetailsAsync(@NonNull final QueryProductDetailsParams params,
                                         @NonNull final ProductDetailsResponseListener listener) {
        // The listener runs on the executor's thread, not the caller's; only a MobillException is
        // turned into a failure callback.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Success reports the fixed MobillResults.productDetailsResult, not a result
                    // taken from the server's answer.
                    listener.onProductDetailsResponse(MobillResults.productDetailsResult, queryProductDetails(params));
                } catch (MobillException e) {
                    listener.onProductDetailsResponse(e.getResult(), null);
                }
            }
        });
    }

    @NonNull
    @WorkerThread
    @Override
    public List<MobillProductDetails> queryProductDetails(@NonNull QueryProductDetailsParams params) throws MobillException {
        try {
            AppInfo appInfo = request(new ProductDetailsRequest(getUrl(), appKey, packageName, params),
                    AppInfoResponse.class).getAppInfo();
            // Checked before the package match, so a disabled app fails with appDisabledException
            // even when its ID also differs.
            if (!appInfo.isAppInUse()) {
                throw MobillExceptions.appDisabledException;
            }
            // The server answers with the app registered under this app key; it must be this package.
            if (!packageName.equals(appInfo.getAppId())) {
                throw new MobillException(MobillResults.invalidPackageResult);
            }
            return appInfo.getProductDetailsList();
        } catch (MalformedURLException | JSONException e) {
            // MalformedURLException from building the URL and JSONException from building the
            // request become internal errors with the original as cause.
            throw MobillExceptions.newInternalError(e.getMessage(), e);
        }
    }

    @Override
    public void queryActivatedPurchasesAsync(@NonNull final QueryActivatedPurchasesParams params,
                                             @NonNull final PurchasesResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onPurchasesResponse(MobillResults.activatedListResult, queryActivatedPurchases(params));
                } catch (MobillException e) {
                    listener.onPurchasesResponse(e.getResult(), null);
                }
            }
        });
    }

    @NonNull
    @WorkerThread
    @Override
    public List<MobillPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params) throws MobillException {
        try {
            // This request carries no store code; the consumable query below does.
            return request(new ActivePurchasesRequest(getUrl(), appKey, params),
                    ActivePurchasesResponse.class).getPurchases();
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newInternalError(e.getMessage(), e);
        }
    }

    @Override
    public void queryConsumablePurchasesAsync(@NonNull final QueryConsumablePurchasesParams params,
                                              @NonNull final PurchasesResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onPurchasesResponse(MobillResults.consumableListResult, queryConsumablePurchases(params));
                } catch (MobillException e) {
                    listener.onPurchasesResponse(e.getResult(), null);
                }
            }
        });
    }

    @NonNull
    @WorkerThread
    @Override
    public List<MobillPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params) throws MobillException {
        try {
            // The store code is sent here, unlike the activated query.
            return request(new ConsumablePurchasesRequest(getUrl(), appKey, storeCode, params),
                    ConsumablePurchasesResponse.class).getPurchases();
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newInternalError(e.getMessage(), e);
        }
    }

    @Override
    public void consumePurchaseAsync(@NonNull final ConsumptionParams params,
                                     @NonNull final ConsumeResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener hears of success only after consumePurchase returned without
                    // throwing.
                    consumePurchase(params);
                    listener.onConsumeResponse(MobillResults.consumeResult);
                } catch (MobillException e) {
                    listener.onConsumeResponse(e.getResult());
                }
            }
        });
    }

    @WorkerThread
    @Override
    public void consumePurchase(@NonNull ConsumptionParams params) throws MobillException {
        try {
            // The response is parsed only so request can check its header for failure; the
            // returned object is discarded.
            request(new ConsumptionRequest(getUrl(), appKey, params), MobillJsonResponse.class);
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newInternalError(e.getMessage(), e);
        }
    }

    @Override
    public void changePurchaseStatusAsync(@NonNull final ChangeStatusParams params,
                                          @NonNull final ChangeStatusFinishedListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    changePurchaseStatus(params);
                    listener.onChangeStatusFinished(MobillResults.changeStatusResult);
                } catch (MobillException e) {
                    listener.onChangeStatusFinished(e.getResult());
                }
            }
        });
    }

    @WorkerThread
    @Override
    public void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException {
        try {
            // As with consumption, the parsed response only serves the failure check and is then
            // dropped.
            request(new ChangeStatusRequest(getUrl(), appKey, params), MobillJsonResponse.class);
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newInternalError(e.getMessage(), e);
        }
    }

    @Override
    public void reservePurchaseAsync(@NonNull final ReservationParams params,
                                     @NonNull final ReserveFinishedListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onReserveFinished(MobillResults.reservationResult, reservePurchase(params));
                } catch (MobillException e) {
                    listener.onReserveFinished(e.getResult(), null);
                }
            }
        });
    }

    @NonNull
    @WorkerThread
    @Override
    public MobillReservation reservePurchase(@NonNull ReservationParams params) throws MobillException {
        try {
            // The product ID is handed to the request separately as well as inside params.
            return request(new ReservationRequest(getUrl(), appKey, params.getProductId(), params),
                    ReservationResponse.class).getReservation();
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newInternalError(e.getMessage(), e);
        }
    }

    @Override
    public void verifyReservedPurchaseAsync(@NonNull final ReservedVerificationParams params,
                                            @NonNull final VerifyResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onVerifyResponse(MobillResults.verifyResult, verifyReservedPurchase(params));
                } catch (MobillException e) {
                    listener.onVerifyResponse(e.getResult(), null);
                }
            }
        });
    }

    @NonNull
    @WorkerThread
    @Override
    public MobillPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params) throws MobillException {
        try {
            // The payment sequence is taken out of params for the request.
            return request(new ReservedVerificationRequest(getUrl(), appKey, params.getPaymentSequence(), params),
                    VerificationResponse.class).getPurchase();
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newInternalError(e.getMessage(), e);
        }
    }

    @Override
    public void verifyUnreservedPurchaseAsync(@NonNull final UnreservedVerificationParams params,
                                              @NonNull final VerifyResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onVerifyResponse(MobillResults.verifyResult, verifyUnreservedPurchase(params));
                } catch (MobillException e) {
                    listener.onVerifyResponse(e.getResult(), null);
                }
            }
        });
    }

    @NonNull
    @WorkerThread
    @Override
    public MobillPurchase verifyUnreservedPurchase(@NonNull UnreservedVerificationParams params) throws MobillException {
        try {
            return request(new UnreservedVerificationRequest(getUrl(), appKey, params.getProductId(), params),
                    VerificationResponse.class).getPurchase();
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newInternalError(e.getMessage(), e);
        }
    }

    @Override
    public void querySubscriptionsStatusAsync(@NonNull final QuerySubscriptionsStatusParams params,
                                              @NonNull final SubscriptionsStatusResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onSubscriptionsStatusResponse(MobillResults.subscriptionsResult, querySubscriptionsStatus(params));
                } catch (MobillException e) {
                    listener.onSubscriptionsStatusResponse(e.getResult(), null);
                }
            }
        });
    }

    @NonNull
    @WorkerThread
    @Override
    public List<MobillSubscriptionStatus> querySubscriptionsStatus(@NonNull QuerySubscriptionsStatusParams params) throws MobillException {
        try {
            return request(new SubscriptionStatusRequest(getUrl(), appKey, params),
                    SubscriptionStatusResponse.class).getSubscriptionStatuses();
        } catch (MalformedURLException | JSONException e) {
            throw MobillExceptions.newInternalError(e.getMessage(), e);
        }
    }

    /**
     * Sends the request and parses its body as the given response type. A transport failure or an HTTP
     * status other than 200 is a network error; a response whose header reports a failure throws its code.
     */
    @Override
    public <T extends MobillResponse> T request(@NonNull HttpRequest request, @NonNull Class<T> responseType)
            throws MobillException {
        MobillLog.d(TAG, "Request: " + request);

        HttpResponse response;
        try {
            // Uses the default response type; status and body are checked next.
            response = HttpClient.execute(request);
        } catch (IOException e) {
            throw new MobillException(MobillResults.networkError(e.getMessage(), e));
        }
        // A success status with a null body is also a network error, reported with the status
        // line, for example "HTTP 500 Internal Server Error".
        if (!response.isSuccessful() || response.getBody() == null) {
            throw new MobillException(MobillResults.networkError(
                    "HTTP " + response.getCode() + " " + response.getMessage(), null));
        }
        MobillLog.d(TAG, "Response: " + response.getBody());

        T result;
        try {
            // Each response type must declare a constructor taking the body String; setAccessible
            // lets a non-public one be used.
            Constructor<T> constructor = responseType.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            result = constructor.newInstance(response.getBody());
        } catch (InvocationTargetException e) {
            // The constructor itself threw, which is how a parse failure shows; the underlying
            // cause, not the reflection wrapper, goes into the internal error.
            throw MobillExceptions.newInternalError("Failed to parse the response.", e.getCause());
        } catch (ReflectiveOperationException e) {
            // Any other reflective failure, such as a missing String constructor, means the
            // response type does not fit and is reported as a developer error.
            throw MobillExceptions.newDeveloperError(e.getMessage(), e);
        }

        if (result.isFailure()) {
            // The HTTP call succeeded but the parsed header reports failure; its code and message
            // become the exception.
            throw new MobillException(result.getCode(), result.getMessage());
        }
        return result;
    }

    /**
     * A POST request that consumes a verified purchase: {@code /sdk/v2.1/consume/{paymentSeq}}.
     */
    private static class ConsumptionRequest extends MobillRequestPost {
        @NonNull
        private final URL url;
        @NonNull
        private final String body;

        ConsumptionRequest(@NonNull URL baseUrl, @NonNull String secretKey, @NonNull ConsumptionParams params)
                throws MalformedURLException, JSONException {
            // The key and the headers from params go to the POST base class.
            super(secretKey, params.getHeaders());
            // Uri.Builder encodes each appended segment, so a payment sequence containing a slash
            // or space stays one path segment; segments follow any path already in the base URL.
            this.url = new URL(Uri.parse(baseUrl.toString()).buildUpon()
                    .appendPath("sdk")
                    .appendPath("v2.1")
                    .appendPath("consume")
                    .appendPath(params.getPaymentSequence())
                    .build().toString());
            // putOpt skips a null value, so a missing access token gives the body {}.
            this.body = new JSONObject().putOpt("accessToken", params.getAccessToken()).toString();
        }

        @NonNull
        @Override
        public URL getUrl() {
            return url;
        }

        @Nullable
        @Override
        public String getBody() {
            return body;
        }
    }
}
