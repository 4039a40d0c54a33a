/*
 * Turns a search button click into a call to SearchBoard.onSearchClick with the owning SearchBoard
 * and the view; instances come only from create.
 */
package com.naver.plug.ui.search.board;

import android.view.View;

final class BoardSearchClickListener implements View.OnClickListener {

    private final SearchBoard owner;

    private BoardSearchClickListener(SearchBoard owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(SearchBoard owner) {
        return new BoardSearchClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        SearchBoard.onSearchClick(owner, v);
    }
}
