package com.bradabex.projecthannah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradabex.codebase.AppConfig;
import com.bradabex.codebase.R;
import com.bradabex.codebase.SettingsActivity;
import com.bradabex.codebase.TabsMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Before
    public void setUp() throws Exception {
        AppRule.reset();
    }

    static void pickLanguage(int row) throws Exception {
        SettingsActivity picker = AppRule.launch(SettingsActivity.class, null);
        final ListView list = (ListView) picker.findViewById(R.id.listView);
        AppRule.waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        // a language with a font of its own is listed in that font
        TextView arabic = (TextView) list.getChildAt(1).findViewById(R.id.label);
        assertSame(AppConfig.getInstance().getCustomFontForLanguage("2"), arabic.getTypeface());
        list.performItemClick(list.getChildAt(row), row, row);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(TabsMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pickingALanguageStoresItAndTheTabsComeTranslated() throws Exception {
        pickLanguage(1);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("2", context.getSharedPreferences("translations", 0).getString("lang", null));
        assertEquals("_right", AppConfig.getInstance().getTextDirection());

        final TabsMainActivity tabs = AppRule.launchTabs();
        View bar = ((ViewGroup) tabs.findViewById(R.id.tabscroll)).getChildAt(0);
        assertEquals("الرئيسية", AppRule.texts(bar).get(0));
        assertEquals(9, ((ViewGroup) bar).getChildCount());
        assertNotNull(AppRule.shown(tabs));

        // nine tabs overflow the bar: the arrows show and scroll it
        final View scroll = tabs.findViewById(R.id.tabscroll);
        AppRule.waitFor(() -> tabs.findViewById(R.id.navigation_right).getVisibility() == View.VISIBLE);
        tabs.findViewById(R.id.navigation_right).performClick();
        AppRule.waitFor(() -> scroll.getScrollX() > 0);
        tabs.findViewById(R.id.navigation_left).performClick();
        AppRule.waitFor(() -> scroll.getScrollX() == 0);
    }

    @Test
    public void eachTabKeepsItsOwnScreensAndBackPopsOnlyThoseOrLeavesAtARoot() throws Exception {
        pickLanguage(0);
        TabsMainActivity tabs = AppRule.launchTabs();
        Fragment home = AppRule.shown(tabs);
        // the tab shown, tapped again, keeps its screen
        assertSame(home, AppRule.tapTab(tabs, 0));
        assertTrue(home.isVisible());

        // a program and its episode pushed, then back to the program
        Fragment programs = AppRule.tapTab(tabs, 1);
        DetailTest.openEpisode(tabs, 0);
        Button back = (Button) AppRule.shown(tabs).getView().findViewById(R.id.leftButton);
        assertEquals("Back", back.getText().toString());
        back.performClick();
        Fragment program = AppRule.shown(tabs);

        // the home feed pushes a listener request on its own tab; the program stays on Programs
        AppRule.tapTab(tabs, 0);
        final ListView homeList = (ListView) home.getView().findViewById(R.id.listView);
        AppRule.waitFor(() -> homeList.getChildCount() == 4);
        homeList.getChildAt(1).performClick();
        Fragment request = AppRule.shown(tabs);
        assertSame(program, AppRule.tapTab(tabs, 1));

        // back pops only the shown tab's screen
        tabs.onBackPressed();
        assertSame(programs, AppRule.shown(tabs));
        assertSame(request, AppRule.tapTab(tabs, 0));
        tabs.onBackPressed();
        assertSame(home, AppRule.shown(tabs));

        // back at a root screen leaves the app, whatever another tab has pushed
        AppRule.tapTab(tabs, 1);
        DetailTest.openEpisode(tabs, 0);
        AppRule.tapTab(tabs, 0);
        tabs.onBackPressed();
        assertSame(home, AppRule.shown(tabs));
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void theSettingsButtonOfARootScreenOpensTheLanguagePicker() throws Exception {
        pickLanguage(0);
        TabsMainActivity tabs = AppRule.launchTabs();
        Button settings = (Button) AppRule.shown(tabs).getView().findViewById(R.id.leftButton);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }
}
