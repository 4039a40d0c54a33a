/*
 * Turns a search bar click into a call to SearchArticles.onSearchBarClick with the owning
 * SearchArticles and the view; create is the only way to build one.
 */
package com.naver.plug.ui.search.articles;

import android.view.View;

final class SearchBarClickListener implements View.OnClickListener {

    private final SearchArticles owner;

    private SearchBarClickListener(SearchArticles owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(SearchArticles owner) {
        return new SearchBarClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        SearchArticles.onSearchBarClick(owner, v);
    }
}
