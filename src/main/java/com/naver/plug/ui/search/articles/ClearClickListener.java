/*
 * Turns a view click into a call to SearchArticles.onClearClick with the owning SearchArticles and
 * the clicked view; the constructor is private, so instances come only from create.
 */
package com.naver.plug.ui.search.articles;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {

    private final SearchArticles owner;

    private ClearClickListener(SearchArticles owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(SearchArticles owner) {
        return new ClearClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        SearchArticles.onClearClick(owner, v);
    }
}
