/*
 * Turns a view click into a call to SearchArticles.onHistoryClick with the owning SearchArticles
 * and the clicked view; instances come only from create because the constructor is private.
 */
package com.naver.plug.ui.search.articles;

import android.view.View;

final class HistoryClickListener implements View.OnClickListener {

    private final SearchArticles owner;

    private HistoryClickListener(SearchArticles owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(SearchArticles owner) {
        return new HistoryClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        SearchArticles.onHistoryClick(owner, v);
    }
}
