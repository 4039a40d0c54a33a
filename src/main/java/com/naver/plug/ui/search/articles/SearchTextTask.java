/*
 * Runnable that captures an owner and an EditText at creation and, when run, calls
 * SearchArticles.searchText with both, so whatever is read from the field is read at run time.
 */
package com.naver.plug.ui.search.articles;

import android.widget.EditText;

final class SearchTextTask implements Runnable {

    private final SearchArticles owner;
    private final EditText text;

    private SearchTextTask(SearchArticles owner, EditText text) {
        this.owner = owner;
        this.text = text;
    }

    public static Runnable create(SearchArticles owner, EditText text) {
        return new SearchTextTask(owner, text);
    }

    @Override
    public void run() {
        SearchArticles.searchText(owner, text);
    }
}
