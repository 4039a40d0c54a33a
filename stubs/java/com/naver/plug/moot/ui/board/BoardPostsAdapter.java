// Stand-in for the community SDK's board post list adapter (not served here): only its result listener type.
package com.naver.plug.moot.ui.board;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;

public final class BoardPostsAdapter {

    private BoardPostsAdapter() {
    }

    public interface ResultListener {
        void onResult(MootResponses.MootBoardPostsResponse response, PlugError err);
    }
}
