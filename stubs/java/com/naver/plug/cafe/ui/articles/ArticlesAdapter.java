// Stand-in for the cafe SDK's article list adapter (not served here): only its sort order and result listener types.
package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.PlugError;

public final class ArticlesAdapter {

    private ArticlesAdapter() {
    }

    public enum SORT_BY {
        NEWEST, ACC
    }

    public interface ResultListener {
        void onResult(int seq, Responses.ArticlesResponse output, PlugError err);
    }
}
