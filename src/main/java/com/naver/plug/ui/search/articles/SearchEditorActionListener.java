/*
 * Routes editor actions from a TextView to SearchArticles.onEditorAction with the owner and
 * returns that method's boolean unchanged, so SearchArticles alone decides whether the action
 * counts as handled.
 */
package com.naver.plug.ui.search.articles;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    private final SearchArticles owner;

    private SearchEditorActionListener(SearchArticles owner) {
        this.owner = owner;
    }

    public static TextView.OnEditorActionListener create(SearchArticles owner) {
        return new SearchEditorActionListener(owner);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return SearchArticles.onEditorAction(owner, v, actionId, event);
    }
}
