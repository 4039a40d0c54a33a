// Stand-in for the cafe SDK's article search screen (not served here): the owner its search listeners forward to; it keeps the search state only.
package com.naver.plug.ui.search.articles;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.core.api.PlugError;

import java.util.List;

public class SearchArticles {

    /** The screen that shows the search. */
    public interface Host {
        String getString(int resId);

        void showMenu(String title, List<Pair<String, Runnable>> items);
    }

    final Host host;
    String keyword = "";
    ArticlesAdapter.SORT_BY sortBy = ArticlesAdapter.SORT_BY.NEWEST;
    Menu menu;
    int seq;
    Responses.ArticlesResponse response;
    PlugError error;

    public SearchArticles(Host host) {
        this.host = host;
    }

    static void onClearClick(SearchArticles o, View v) {
        o.keyword = "";
    }

    static void onHistoryClick(SearchArticles o, View v) {
        if (v instanceof TextView) {
            search(o, ((TextView) v).getText().toString(), o.sortBy);
        }
    }

    static void onSearchBarClick(SearchArticles o, View v) {
    }

    static void onMenuSelect(SearchArticles o, Menu menu) {
        o.menu = menu;
        refresh(o);
    }

    static boolean onEditorAction(SearchArticles o, TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        search(o, v.getText().toString(), o.sortBy);
        return true;
    }

    static void refresh(SearchArticles o) {
        search(o, o.keyword, o.sortBy);
    }

    static void searchText(SearchArticles o, EditText text) {
        search(o, text.getText().toString(), o.sortBy);
    }

    static void search(SearchArticles o, String keyword, ArticlesAdapter.SORT_BY sortBy) {
        o.keyword = keyword;
        o.sortBy = sortBy;
        o.seq++;
    }

    /** Keeps only the answer to the latest search. */
    static void handleResult(SearchArticles o, int seq, Responses.ArticlesResponse output, PlugError err) {
        if (seq == o.seq) {
            o.response = output;
            o.error = err;
        }
    }
}
