/*
 * Holds the settings for one HTTP request, made only through the nested Builder. newBuilder
 * returns an empty builder, its chained setters fill in the URL, method, timeouts, headers and
 * body, and build checks them before copying each builder field into the request. The request
 * offers only getters. Its header map is the builder's own map, not a copy, so addHeader calls on
 * the same builder after build also appear in requests already built.
 */
package com.cynovio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DefaultHttpRequest implements HttpRequest {
    private URL url;
    private String method;
    private int readTimeout;
    private int connectTimeout;
    private Map<String, String> headers;
    private String body;

    /**
     * Reached only from Builder.build, so the URL and method have already passed its checks.
     */
    private DefaultHttpRequest(@NonNull Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    @Override
    @NonNull
    public URL getUrl() {
        return this.url;
    }

    @Override
    @NonNull
    public String getMethod() {
        return this.method;
    }

    @Override
    public int getReadTimeout() {
        return this.readTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    /**
     * Null when addHeader was never called, because the builder creates the map on the first
     * header.
     */
    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    @Nullable
    @Override
    public String getBody() {
        return this.body;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private URL url;
        private String method;
        /**
         * Both timeouts default to 5_000 unless their setters are called, and neither setter
         * checks the range.
         */
        private int readTimeout = 5_000;
        private int connectTimeout = 5_000;
        private Map<String, String> headers;
        private String body;

        private Builder() {
        }

        @NonNull
        public Builder setUrl(@NonNull URL url) {
            this.url = url;
            return this;
        }

        @NonNull
        public Builder setUrl(@NonNull String urlString) throws MalformedURLException {
            this.url = new URL(urlString);
            return this;
        }

        @NonNull
        public Builder setMethod(@NonNull String method) {
            this.method = method;
            return this;
        }

        @NonNull
        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        @NonNull
        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Adding the same key twice keeps only the later value, because HashMap.put replaces it.
         */
        @NonNull
        public Builder addHeader(String key, String value) {
            if (this.headers == null) {
                this.headers = new HashMap<>();
            }
            this.headers.put(key, value);
            return this;
        }

        @NonNull
        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        @NonNull
        public DefaultHttpRequest build() {
            // Only the URL and method are checked; timeouts, headers and body pass through as set.
            Validate.notNull(this.url, "Url cannot be null.");
            Validate.notNullOrEmpty(this.method, "Method cannot be null or empty.");

            return new DefaultHttpRequest(this);
        }
    }
}
