/*
 * Checks how FeedAdapter works out its pages, loads a filter's own feed, restores saved items and
 * ends a failed load. The rule tests build adapters straight over a config map whose "data" entry
 * holds a canned response made by response(). The other tests launch the tabs activity and drive
 * the prayer tab's list through the shared AppRule helpers.
 */
package com.bradabex.projecthannah;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradabex.codebase.AppConfig;
import com.bradabex.codebase.FeedAdapter;
import com.bradabex.codebase.FeedFragmentController;
import com.bradabex.codebase.R;
import com.bradabex.codebase.TableFiltersView;
import com.bradabex.codebase.TabsMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same state, so nothing left by an earlier test changes the
        // counts asserted here.
        AppRule.reset();
    }

    /**
     * Fills the caller's map in place: "itemsField" names the response key that holds the rows,
     * and "data" holds the response. The map stays shared with the adapter, so a caller can still
     * edit it afterwards, as the restore test does. The adapter starts from an empty row list.
     */
    private static FeedAdapter adapterOver(Map<String, Object> config, Object response) {
        config.put("itemsField", "items");
        config.put("data", response);
        return new FeedAdapter(RuntimeEnvironment.getApplication(), new FeedFragmentController(), config,
                new ArrayList<Map<String, Object>>(), null, true, null);
    }

    /**
     * fields are read as name/value pairs, so they must come in even numbers with String names.
     * For example, response(2, "page", 1) gives {items: [{title: item 0}, {title: item 1}], page:
     * 1}.
     */
    private static Map<String, Object> response(int items, Object... fields) {
        Map<String, Object> response = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < items; i++) {
            // The item is copied into a HashMap, so each row is a mutable map rather than the
            // immutable singleton.
            list.add(new HashMap<String, Object>(Collections.singletonMap("title", "item " + i)));
        }
        response.put("items", list);
        for (int i = 0; i < fields.length; i += 2) {
            response.put((String) fields[i], fields[i + 1]);
        }
        return response;
    }

    @Test
    public void pagesComeFromTheTotalResultsThePageVariableOrTheConfiguredTotal() {
        Map<String, Object> config = new HashMap<>();
        config.put("totalResultsField", "totalResults");
        config.put("pageField", "page");
        // 45 results at 20 a page is 2.25 pages, rounded up to 3. The current page comes from the
        // "page" field.
        FeedAdapter byTotal = adapterOver(config, response(20, "totalResults", 45, "count", 20, "page", 1));
        assertEquals(3, byTotal.getTotalPages());
        assertEquals(1, byTotal.getCurrentPage());

        config = new HashMap<>();
        config.put("pageVariableField", "pageParam");
        // When only a page variable is named, the total stays -1 (unknown) until a page comes back
        // empty, which sets it to 0.
        FeedAdapter byVariable = adapterOver(config, response(4, "pageParam", "p"));
        assertEquals("p", byVariable.getPageFieldVariable());
        assertEquals(-1, byVariable.getTotalPages());
        byVariable.setFeedResponse(response(0, "pageParam", "p"));
        byVariable.loadData();
        assertEquals(0, byVariable.getTotalPages());

        config = new HashMap<>();
        config.put("totalPages", 5);
        // The configured total of 5 holds until an empty page arrives. After that empty page the
        // current page is 2, and the total drops to match it.
        FeedAdapter byConfig = adapterOver(config, response(3));
        assertEquals(5, byConfig.getTotalPages());
        byConfig.setFeedResponse(response(0));
        byConfig.loadData();
        assertEquals(2, byConfig.getCurrentPage());
        assertEquals(2, byConfig.getTotalPages());

        // With no paging keys both counters stay 0, and all three rows still load.
        FeedAdapter unpaged = adapterOver(new HashMap<String, Object>(), response(3));
        assertEquals(0, unpaged.getCurrentPage());
        assertEquals(0, unpaged.getTotalPages());
        assertEquals(3, unpaged.getCount());
    }

    @Test
    public void aFilterWithItsOwnUrlLoadsThatFeedAndThePageVariableFeedPagesToItsEnd() throws Exception {
        TabsTest.pickLanguage(0);
        TabsMainActivity tabs = AppRule.launchTabs();
        final ListView list = (ListView) AppRule.tapTab(tabs, 3).getView().findViewById(R.id.listView);
        final FeedAdapter adapter = FeedsTest.feed(list);
        // Waits for the first page so that the rows and counters below are settled.
        AppRule.waitFor(() -> adapter.getCurrentPage() >= 1 && !adapter.isLoading());
        // Child 0 is the list's header, so the first feed row is child 1.
        assertEquals("Today", AppRule.texts(list.getChildAt(1)).get(0));

        // 10 prayers, 4 a page: pages load on scrolling until one comes back empty
        for (int i = 0; i < 5 && adapter.getTotalPages() != 0; i++) {
            // The page is captured before scrolling so that the wait below can tell when the next
            // page has arrived.
            final int page = adapter.getCurrentPage();
            // Scrolling to the last row is what asks the adapter for the next page.
            list.setSelection(adapter.getCount());
            AppRule.waitFor(() -> adapter.getCurrentPage() > page && !adapter.isLoading());
        }
        // Pages 1 to 3 bring 4, 4 and 2 rows. Page 4 comes back empty, so the count is 10 and the
        // total becomes 0.
        assertEquals(4, adapter.getCurrentPage());
        assertEquals(10, adapter.getCount());
        assertEquals(0, adapter.getTotalPages());

        TableFiltersView filters = ((FeedFragmentController) AppRule.shown(tabs)).getFiltersView();
        ((ViewGroup) filters.getChildAt(0)).getChildAt(1).performClick();
        AppRule.waitFor(() -> adapter.getCount() == 3 && !adapter.isLoading());
        assertEquals("Listener request 1: pray for my family.", adapter.getItem(0).get("prayer"));
    }

    @Test
    public void aResponseWithoutItsListLoadsNothingAndASavedTopLevelArrayIsRestored() {
        // A response without the "items" key yields no rows and throws nothing.
        assertEquals(0, adapterOver(new HashMap<String, Object>(), Collections.singletonMap("other", 1)).getCount());

        Map<String, Object> config = new HashMap<>();
        // The data is the bare list itself, not a map that wraps it.
        FeedAdapter array = adapterOver(config, response(2).get("items"));
        Bundle saved = new Bundle();
        array.onSaveInstanceState(saved);
        // "data" is removed so that the restored rows can only come from the bundle.
        config.remove("data");
        FeedAdapter restored = new FeedAdapter(RuntimeEnvironment.getApplication(), new FeedFragmentController(), config,
                new ArrayList<Map<String, Object>>(), null, false, saved);
        assertEquals(2, restored.getCount());
        assertEquals("item 1", restored.getItem(1).get("title"));
    }

    @Test
    public void aFailedRequestEndsTheLoadAndHidesTheSpinner() throws Exception {
        TabsTest.pickLanguage(0);
        ((Map<String, Object>) AppConfig.getInstance().getObject("screens.prayer.config")).put("url", "missing.json");
        TabsMainActivity tabs = AppRule.launchTabs();
        final FeedFragmentController prayer = (FeedFragmentController) AppRule.tapTab(tabs, 3);
        ListView list = (ListView) prayer.getView().findViewById(R.id.listView);
        final FeedAdapter adapter = FeedsTest.feed(list);
        AppRule.waitFor(() -> !adapter.isLoading());
        // The spinner must be hidden even though the load failed.
        assertEquals(View.GONE, prayer.getFeedLoading().getVisibility());
        assertEquals(0, adapter.getCount());
    }
}
