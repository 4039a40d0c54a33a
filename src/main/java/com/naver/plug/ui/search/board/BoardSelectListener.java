/*
 * Forwards a board chosen in BoardSelector to SearchBoard.onBoardSelect together with the owning
 * SearchBoard; all handling of the selected Board lives there, and create builds each instance.
 */
package com.naver.plug.ui.search.board;

import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.ui.board.BoardSelector;

final class BoardSelectListener implements BoardSelector.OnBoardSelectListener {

    private final SearchBoard owner;

    private BoardSelectListener(SearchBoard owner) {
        this.owner = owner;
    }

    public static BoardSelector.OnBoardSelectListener create(SearchBoard owner) {
        return new BoardSelectListener(owner);
    }

    @Override
    public void onSelect(Board board) {
        SearchBoard.onBoardSelect(owner, board);
    }
}
