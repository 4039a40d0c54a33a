// Stand-in for the community SDK's board API responses (not served here).
package com.naver.plug.moot.api.response;

public final class MootResponses {

    private MootResponses() {
    }

    public static class MootBoardPostsResponse {
    }
}
