/*
 * Passes board post results from BoardPostsAdapter, that is the response and any PlugError, to
 * SearchBoard.handleResult together with the owning SearchBoard; unlike the article listener,
 * there is no sequence number to forward.
 */
package com.naver.plug.ui.search.board;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.board.BoardPostsAdapter;

final class BoardPostsResultListener implements BoardPostsAdapter.ResultListener {

    private final SearchBoard owner;

    private BoardPostsResultListener(SearchBoard owner) {
        this.owner = owner;
    }

    public static BoardPostsAdapter.ResultListener create(SearchBoard owner) {
        return new BoardPostsResultListener(owner);
    }

    @Override
    public void onResult(MootResponses.MootBoardPostsResponse response, PlugError err) {
        SearchBoard.handleResult(owner, response, err);
    }
}
