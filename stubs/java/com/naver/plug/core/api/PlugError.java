// Stand-in for the cafe SDK's request error (not served here).
package com.naver.plug.core.api;

public class PlugError {

    public final String message;

    public PlugError(String message) {
        this.message = message;
    }
}
