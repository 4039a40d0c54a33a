/*
 * Shows a two-entry sort menu for board search results through owner.host.showMenu. Picking an
 * entry sets the TextView's label to that entry's string and calls SearchBoard.search with the
 * owner's current keyword.
 */
package com.naver.plug.ui.search.board;

import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.ClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 게시판 검색 결과 정렬 기준 변경 메뉴 클릭 리스너
 */
class SortMenuClickListener extends ClickListener {

    final SearchBoard owner;
    final TextView view;

    SortMenuClickListener(final SearchBoard owner, TextView view) {
        super();
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Items are rebuilt on each click; each pair holds the label shown in the menu and the
        // action run when that label is picked.
        List<Pair<String, Runnable>> items = new ArrayList<>();
        items.add(new Pair<>(owner.host.getString(R.string.search_recent), new Runnable() {
            @Override
            public void run() {
                view.setText(owner.host.getString(R.string.search_recent));
                SearchBoard.search(owner, owner.keyword);
            }
        }));
        items.add(new Pair<>(owner.host.getString(R.string.search_correct), new Runnable() {
            @Override
            public void run() {
                view.setText(owner.host.getString(R.string.search_correct));
                SearchBoard.search(owner, owner.keyword);
            }
        }));
        // The menu title is the fixed text "Sort", while the entry labels come from the host's
        // string resources.
        owner.host.showMenu("Sort", items);
    }
}
