/*
 * Checks the web-page tabs, screen and media tracking, and startup with push notifications on.
 * showTab taps a tab and returns its WebView. trackedViews reads the Robolectric log lines tagged
 * "GoogleAnalytics" and keeps the text after "view: ". The tracked names are checked in the order
 * the test visits screens and taps actions.
 */
package com.bradabex.projecthannah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.bradabex.codebase.AppConfig;
import com.bradabex.codebase.DownloadManager;
import com.bradabex.codebase.ExternalPageFragmentController;
import com.bradabex.codebase.R;
import com.bradabex.codebase.TabsMainActivity;

import com.parse.ParseInstallation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * The video that the tracking test downloads and then removes.
     */
    private static final String VIDEO = "http://localhost:8089/media/e1.mp4";

    @Before
    public void setUp() throws Exception {
        AppRule.reset();
    }

    private static WebView showTab(TabsMainActivity tabs, int index) {
        return (WebView) AppRule.tapTab(tabs, index).getView().findViewById(R.id.webView);
    }

    private static List<String> trackedViews() {
        List<String> views = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            // 6 is the length of "view: ", so only the screen name is kept.
            views.add(item.msg.substring(item.msg.indexOf("view: ") + 6));
        }
        return views;
    }

    @Test
    public void theInlineAboutAndExternalPagesShowTheirContent() throws Exception {
        // Language index 1, whose feed has its own monthly message.
        TabsTest.pickLanguage(1);
        TabsMainActivity tabs = AppRule.launchTabs();

        final WebView monthly = showTab(tabs, 2);
        // The page is loaded as HTML data, so the test waits for loadDataWithBaseURL.
        AppRule.waitFor(() -> shadowOf(monthly).getLastLoadDataWithBaseURL() != null);
        // given as text, not as a data URL, so that its "#" and "%" stay as they are
        String html = shadowOf(monthly).getLastLoadDataWithBaseURL().data;
        // the language's own feed: image, title, date and copy
        assertTrue(html.contains("<div id='mainimg'><img src='http://localhost:8089/img/monthly.png'/></div><h1>الرسالة الشهرية</h1><h3>ديسمبر ٢٠١٤</h3><p>أصدقائي الأعزاء</p>"));

        String about = shadowOf(showTab(tabs, 8)).getLastLoadDataWithBaseURL().data;
        // the copy has no translation in this language: the English one, as text
        assertTrue(about.contains("<h1>Awareness</h1>A longer placeholder about this app."));

        WebView give = showTab(tabs, 7);
        assertTrue(AppRule.shown(tabs) instanceof ExternalPageFragmentController);
        // Language index 1 adds lang=2 to the page URL, just as index 0 adds lang=1 in the feed
        // tests.
        assertEquals("http://localhost:8089/give.html?lang=2", shadowOf(give).getLastLoadedUrl());
        assertTrue(give.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void screensDownloadsAndMediaAreTrackedOnlyWithAnAnalyticsId() throws Exception {
        // Earlier log lines would otherwise be counted as tracked views.
        ShadowLog.clear();
        TabsTest.pickLanguage(0);
        TabsMainActivity tabs = AppRule.launchTabs();
        showTab(tabs, 7);
        final android.view.View detail = DetailTest.openEpisode(tabs, 0).getView();
        ((ViewGroup) detail.findViewById(R.id.actionView)).getChildAt(0).findViewById(R.id.imageButton).performClick();
        // Runs the pending navigation so that the back press returns to the detail screen.
        tabs.getSupportFragmentManager().executePendingTransactions();
        tabs.onBackPressed();
        ViewGroup actions = (ViewGroup) AppRule.shown(tabs).getView().findViewById(R.id.actionView);
        // Action 2 is logged as "watchVideo", and action 3 below as "download".
        actions.getChildAt(2).findViewById(R.id.imageButton).performClick();
        tabs.getSupportFragmentManager().executePendingTransactions();
        tabs.onBackPressed();
        actions = (ViewGroup) AppRule.shown(tabs).getView().findViewById(R.id.actionView);
        actions.getChildAt(3).findViewById(R.id.imageButton).performClick();
        final DownloadManager downloads = DownloadManager.getInstance();
        try {
            // The "download" view appears in the list only once the file exists.
            AppRule.waitFor(() -> downloads.downloadExists(VIDEO));
            assertEquals(List.of("home", "give", "programs", "programseries", "programdetail", "listenAudio", "watchVideo", "download"),
                    trackedViews());
        } finally {
            downloads.removeDownload(VIDEO);
        }

        ShadowLog.clear();
        ((Map<String, Object>) AppConfig.getInstance().getObject("app")).remove("googleAnalyticsId");
        showTab(tabs, 8);
        assertEquals(List.of(), trackedViews());
    }

    @Test
    public void withPushOnTheApplicationStartsParseAndTheAppStillStarts() throws Exception {
        TabsTest.pickLanguage(0);
        Map<String, Object> app = (Map<String, Object>) AppConfig.getInstance().getObject("app");
        // Turned back off in finally, since the config is shared with later tests.
        app.put("pushNotifications", true);
        try {
            ((MainApplication) RuntimeEnvironment.getApplication()).onCreate();
            assertTrue(ParseInstallation.getCurrentInstallation() != null);

            TabsMainActivity tabs = AppRule.launchTabs();
            assertTrue(AppRule.shown(tabs) instanceof HomeFeedFragmentController);
        } finally {
            app.put("pushNotifications", false);
        }
    }
}
