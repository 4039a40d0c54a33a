/*
 * Forwards a menu chosen in MenuSelector to SearchArticles.onMenuSelect together with the owning
 * SearchArticles; all handling of the chosen Menu lives there, and create is the only way to build
 * one.
 */
package com.naver.plug.ui.search.articles;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.MenuSelector;

final class MenuSelectListener implements MenuSelector.OnMenuSelectListener {

    private final SearchArticles owner;

    private MenuSelectListener(SearchArticles owner) {
        this.owner = owner;
    }

    public static MenuSelector.OnMenuSelectListener create(SearchArticles owner) {
        return new MenuSelectListener(owner);
    }

    @Override
    public void onSelect(Menu menu) {
        SearchArticles.onMenuSelect(owner, menu);
    }
}
