/*
 * Mutable holder for an HTTP status code, status message and body, filled through setters and read
 * back through getters.
 */
package com.cynovio.android.http;

import androidx.annotation.Nullable;

import java.net.HttpURLConnection;

public class DefaultHttpResponse implements HttpResponse {
    private int code;
    private String message;
    private String body;

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Nullable
    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * True only for code 200; a 204, or the default 0 before setCode runs, gives false.
     */
    @Override
    public boolean isSuccessful() {
        return code == HttpURLConnection.HTTP_OK;
    }

    @Nullable
    @Override
    public String getBody() {
        return this.body;
    }

    @Override
    public void setBody(String body) {
        this.body = body;
    }
}
