/*
 * Hosts a paged feed screen. It inflates the layout, sets up the header and bookmarks, and can add
 * a TableFiltersView as a list header. It then binds a FeedAdapter that restores saved state and
 * starts loading at once. An EndlessScrollListener is given the adapter, and a row click navigates
 * with the clicked item together with the whole feed response. A filter change resets the
 * adapter's paging, then either reloads the already loaded response under another items field or
 * fetches again. Adapter state and the active filter index are saved into the same Bundle.
 */
package com.bradabex.codebase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Map;

public class FeedFragmentController extends BaseScreenFragment implements TableFilterListener {

    /**
     * Kept so that filter callbacks and state saving can reach the adapter.
     */
    protected FeedAdapter adapter;
    /**
     * The spinner that FeedAdapter shows before its first load and hides when a request ends.
     */
    protected ProgressBar feedLoading;
    protected TableFiltersView filtersView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_view, container, false);
        feedLoading = (ProgressBar) view.findViewById(R.id.feedLoading);

        // Setup Header
        setupHeader(view);
        setupBookmarks();

        // Setup List
        final ListView listView = (ListView) view.findViewById(R.id.listView);

        ViewStub feedHeaderView = (ViewStub) view.findViewById(R.id.feedHeader);

        if (extraConfig.containsKey("filters")) {
            filtersView = new TableFiltersView(getActivity().getBaseContext(), (Map<String, Object>) extraConfig.get("filters"), this);
            filtersView.setActiveFilter(0);

            if (savedInstanceState != null && savedInstanceState.containsKey("activeFilter")) {
                // Filter 0 is the default; after recreation, the saved index replaces it.
                filtersView.setActiveFilter(savedInstanceState.getInt("activeFilter"));
            }

            // INVISIBLE keeps the header's space while hiding it until FeedAdapter.loadData
            // reveals it after the first data arrives.
            filtersView.setVisibility(View.INVISIBLE);

            listView.setHeaderDividersEnabled(true);
            // Because a header view is added, ListView wraps the adapter in a
            // HeaderViewListAdapter, which the click handler unwraps.
            listView.addHeaderView(filtersView);
        }

        // prefetch is true, so the constructor starts loading, or reuses a saved response, right
        // away.
        adapter = new FeedAdapter(getActivity().getBaseContext(), this, this.extraConfig, new ArrayList<Map<String, Object>>(), feedHeaderView, true, savedInstanceState);
        listView.setAdapter(adapter);

        adapter.feedheaderView = feedHeaderView;

        listView.setOnScrollListener(new EndlessScrollListener(this.adapter));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                FeedAdapter feedAdapter;

                if (filtersView != null) {
                    feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) adapter.getAdapter()).getWrappedAdapter();
                    // The filter header takes position 0, so clicking list position 3 means feed
                    // item 2.
                    pos --;
                } else {
                    feedAdapter = (FeedAdapter) adapter.getAdapter();
                }

                Map<String, Object> item = feedAdapter.getItem(pos);

                // The whole response is passed along with the row item.
                navigateOnClick(item, feedAdapter.getFeedResponse());
            }
        });

        return view;
    }

    public ProgressBar getFeedLoading() {
        return feedLoading;
    }

    @Override
    public void onTableFilterChanged(String itemsField, Map<String, Object> filterConfig) {
        // Rows are cleared and paging is reset before any reload, so the new filter starts again
        // from the first page.
        adapter.clearData();
        adapter.setCurrentPage(0);
        adapter.setTotalPages(0);

        // Copy filter additional config parameters (if any)
        if (filterConfig.containsKey("config")) {
            // extraConfig is the same map the adapter holds as its config, so the merged keys
            // apply to its next loadFeed or loadData.
            extraConfig.putAll((Map<String, Object>) filterConfig.get("config"));
        }

        if (filterConfig.containsKey("itemsUrl") && filterConfig.get("itemsUrl") != null) {
            // New endpoint to load
            extraConfig.put("url", filterConfig.get("itemsUrl"));

            adapter.loadFeed();
        } else {
            // Reset totalResults and pageFields
            if (filterConfig.get("totalResultsField") != null) {
                adapter.setCurrentTotalResultsField((String) filterConfig.get("totalResultsField"));
            }

            if (filterConfig.get("pageField") != null) {
                adapter.setCurrentPageField((String) filterConfig.get("pageField"));
            }

            // Same page data from the previous filter -> Just change items field and reload from already loaded feedResponse
            if (adapter.getCurrentItemsField() != null && !itemsField.equalsIgnoreCase(adapter.getCurrentItemsField()) && adapter.getCurrentPage() <= 0) {
                adapter.setCurrentItemsField(itemsField);
                adapter.loadData();
            } else {
                // If the items field is unchanged or none is set yet, the feed is fetched again.
                adapter.setCurrentItemsField(itemsField);
                adapter.loadFeed();
            }
        }
    }

    public TableFiltersView getFiltersView() {
        return filtersView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (adapter != null) {
            // Adapter keys and "activeFilter" share one Bundle, so their key names must stay
            // distinct.
            adapter.onSaveInstanceState(outState);
        }

        if (filtersView != null) {
            outState.putInt("activeFilter", filtersView.getActiveFilter());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
