/*
 * Opens a sort menu for article search results. Each click builds two labelled actions, newest and
 * accuracy, and hands them to owner.host.showMenu. The chosen action updates the TextView label,
 * stores the order in owner.sortBy and reruns SearchArticles.search with the owner's current
 * keyword.
 */
package com.naver.plug.ui.search.articles;

import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesAdapter;
import com.naver.plug.cafe.util.ClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 게시글 검색 결과 정렬 기준 변경 메뉴 클릭 리스너
 */
class SortMenuClickListener extends ClickListener {

    final SearchArticles owner;
    final TextView view;

    SortMenuClickListener(final SearchArticles owner, TextView view) {
        super();
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The list is rebuilt on every click, so labels are read from the host's string resources
        // at click time.
        List<Pair<String, Runnable>> items = new ArrayList<>();
        items.add(new Pair<>(owner.host.getString(R.string.search_recent), new Runnable() {
            @Override
            public void run() {
                view.setText(owner.host.getString(R.string.search_recent));
                // sortBy is written before the call, so the owner's field and the argument passed
                // to search carry the same order.
                owner.sortBy = ArticlesAdapter.SORT_BY.NEWEST;
                SearchArticles.search(owner, owner.keyword, owner.sortBy);
            }
        }));
        items.add(new Pair<>(owner.host.getString(R.string.search_correct), new Runnable() {
            @Override
            public void run() {
                view.setText(owner.host.getString(R.string.search_correct));
                owner.sortBy = ArticlesAdapter.SORT_BY.ACC;
                SearchArticles.search(owner, owner.keyword, owner.sortBy);
            }
        }));
        owner.host.showMenu("Sort", items);
    }
}
