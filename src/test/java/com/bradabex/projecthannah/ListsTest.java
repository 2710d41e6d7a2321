/*
 * Covers the downloads, bookmarks and search list tabs. tab() taps a tab and waits until its rows
 * are laid out. rows() collects the texts of every visible row. Downloads and bookmarks live in
 * shared managers, so tests that add entries remove them in finally blocks. That keeps later
 * tests, which expect empty lists, unaffected.
 */
package com.bradabex.projecthannah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradabex.codebase.AppConfig;
import com.bradabex.codebase.BookmarkManager;
import com.bradabex.codebase.DownloadManager;
import com.bradabex.codebase.DownloadOperation;
import com.bradabex.codebase.DownloadsAdapter;
import com.bradabex.codebase.R;
import com.bradabex.codebase.TabsMainActivity;
import com.bradabex.codebase.util.AsyncFileDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private TabsMainActivity tabs;

    @Before
    public void setUp() throws Exception {
        AppRule.reset();
        TabsTest.pickLanguage(0);
        tabs = AppRule.launchTabs();
    }

    private ListView tab(int index) throws InterruptedException {
        final ListView list = (ListView) AppRule.tapTab(tabs, index).getView().findViewById(R.id.listView);
        // At most four rows are expected to be laid out. Math.min keeps a shorter list from
        // waiting forever.
        AppRule.waitFor(() -> list.getChildCount() == Math.min(list.getAdapter().getCount(), 4));
        return list;
    }

    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppRule.texts(list.getChildAt(i)));
        }
        return rows;
    }

    @Test
    public void aFinishedDownloadIsListedAndOpensItsEpisode() throws Exception {
        // With no downloads the tab shows a single placeholder row, and that row cannot be tapped.
        ListView empty = tab(6);
        assertEquals(List.of("", "No Downloads", ""), AppRule.texts(empty.getChildAt(0)));
        assertFalse(empty.getAdapter().isEnabled(0));
        DownloadManager downloads = DownloadManager.getInstance(tabs);
        try {
            final View detail = DetailTest.openEpisode(tabs, 0).getView();
            ((ViewGroup) detail.findViewById(R.id.actionView)).getChildAt(1).findViewById(R.id.imageButton).performClick();
            AppRule.waitFor(() -> downloads.downloadExists(DetailTest.AUDIO));

            ListView list = tab(6);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Hope Episode 1", AppRule.texts(list.getChildAt(0)).get(1));
            list.performItemClick(list.getChildAt(0), 0, 0);
            assertEquals("Hope Episode 1", ((ProgramDetailFragmentController) AppRule.shown(tabs)).getHeaderTitle());
        } finally {
            // Removed even if an assertion fails, so that the empty-downloads check still holds
            // for later tests.
            downloads.removeDownload(DetailTest.AUDIO);
        }
    }

    @Test
    public void aStarredEpisodeIsListedUnderItsGroupAndOpens() throws Exception {
        // Two bookmark groups give a section header per group, each with a placeholder row while
        // empty.
        assertEquals(List.of(List.of("Episodes"), List.of("", "No bookmarks", ""), List.of("Programs"), List.of("", "No bookmarks", "")),
                rows(tab(5)));

        // The right header button stars episode 2.
        DetailTest.openEpisode(tabs, 1).getView().findViewById(R.id.rightButton).performClick();
        ListView list = tab(5);
        // The starred episode sits at row 1, under the "Episodes" header. Only the header row is
        // disabled.
        assertEquals(List.of("\uf054", "Hope Episode 2", "Grace Lee"), AppRule.texts(list.getChildAt(1)));
        assertTrue(list.getAdapter().isEnabled(1));
        assertFalse(list.getAdapter().isEnabled(0));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Hope Episode 2", ((ProgramDetailFragmentController) AppRule.shown(tabs)).getHeaderTitle());
    }

    @Test
    public void withOneBookmarkGroupThereAreNoSectionHeaders() throws Exception {
        ((Map<String, Object>) AppConfig.getInstance().getObject("bookmarks")).remove("programs");
        Map<String, Object> episode = new HashMap<>();
        episode.put("id", "e9");
        episode.put("title", "Saved Episode");
        BookmarkManager.getInstance(tabs).addEntry("e9", "episodes", episode);
        ListView list = tab(5);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Saved Episode", AppRule.texts(list.getChildAt(0)).get(1));
    }

    @Test
    public void eachSearchListsItsOwnMatchesAndATapOpensTheEpisode() throws Exception {
        final ListView list = tab(4);
        View search = AppRule.shown(tabs).getView();
        EditText query = (EditText) search.findViewById(R.id.editText);

        query.setText("grace");
        search.findViewById(R.id.searchButton).performClick();
        // The first search finds two matches.
        AppRule.waitFor(() -> list.getAdapter().getCount() == 2);
        query.setText("peace");
        search.findViewById(R.id.searchButton).performClick();
        // Waits on both the count and the row text, so that results left from "grace" are not read
        // by mistake.
        AppRule.waitFor(() -> list.getChildCount() == 1 && "Peace Episode 1".equals(AppRule.texts(list.getChildAt(0)).get(1)));
        // The second search replaces the earlier matches instead of adding to them.
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        final Fragment detail = AppRule.shown(tabs);
        // the episode is fetched by its url
        AppRule.waitFor(() -> ((ViewGroup) detail.getView().findViewById(R.id.actionView)).getChildCount() > 0);
        assertEquals("Peace Episode 1", ((TextView) detail.getView().findViewById(R.id.headerTitle)).getText().toString());
    }

    @Test
    public void downloadsUnderWayFollowTheFinishedOnesWithTheirProgress() throws Exception {
        DownloadManager downloads = DownloadManager.getInstance(tabs);
        Map<String, Object> finished = new HashMap<>();
        finished.put("title", "Finished");
        // A finished download is recorded directly, with no file being fetched.
        downloads.addEntry("http://localhost:8089/finished.mp3", DownloadManager.DOWNLOADS, finished);
        Map<String, Object> running = new HashMap<>();
        running.put("title", "Running");
        // A queued operation stands for a download under way. Its downloader is built with two
        // null arguments.
        downloads.addToQueue(new DownloadOperation("http://localhost:8089/running.mp3", running,
                new AsyncFileDownloader(null, null, tabs.getWindow()), null));
        try {
            ListView list = tab(6);
            DownloadsAdapter adapter = (DownloadsAdapter) list.getAdapter();
            // Finished entries come first, then queued ones. A queued row carries its
            // DownloadOperation under "operation".
            assertEquals(2, adapter.getCount());
            assertEquals("Finished", adapter.getItem(0).get("title"));
            assertTrue(adapter.getItem(1).get("operation") instanceof DownloadOperation);
            assertEquals("Running", AppRule.texts(list.getChildAt(1)).get(1));
            // Only the running row shows its progress bar.
            assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.progressBar).getVisibility());
            assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.progressBar).getVisibility());
            // Positions past the end yield null rather than throwing.
            assertNull(adapter.getItem(2));
        } finally {
            // Both are removed so that later tests see no downloads.
            downloads.removeFromQueue("http://localhost:8089/running.mp3");
            downloads.removeDownload("http://localhost:8089/finished.mp3");
        }
    }
}
