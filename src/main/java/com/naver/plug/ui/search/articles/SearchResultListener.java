/*
 * Receives article results from ArticlesAdapter and passes the sequence number, response and error
 * unchanged to SearchArticles.handleResult with the owner, so every decision about the result,
 * including its seq, is made in SearchArticles.
 */
package com.naver.plug.ui.search.articles;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.core.api.PlugError;

final class SearchResultListener implements ArticlesAdapter.ResultListener {

    private final SearchArticles owner;

    private SearchResultListener(SearchArticles owner) {
        this.owner = owner;
    }

    public static ArticlesAdapter.ResultListener create(SearchArticles owner) {
        return new SearchResultListener(owner);
    }

    @Override
    public void onResult(int seq, Responses.ArticlesResponse output, PlugError err) {
        SearchArticles.handleResult(owner, seq, output, err);
    }
}
