/*
 * Runnable that captures a SearchBoard and an EditText at creation and, when run, calls
 * SearchBoard.searchText with both, so the field is read at run time.
 */
package com.naver.plug.ui.search.board;

import android.widget.EditText;

final class BoardSearchTask implements Runnable {

    private final SearchBoard owner;
    private final EditText text;

    private BoardSearchTask(SearchBoard owner, EditText text) {
        this.owner = owner;
        this.text = text;
    }

    public static Runnable create(SearchBoard owner, EditText text) {
        return new BoardSearchTask(owner, text);
    }

    @Override
    public void run() {
        SearchBoard.searchText(owner, text);
    }
}
