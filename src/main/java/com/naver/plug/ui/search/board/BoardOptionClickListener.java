/*
 * Turns an option click into a call to SearchBoard.onOptionClick with the owning SearchBoard and
 * the view; instances come only from create.
 */
package com.naver.plug.ui.search.board;

import android.view.View;

final class BoardOptionClickListener implements View.OnClickListener {

    private final SearchBoard owner;

    private BoardOptionClickListener(SearchBoard owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(SearchBoard owner) {
        return new BoardOptionClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        SearchBoard.onOptionClick(owner, v);
    }
}
