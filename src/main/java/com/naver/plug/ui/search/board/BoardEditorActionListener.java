/*
 * Routes editor actions from a TextView to SearchBoard.onEditorAction with the owner and returns
 * its boolean unchanged, so SearchBoard decides whether the action is consumed.
 */
package com.naver.plug.ui.search.board;

import android.view.KeyEvent;
import android.widget.TextView;

final class BoardEditorActionListener implements TextView.OnEditorActionListener {

    private final SearchBoard owner;

    private BoardEditorActionListener(SearchBoard owner) {
        this.owner = owner;
    }

    public static TextView.OnEditorActionListener create(SearchBoard owner) {
        return new BoardEditorActionListener(owner);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return SearchBoard.onEditorAction(owner, v, actionId, event);
    }
}
