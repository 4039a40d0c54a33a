// Stand-in for the community SDK's board search screen (not served here): the owner its search listeners forward to; it keeps the search state only.
package com.naver.plug.ui.search.board;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Board;

import java.util.List;

public class SearchBoard {

    /** The screen that shows the search. */
    public interface Host {
        String getString(int resId);

        void showMenu(String title, List<Pair<String, Runnable>> items);
    }

    final Host host;
    String keyword = "";
    Board board;
    MootResponses.MootBoardPostsResponse response;
    PlugError error;

    public SearchBoard(Host host) {
        this.host = host;
    }

    static void onBoardClick(SearchBoard o, View v) {
    }

    static void onOptionClick(SearchBoard o, View v) {
    }

    static void onSearchClick(SearchBoard o, View v) {
        search(o, o.keyword);
    }

    static boolean onEditorAction(SearchBoard o, TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        search(o, v.getText().toString());
        return true;
    }

    static void searchText(SearchBoard o, EditText text) {
        search(o, text.getText().toString());
    }

    static void onBoardSelect(SearchBoard o, Board board) {
        o.board = board;
        search(o, o.keyword);
    }

    /**
     * In this stub a search only stores the keyword and clears the last result; it sends no
     * request, so response and error change only through handleResult, unlike the SDK screen,
     * which runs the search.
     */
    static void search(SearchBoard o, String keyword) {
        o.keyword = keyword;
        o.response = null;
        o.error = null;
    }

    static void handleResult(SearchBoard o, MootResponses.MootBoardPostsResponse response, PlugError err) {
        o.response = response;
        o.error = err;
    }
}
