package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.http.HttpRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is the abstract base class for subclasses of a class that requests data over HTTP using a GET request.
 */
abstract class MobillRequestGet implements HttpRequest {

    // 요청 제한 시간 (10초).
    private static final int timeoutMillis = 10000;

    @NonNull
    private final String secretKey;
    @Nullable
    private final Map<String, String> extraHeaders;

    // 요청 시간 (밀리초 단위).
    private final long requestedTime;

    MobillRequestGet(@NonNull String secretKey, @Nullable Map<String, String> extraHeaders) {
        this.secretKey = secretKey;
        this.extraHeaders = extraHeaders;
        // The timestamp is fixed when the request is built, so every header set sends the same
        // Requested value and signs with that same value.
        requestedTime = System.currentTimeMillis();
    }

    /**
     * Returns the key the request is signed with, which is also sent as the application key.
     */
    @NonNull
    public String getSecretKey() {
        return secretKey;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public int getConnectTimeout() {
        return timeoutMillis;
    }

    @Override
    public int getReadTimeout() {
        return timeoutMillis;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        // The map is built fresh on each call. Extra headers go in first, so the three fixed
        // headers below replace any extra entry with the same name.
        Map<String, String> headers = new HashMap<>();
        if (extraHeaders != null) {
            headers.putAll(extraHeaders);
        }

        headers.put("X-NHN-TCIAP-AppKey", secretKey);
        headers.put("X-NHN-TCIAP-Requested", String.valueOf(requestedTime));
        try {
            // This signs with the same requestedTime that is sent in the Requested header above.
            headers.put("X-NHN-TCIAP-Signature", RequestSignature.sign(this, requestedTime));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // The request is still sent, just without the signature header.
            e.printStackTrace();
        }
        return headers;
    }

    @Nullable
    @Override
    public String getBody() {
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        // This calls getHeaders, so each call rebuilds the headers and computes the signature
        // again.
        return "url: " + getUrl() + "\nheaders: " + getHeaders();
    }
}
