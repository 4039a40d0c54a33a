/*
 * Runnable that calls SearchArticles.refresh on its owner when run, so a refresh can be posted or
 * scheduled as a task; built through create.
 */
package com.naver.plug.ui.search.articles;

final class SearchRefreshTask implements Runnable {

    private final SearchArticles owner;

    private SearchRefreshTask(SearchArticles owner) {
        this.owner = owner;
    }

    public static Runnable create(SearchArticles owner) {
        return new SearchRefreshTask(owner);
    }

    @Override
    public void run() {
        SearchArticles.refresh(owner);
    }
}
