/*
 * Builds the tab bar from the config's "tabs" list and keeps three parallel lists, all indexed by
 * tab position: each tab's config, the ScreenInfo it shows, and its indicator view. A tab's screen
 * is created by BaseScreenFragment.instantiate on the first visit and reused after that.
 * setCurrentFragment records a pushed screen for the current tab, so returning to that tab shows
 * it again. Before any of this, the image loader is initialised once per process, and if no
 * language is stored the activity sends the user to SettingsActivity instead.
 */
package com.bradabex.codebase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The launcher: opens the language picker while no language is stored, else shows the tab bar of
 * the configured "tabs" and the chosen tab's screen. Each tab keeps the screen last shown on it.
 */
public class TabsMainActivity extends FragmentActivity {

    protected List<Map<String, Object>> tabs = new ArrayList<Map<String, Object>>();
    protected List<ScreenInfo> tabScreens = new ArrayList<ScreenInfo>();
    protected List<View> tabIndicators = new ArrayList<View>();
    /**
     * The value is -1 until the first showTab, and onBackPressed finishes the activity while it is
     * -1.
     */
    protected int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConfig config = AppConfig.getInstance(getApplicationContext());
        // ImageLoader is a process-wide singleton, and this check stops it from being initialised
        // again when the activity is recreated.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());
        }

        if (!config.isLanguageSet()) {
            startActivity(new Intent(this, SettingsActivity.class));
            // The activity finishes and returns, so no tab UI is ever built without a language.
            finish();
            return;
        }

        setContentView(R.layout.tabs_fragment);
        final HorizontalScrollView tabScroll = (HorizontalScrollView) findViewById(R.id.tabscroll);
        final ViewGroup tabBar = (ViewGroup) tabScroll.getChildAt(0);

        for (Object tab : config.getListObject("tabs")) {
            // The index is captured before the tab is added, so each click listener keeps its own
            // position: the first tab gets 0 and the second gets 1.
            final int index = tabs.size();
            Map<String, Object> tabConfig = (Map<String, Object>) tab;
            tabs.add(tabConfig);
            // A null placeholder keeps tabScreens the same length as tabs, and showTab creates the
            // screen on the first visit.
            tabScreens.add(null);

            View indicator = getLayoutInflater().inflate(R.layout.tab_indicator, tabBar, false);
            ImageView icon = (ImageView) indicator.findViewById(R.id.tabIconImage);
            // An icon name with no matching drawable gives null, which leaves the image empty.
            icon.setImageDrawable(ResourceMap.getInstance().getDrawableByName(this, (String) tabConfig.get("icon")));
            TextView label = (TextView) indicator.findViewById(R.id.tabLabel);
            label.setText(config.getTranslatedText((String) tabConfig.get("title")));
            label.setTypeface(config.getCurrentFont(label.getTypeface()));
            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            tabBar.addView(indicator);
            tabIndicators.add(indicator);
        }

        findViewById(R.id.navigation_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabScroll.fullScroll(View.FOCUS_LEFT);
            }
        });
        findViewById(R.id.navigation_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
        // The arrows show only when the tabs are wider than the bar.
        tabScroll.post(new Runnable() {
            @Override
            public void run() {
                // Widths are known only after the first layout pass. tabBar is the scroll view's
                // first child, and its width is compared with the width of the visible bar.
                int arrows = tabBar.getWidth() > tabScroll.getWidth() ? View.VISIBLE : View.GONE;
                findViewById(R.id.navigation_left).setVisibility(arrows);
                findViewById(R.id.navigation_right).setVisibility(arrows);
            }
        });

        // Opens the first tab, which needs at least one configured tab.
        showTab(0);
    }

    protected void showTab(int index) {
        ScreenInfo screenInfo = tabScreens.get(index);
        if (screenInfo == null) {
            // The screen is created from the tab's "screen" name with no parent and no data. The
            // fragment's own ScreenInfo is then stored with the fragment attached.
            BaseScreenFragment fragment = BaseScreenFragment.instantiate(this, null, (String) tabs.get(index).get("screen"), null, null);
            screenInfo = fragment.getScreenInfo();
            screenInfo.fragment = fragment;
            tabScreens.set(index, screenInfo);
        }
        currentTab = index;
        for (int i = 0; i < tabIndicators.size(); i++) {
            // The chosen indicator gets one colour and every other indicator gets a second.
            tabIndicators.get(i).setBackgroundColor(i == index ? 0xFF5B3A7A : 0xFF2E1D3D);
        }
        // All tabs push on the activity's one back stack, so a pop may restore another tab's
        // screen: once it has run, the tab's own screen is put back unless it already shows.
        getSupportFragmentManager().executePendingTransactions();
        // replace is used without addToBackStack, so switching tabs pushes nothing for Back to
        // undo.
        if (!screenInfo.fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.realtabcontent, screenInfo.fragment)
                    .commit();
        }
    }

    /**
     * The current tab now shows this screen, e.g. one pushed with addFragmentToStack.
     */
    public void setCurrentFragment(ScreenInfo screenInfo) {
        // Replaces the current tab's entry, so leaving this tab and coming back shows the pushed
        // screen. currentTab must already be 0 or more.
        tabScreens.set(currentTab, screenInfo);
        showTab(currentTab);
    }

    public void changeTab(String screenName) {
        for (int i = 0; i < tabs.size(); i++) {
            // The first tab whose "screen" equals the name is shown. With no match nothing
            // changes, and screenName must not be null.
            if (screenName.equals(tabs.get(i).get("screen"))) {
                showTab(i);
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A screen with a parentFragment pops back to that parent. A screen without one makes Back
        // close the activity, and so does the state before any tab has been shown.
        BaseScreenFragment fragment = currentTab >= 0 ? tabScreens.get(currentTab).fragment : null;
        if (fragment != null && fragment.parentFragment != null) {
            fragment.popFragmentFromStack();
        } else {
            finish();
        }
    }
}
