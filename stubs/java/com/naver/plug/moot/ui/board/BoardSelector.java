// Stand-in for the community SDK's board selector (not served here): only its listener type.
package com.naver.plug.moot.ui.board;

import com.naver.plug.moot.model.lounge.Board;

public final class BoardSelector {

    private BoardSelector() {
    }

    public interface OnBoardSelectListener {
        void onSelect(Board board);
    }
}
