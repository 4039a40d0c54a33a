package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.http.HttpRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the abstract base class for subclasses of a class that requests data over HTTP using a POST request.
 */
abstract class MobillRequestPost implements HttpRequest {

    // 요청 제한 시간 (10초).
    private static final int connectTimeoutMillis = 10000;
    /**
     * Both timeouts are fixed at 10000 ms for every subclass.
     */
    private static final int readTimeoutMillis = 10000;

    @NonNull
    private final String appKey;
    @Nullable
    private final Map<String, String> extraHeaders;

    // 요청 시간 (밀리초 단위).
    private final long requestedTime;

    /**
     * Create a new {@link MobillRequestPost} object with the specified application key.
     * @param appKey The application key.
     * @param extraHeaders The optional headers.
     */
    MobillRequestPost(@NonNull String appKey, @Nullable Map<String, String> extraHeaders) {
        this.appKey = appKey;
        this.extraHeaders = extraHeaders;

        // 1970년 1월 1일 UTC 이후 경과된 시간 (밀리초 단위)
        requestedTime = System.currentTimeMillis();
    }

    /**
     * Returns the application key.
     *
     * @return The application key.
     */
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns the HTTP request method.
     * <p>
     * Returns "POST".
     *
     * @return The HTTP request method.
     */
    @NonNull
    @Override
    public String getMethod() {
        return "POST";
    }

    /**
     * Returns the connect timeout in milliseconds.
     *
     * @return The connect timeout in milliseconds.
     */
    @Override
    public int getConnectTimeout() {
        return connectTimeoutMillis;
    }

    /**
     * Returns the read timeout in milliseconds.
     *
     * @return The read timeout in milliseconds.
     */
    @Override
    public int getReadTimeout() {
        return readTimeoutMillis;
    }

    /**
     * Returns the request headers used to make an HTTP request.
     *
     * @return The request headers.
     */
    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        // A new map on each call, so callers cannot change the stored extra headers through the
        // result.
        Map<String, String> headers = new HashMap<>();

        // 추가 헤더가 있다면 복사한다.
        if (extraHeaders != null) {
            // Extra headers go in first, so the fixed headers below replace any extra header with
            // the same name.
            headers.putAll(extraHeaders);
        }

        headers.put("Content-Type", "application/json");
        headers.put("X-NHN-TCIAP-AppKey", appKey);
        headers.put("X-NHN-TCIAP-Requested", String.valueOf(requestedTime));

        // If signing fails, the request is still sent, just without the signature header.
        String signature = getSignature();
        if (signature != null) {
            headers.put("X-NHN-TCIAP-Signature", signature);
        }

        return headers;
    }

    /**
     * Returns the signature of this HTTP request.
     *
     * @return The signature of this HTTP request or null.
     */
    @Nullable
    public String getSignature() {
        try {
            // The signature is made over this request and the same time value that is sent in the
            // timestamp header, so the two must match.
            return RequestSignature.sign(this, requestedTime);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the {@link MobillRequestPost} object as a formatted {@code String} in the JSON format.
     *
     * @param indentSpaces The number of spaces to indent for each level of nesting.
     * @return The formatted {@code String} in the JSON format or null when a problem is encountered.
     */
    public String toJsonString(int indentSpaces) {
        try {
            // Builds the headers and signature afresh; a null URL is left out by putOpt.
            return new JSONObject()
                    .putOpt("url", getUrl())
                    .putOpt("header", new JSONObject(getHeaders()))
                    .putOpt("body", new JSONObject(getBody()))
                    .toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "url: " + getUrl() + "\nheaders: " + getHeaders() + "\nbody: " + getBody();
    }
}
