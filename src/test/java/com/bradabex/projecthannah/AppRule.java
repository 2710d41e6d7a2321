/*
 * Shared setup for the Robolectric tests. reset clears the app's singletons and makes sure the
 * local feed server is running. launch starts an activity and drains the main looper, and the
 * other helpers find the shown fragment, tap tabs and collect the texts of views. waitFor is how
 * tests wait for the app's background work: it advances the paused looper in step with real
 * sleeps.
 */
package com.bradabex.projecthannah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradabex.codebase.AppConfig;
import com.bradabex.codebase.BookmarkManager;
import com.bradabex.codebase.DownloadManager;
import com.bradabex.codebase.R;
import com.bradabex.codebase.TabsMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import feedserver.FeedServer;

/** Test helpers: the feed stand-in on this machine, the app's start and waiting for its work. */
final class AppRule {

    private AppRule() {
    }

    /**
     * Robolectric gives each test a new application but keeps static fields: the app's singletons
     * are cleared so that each test starts as the app does.
     */
    static void reset() throws Exception {
        // Each of these classes must have a static field named exactly instance, or
        // getDeclaredField throws NoSuchFieldException.
        for (Class<?> type : new Class<?>[] {AppConfig.class, BookmarkManager.class, DownloadManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        startFeedServer();
    }

    static void startFeedServer() throws IOException {
        try {
            // The data folder is a relative path, so it is resolved against the directory the
            // tests run in. Only a BindException is absorbed, taken to mean the port is already
            // held; any other IOException reaches the caller.
            FeedServer.start(FeedServer.PORT, Paths.get("stubs/data"));
        } catch (BindException alreadyRunning) {
            // started by an earlier test in this JVM
        }
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds, for
     * at most ten seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, ten seconds in all. Each round advances the looper's clock by
        // 50 ms and then sleeps 50 ms, so work on other threads can finish and post its results.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // One last idle runs whatever the final round posted before the condition is judged.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible, and the
        // idle then runs what those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static TabsMainActivity launchTabs() {
        return launch(TabsMainActivity.class, null);
    }

    /** The screen the tab host shows, once its pending fragment transactions have run. */
    static Fragment shown(TabsMainActivity tabs) {
        // Without running the pending commits, findFragmentById could still return the previous
        // screen.
        tabs.getSupportFragmentManager().executePendingTransactions();
        return tabs.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** Taps the tab at index in the tab bar and returns the screen it shows. */
    static Fragment tapTab(TabsMainActivity tabs, int index) {
        ((ViewGroup) ((ViewGroup) tabs.findViewById(R.id.tabscroll)).getChildAt(0)).getChildAt(index).performClick();
        return shown(tabs);
    }

    /** The texts of all TextViews under root, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Traversal is depth-first, with a node's own text before its children's, which yields
        // layout order.
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
