/*
 * Contract for a mutable HTTP response: code, message and body, each with a getter and setter,
 * plus a success test.
 */
package com.cynovio.android.http;

import androidx.annotation.Nullable;

public interface HttpResponse {
    int getCode();

    void setCode(int code);

    @Nullable
    String getMessage();

    void setMessage(@Nullable String statusMessage);

    boolean isSuccessful();

    @Nullable
    String getBody();

    void setBody(@Nullable String body);
}
