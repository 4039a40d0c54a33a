// Stand-in for the cafe SDK's API responses (not served here).
package com.naver.plug.cafe.api;

public final class Responses {

    private Responses() {
    }

    public static class ArticlesResponse {
    }
}
