/*
 * End-to-end tests of an episode's detail screen, run through the app itself. Each test resets the
 * app, picks the first language, launches the tabs and reaches an episode by tapping rows from the
 * programs tab onward. They check the detail's texts and action buttons, sharing, embedded pages,
 * bookmarking, downloads written to disk, and audio playback with its controller and notification.
 * They use the local feed server's data and Robolectric shadows for the media player, the web
 * view, notifications and started intents.
 */
package com.bradabex.projecthannah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradabex.codebase.ActionButtonView;
import com.bradabex.codebase.BaseScreenFragment;
import com.bradabex.codebase.BookmarkManager;
import com.bradabex.codebase.DownloadManager;
import com.bradabex.codebase.EmbeddedPageFragmentController;
import com.bradabex.codebase.MediaPlayerFragmentController;
import com.bradabex.codebase.R;
import com.bradabex.codebase.TabsMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native graphics gives real text layout, which the read-more check depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {

    /**
     * The episode's media URLs, which are also the keys DownloadManager uses for its checks and
     * file paths below.
     */
    static final String AUDIO = "http://localhost:8089/media/e1.mp3";
    static final String VIDEO = "http://localhost:8089/media/e1.mp4";

    private TabsMainActivity tabs;

    @Before
    public void setUp() throws Exception {
        // The reset runs first, so each test gets fresh singletons before the language and the
        // tabs are set up.
        AppRule.reset();
        // the device plays any media it is given for 3 seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Language 0 is stored first, so the launched activity shows the tabs rather than sending
        // the user to the language picker.
        TabsTest.pickLanguage(0);
        tabs = AppRule.launchTabs();
    }

    /** Programs tab, the first program, then its episode at the given row. */
    static Fragment openEpisode(TabsMainActivity tabs, int row) throws Exception {
        // The programs list fills in later, so the test waits for at least three rows before
        // tapping row 1.
        final ListView programs = (ListView) AppRule.tapTab(tabs, 1).getView().findViewById(R.id.listView);
        AppRule.waitFor(() -> programs.getChildCount() >= 3);
        programs.performItemClick(programs.getChildAt(1), 1, 1);
        final ListView episodes = (ListView) AppRule.shown(tabs).getView().findViewById(R.id.listView);
        // Waits until the wanted row exists as a child view. In the unscrolled list the child
        // index equals the row's position.
        AppRule.waitFor(() -> episodes.getChildCount() > row);
        episodes.performItemClick(episodes.getChildAt(row), row, row);
        return AppRule.shown(tabs);
    }

    /**
     * Returns the action buttons' labels in the order they appear in actionView.
     */
    private static List<String> buttonLabels(View detail) {
        List<String> labels = new ArrayList<>();
        ViewGroup actions = (ViewGroup) detail.findViewById(R.id.actionView);
        for (int i = 0; i < actions.getChildCount(); i++) {
            labels.add(((TextView) actions.getChildAt(i).findViewById(R.id.actionButtonLabel)).getText().toString());
        }
        return labels;
    }

    private static ActionButtonView button(View detail, String label) {
        ViewGroup actions = (ViewGroup) detail.findViewById(R.id.actionView);
        // Finds a button through the label list. An unknown label gives index -1, and getChildAt
        // then returns null.
        return (ActionButtonView) actions.getChildAt(buttonLabels(detail).indexOf(label));
    }

    private static void tap(ActionButtonView button) {
        // The tap goes to the button's imageButton child, not to the ActionButtonView itself.
        button.findViewById(R.id.imageButton).performClick();
    }

    @Test
    public void theDetailShowsItsTextsButtonsAndOpensTheirScreens() throws Exception {
        Fragment detail = openEpisode(tabs, 0);
        final View view = detail.getView();
        assertEquals("Hope Episode 1", ((TextView) view.findViewById(R.id.headerTitle)).getText().toString());
        // a list of verses is joined, and the icon follows the text left to right
        assertEquals("John 3:16, Romans 8:28 \uf02d", ((TextView) view.findViewById(R.id.labelScripture)).getText().toString());
        // The assertion checks the order of the buttons as well as which ones are present.
        assertEquals(List.of("Listen", "Download Audio", "Watch", "Download Video", "Full Transcript", "Share", "Feedback"), buttonLabels(view));

        // the long description is cut, and read more / read less toggles it
        final TextView readMore = (TextView) view.findViewById(R.id.readMore);
        // The read-more link becomes visible only after layout has run, so the test waits for it
        // instead of checking at once.
        AppRule.waitFor(() -> readMore.getVisibility() == View.VISIBLE);
        assertEquals("read more \uf0d7", readMore.getText().toString());
        // Tapping the description toggles the expanded state, and the link's text follows it.
        view.findViewById(R.id.labelDescription).performClick();
        assertEquals("read less \uf0d8", readMore.getText().toString());

        tap(button(view, "Share"));
        // Share starts a chooser, and the shared text is in the EXTRA_TEXT of the intent the
        // chooser wraps.
        Intent chooser = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the video's path is relative to app.baseUrl
        assertEquals("http://localhost:8089/media/e1.mp4",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        tap(button(view, "Full Transcript"));
        Fragment transcript = AppRule.shown(tabs);
        assertTrue(transcript instanceof EmbeddedPageFragmentController);
        // the path is joined to app.baseUrl and, having a query, takes the language with "&"
        assertTrue(shadowOf((WebView) transcript.getView().findViewById(R.id.webView)).getLastLoadedUrl()
                .startsWith("http://localhost:8089/transcript.html?episode=e1&lang=1"));
        // Back pops the transcript and returns to the episode detail.
        tabs.onBackPressed();

        // The shown screen is looked up again after Back instead of reusing the earlier view.
        tap(button(AppRule.shown(tabs).getView(), "Feedback"));
        assertEquals("http://localhost:8089/feedback.html?id=e1",
                shadowOf((WebView) AppRule.shown(tabs).getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void anEpisodeMarkedNoDownloadsHasNoDownloadButtons() throws Exception {
        // Row 2 is an episode whose data allows no downloads, so only the other buttons remain.
        View view = openEpisode(tabs, 2).getView();
        assertEquals(List.of("Listen", "Full Transcript", "Share", "Feedback"), buttonLabels(view));
        assertEquals("Psalm 23 \uf02d", ((TextView) view.findViewById(R.id.labelScripture)).getText().toString());
    }

    @Test
    public void downloadingTheAudioStoresTheFileAndASecondTapRemovesIt() throws Exception {
        final View view = openEpisode(tabs, 0).getView();
        final ActionButtonView download = button(view, "Download Audio");
        DownloadManager downloads = DownloadManager.getInstance();
        // The finally block removes the file even when an assertion fails, so later tests start
        // without it.
        try {
            tap(download);
            // The second button's label changes only once the download has finished, so waiting on
            // it paces the test to the background work.
            AppRule.waitFor(() -> buttonLabels(view).get(1).equals("Remove Download"));
            assertTrue(downloads.downloadExists(AUDIO));
            // The exact byte count checks that the whole file was written.
            assertEquals(12452, new java.io.File(downloads.getFullPath(AUDIO)).length());
            // Once the download has finished its percentage label is hidden.
            assertEquals(View.GONE, download.findViewById(R.id.actionButtonPerc).getVisibility());

            // A second tap on the same button deletes both the file and its record at once, with
            // no wait.
            tap(download);
            assertFalse(downloads.downloadExists(AUDIO));
            assertFalse(new java.io.File(downloads.getFullPath(AUDIO)).exists());
            // With the file gone, the button reads Download Audio again.
            assertEquals("Download Audio", buttonLabels(view).get(1));
        } finally {
            downloads.removeDownload(AUDIO);
        }
    }

    @Test
    public void aFailedDownloadIsNotRecordedAndARunningOneIsQueued() throws Exception {
        final View view = openEpisode(tabs, 0).getView();
        final DownloadManager downloads = DownloadManager.getInstance();
        // a folder where the file should go: the file can't be written
        File target = new File(downloads.getFullPath(AUDIO));
        // mkdirs turns the download's target path into a directory, so writing the file there
        // fails.
        target.mkdirs();
        try {
            tap(button(view, "Download Audio"));
            // The test waits for the failed download to end, then checks that no entry was kept
            // and the button reverted.
            AppRule.waitFor(() -> !downloads.isDownloading(AUDIO));
            assertNull(downloads.getEntry(AUDIO, DownloadManager.DOWNLOADS));
            assertEquals("Download Audio", buttonLabels(view).get(1));

            tap(button(view, "Download Video"));
            // This is checked right after the tap, before the looper runs again, so the download
            // is still in progress.
            assertTrue(downloads.isDownloading(VIDEO));
            AppRule.waitFor(() -> downloads.downloadExists(VIDEO));
            assertFalse(downloads.isDownloading(VIDEO));
        } finally {
            // Deleting the empty directory frees the path for later tests.
            target.delete();
            downloads.removeDownload(VIDEO);
        }
    }

    @Test
    public void shareOnAnEpisodeWithoutMediaStillOpensTheChooser() throws Exception {
        openEpisode(tabs, 0);
        // Back from the episode leaves the episodes list on screen, and its navigateOnClick then
        // opens a made-up episode.
        tabs.onBackPressed();
        // The episode has only text fields and no audio or video.
        Map<String, Object> episode = new HashMap<>();
        episode.put("id", "e9");
        episode.put("title", "Text Only");
        episode.put("description", "No audio or video.");
        ((BaseScreenFragment) AppRule.shown(tabs)).navigateOnClick(episode, null);
        View view = AppRule.shown(tabs).getView();
        // Without media, only Share and Feedback remain.
        assertEquals(List.of("Share", "Feedback"), buttonLabels(view));
        tap(button(view, "Share"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tabs).getNextStartedActivity().getAction());
    }

    @Test
    public void theStarBookmarksTheEpisodeAndTakesItOut() throws Exception {
        View view = openEpisode(tabs, 0).getView();
        Button star = (Button) view.findViewById(R.id.rightButton);
        // The empty-star drawable is kept so later drawables can be compared by constant state,
        // which drawables from the same resource share.
        Drawable empty = star.getCompoundDrawables()[0];

        star.performClick();
        // The bookmark is stored under the episode's id in the "episodes" group, together with its
        // title.
        assertEquals("Hope Episode 1", BookmarkManager.getInstance().getEntry("e1", "episodes").get("title"));
        // A different constant state shows the star's drawable changed after the tap.
        assertNotSame(empty.getConstantState(), star.getCompoundDrawables()[0].getConstantState());

        star.performClick();
        assertNull(BookmarkManager.getInstance().getEntry("e1", "episodes"));
        // Taking the bookmark out restores the empty-star drawable.
        assertEquals(empty.getConstantState(), star.getCompoundDrawables()[0].getConstantState());
    }

    @Test
    public void listenPlaysTheAudioWithItsControllerAndNotificationAndBackStopsIt() throws Exception {
        View detail = openEpisode(tabs, 0).getView();
        tap(button(detail, "Listen"));
        final MediaPlayerFragmentController player = (MediaPlayerFragmentController) AppRule.shown(tabs);
        SurfaceView surface = (SurfaceView) player.getView().findViewById(R.id.videoSurface);
        SurfaceHolder holder = surface.getHolder();
        // The shadow surface never reports its own creation, so the test calls surfaceCreated on
        // every registered callback to let the player start.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        AppRule.waitFor(player::isPlaying);
        // While the audio plays, the tab bar's container is hidden.
        assertEquals(View.GONE, tabs.findViewById(R.id.tabscrollcontainer).getVisibility());

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted during playback.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(View.GONE, player.getView().findViewById(R.id.progressBar).getVisibility());
        Button pause = (Button) player.getView().findViewById(R.id.pause);
        assertEquals("Pause", pause.getText().toString());
        // The total time comes from the 3000 ms duration set in setUp, formatted by formatTime as
        // 0:03.
        assertEquals("0:03", ((TextView) player.getView().findViewById(R.id.time)).getText().toString());
        pause.performClick();
        assertFalse(player.isPlaying());
        assertEquals("Play", pause.getText().toString());
        pause.performClick();
        assertTrue(player.isPlaying());

        // Reflection reads the screen's private MediaPlayer, so it can still be checked after the
        // screen is gone.
        Field field = MediaPlayerFragmentController.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer media = (MediaPlayer) field.get(player);
        tabs.onBackPressed();
        // Back stops the audio and removes the notification.
        assertFalse(media.isPlaying());
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(AppRule.shown(tabs) instanceof ProgramDetailFragmentController);
        // the screen's player is released with it, and its controller no longer asks it the time
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
        // Two seconds of looper time run the posts still pending. Only after they run is the tab
        // bar expected to be visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tabscrollcontainer).getVisibility());
    }
}
