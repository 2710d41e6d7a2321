/*
 * Drives the feed screens of the running tabs activity: the home feed, the paged and filtered
 * program feed, and the carousel header. Each test resets, picks language 0 and launches the tabs.
 * Screens are then reached by tapping tabs, rows and carousel pages. list() always reads the list
 * of the fragment shown at that moment, so it is called again after every navigation. feed() is
 * shared with the other test classes.
 */
package com.bradabex.projecthannah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradabex.codebase.CarouselView;
import com.bradabex.codebase.EmbeddedPageFragmentController;
import com.bradabex.codebase.FeedAdapter;
import com.bradabex.codebase.R;
import com.bradabex.codebase.TableFiltersView;
import com.bradabex.codebase.TabsMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    /**
     * The activity launched in setUp. Each test gets a new one.
     */
    private TabsMainActivity tabs;

    @Before
    public void setUp() throws Exception {
        AppRule.reset();
        TabsTest.pickLanguage(0);
        tabs = AppRule.launchTabs();
    }

    /**
     * The view is looked up again on each call. A list fetched before navigating still points at
     * the old screen.
     */
    private ListView list() {
        return (ListView) AppRule.shown(tabs).getView().findViewById(R.id.listView);
    }

    /** The feed adapter under a list that has a header. */
    static FeedAdapter feed(ListView list) {
        // The cast holds only while the list has header or footer views. Only then does ListView
        // wrap its adapter in a HeaderViewListAdapter.
        return (FeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void theHomeFeedShowsThePrayerRequestsAndAboutRowAndTheirTapsNavigate() throws Exception {
        final ListView list = list();
        // Four rows: three prayer rows and the About row.
        AppRule.waitFor(() -> list.getChildCount() == 4);
        assertEquals(List.of("Today", "December 16", "Pray for mothers who raise their children alone & for their strength."),
                AppRule.texts(list.getChildAt(0)));
        assertEquals(List.of("December 14", "Pray for peace in our home."), AppRule.texts(list.getChildAt(2)));
        assertEquals("About Prayer Radio", AppRule.texts(list.getChildAt(3)).get(0));

        // Tapping the second row opens an embedded page. Its URL carries lang=1 for language index
        // 0.
        list.getChildAt(1).performClick();
        Fragment request = AppRule.shown(tabs);
        assertTrue(request instanceof EmbeddedPageFragmentController);
        WebView page = (WebView) request.getView().findViewById(R.id.webView);
        assertEquals("http://localhost:8089/listenerprayer.html?lang=1", shadowOf(page).getLastLoadedUrl());

        tabs.onBackPressed();
        // Fetched again after going back, since the home screen's list may be a new view.
        final ListView home = list();
        AppRule.waitFor(() -> home.getChildCount() == 4);
        // Row 3 is the About row, and tapping it opens the About screen.
        home.getChildAt(3).performClick();
        assertTrue(AppRule.shown(tabs) instanceof AboutFragmentController);
    }

    @Test
    public void theProgramFeedPagesFiltersAndOpensARow() throws Exception {
        AppRule.tapTab(tabs, 1);
        final ListView list = list();
        final FeedAdapter adapter = feed(list);
        // 12 programs in pages of 5; the one with no episodes is left out (removeEmpty)
        AppRule.waitFor(() -> adapter.getCurrentPage() == 2 && !adapter.isLoading());
        assertEquals(9, adapter.getCount());
        // Selecting the last row loads page 3, which brings the remaining 2 rows, so the count
        // becomes 11.
        list.setSelection(8);
        AppRule.waitFor(() -> adapter.getCurrentPage() == 3 && !adapter.isLoading());
        list.setSelection(0);
        // After scrolling back to the top, the wait lasts until row 1 shows Program 1 again.
        AppRule.waitFor(() -> "Program 1".equals(AppRule.texts(list.getChildAt(1)).get(1)));
        assertEquals(11, adapter.getCount());
        assertEquals(3, adapter.getTotalPages());
        assertEquals("Program 5", adapter.getItem(3).get("title"));
        View row = list.getChildAt(1);
        // the selectable indicator is FontAwesome's chevron
        assertEquals(List.of("\uf054", "Program 1", "Ruth Adams"), AppRule.texts(row));
        // The icon arrives asynchronously, so the test waits for its drawable.
        final ImageView icon = (ImageView) row.findViewById(R.id.imageView);
        AppRule.waitFor(() -> icon.getDrawable() != null);

        // Child 0 of the list is the filter bar header.
        TableFiltersView filters = (TableFiltersView) list.getChildAt(0);
        ((ViewGroup) filters.getChildAt(0)).getChildAt(1).performClick();
        AppRule.waitFor(() -> adapter.getCount() == 2);
        assertEquals(1, filters.getActiveFilter());
        assertEquals("Program 2", AppRule.texts(list.getChildAt(2)).get(1));

        // Position 1 is the first program, since position 0 is the header.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The episodes screen has its own list, so list() is called again.
        final ListView episodes = list();
        AppRule.waitFor(() -> episodes.getChildCount() >= 5);
        assertEquals("Program 1", ((TextView) AppRule.shown(tabs).getView().findViewById(R.id.headerTitle)).getText().toString());
        assertEquals("Weekly program 1 for women of faith.", AppRule.texts(AppRule.shown(tabs).getView().findViewById(R.id.feedHeader)).get(0));

        // This list's first row is at position 0.
        episodes.performItemClick(episodes.getChildAt(0), 0, 0);
        assertTrue(AppRule.shown(tabs) instanceof ProgramDetailFragmentController);
        assertEquals("Hope Episode 1", ((ProgramDetailFragmentController) AppRule.shown(tabs)).getHeaderTitle());
    }

    @Test
    public void theCarouselTakesTheSmallestImageWiderThanTheScreenAndItsUrlNavigates() throws Exception {
        AppRule.tapTab(tabs, 1);
        final View programs = AppRule.shown(tabs).getView();
        // The header becomes a CarouselView only once the carousel has loaded, so the test waits
        // on its type.
        AppRule.waitFor(() -> programs.findViewById(R.id.feedHeader) instanceof CarouselView);
        final CarouselView carousel = (CarouselView) programs.findViewById(R.id.feedHeader);
        ViewPager pages = (ViewPager) carousel.findViewById(R.id.carouselContent);
        assertEquals(2, pages.getAdapter().getCount());
        // the screen is 320 wide: of 320 and 640 the 640 image (640 x 240) is shown, scaled to 120 high
        AppRule.waitFor(() -> carousel.getLayoutParams().height == 120);
        // the arrow back shows once past the first image
        assertEquals(View.INVISIBLE, carousel.findViewById(R.id.carousel_left).getVisibility());
        // Moving to the second page is what shows the back arrow.
        pages.setCurrentItem(1);
        assertEquals(View.VISIBLE, carousel.findViewById(R.id.carousel_left).getVisibility());

        // Tapping the second carousel page follows its URL to the Hope for Today series, a list
        // screen with a Back button.
        pages.getChildAt(1).performClick();
        assertEquals("Hope for Today", ((com.bradabex.codebase.BaseScreenFragment) AppRule.shown(tabs)).getHeaderTitle());
        assertNotNull(AppRule.shown(tabs).getView().findViewById(R.id.listView));
        Button back = (Button) AppRule.shown(tabs).getView().findViewById(R.id.leftButton);
        assertEquals("Back", back.getText().toString());
    }
}
