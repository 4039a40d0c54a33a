/*
 * Turns a board click into a call to SearchBoard.onBoardClick with the owning SearchBoard and the
 * view; instances come only from create.
 */
package com.naver.plug.ui.search.board;

import android.view.View;

final class BoardClickListener implements View.OnClickListener {

    private final SearchBoard owner;

    private BoardClickListener(SearchBoard owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(SearchBoard owner) {
        return new BoardClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        SearchBoard.onBoardClick(owner, v);
    }
}
