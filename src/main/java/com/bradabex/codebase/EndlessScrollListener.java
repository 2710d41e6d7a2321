/*
 * Ties list scrolling to FeedAdapter paging. On each scroll callback it reads the adapter's
 * loading flag and page counters, and it calls loadFeed when the last visible row is within three
 * rows of the end.
 */
package com.bradabex.codebase;

import android.widget.AbsListView;

/**
 * Asks the adapter for the next page when the list is scrolled near its end, while no page is
 * loading and pages remain: fewer loaded than totalPages, or an unknown total (-1).
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 3;

    private final FeedAdapter adapter;

    public EndlessScrollListener(FeedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean pagesRemain = adapter.getTotalPages() == -1 || adapter.getCurrentPage() < adapter.getTotalPages();
        // Nothing loads until the adapter counts at least one page. Example: with 20 rows, the
        // first visible row at 14 and 3 rows visible, 14 + 3 + 3 = 20 >= 20, so the next page is
        // requested.
        if (!adapter.isLoading() && adapter.getCurrentPage() > 0 && pagesRemain
                && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            adapter.loadFeed();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
