package com.bradabex.projecthannah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bradabex.codebase.SettingsActivity;
import com.bradabex.codebase.TabsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoLanguageStoredTheLauncherOpensTheLanguagePicker() throws Exception {
        AppRule.reset();
        TabsMainActivity activity = AppRule.launchTabs();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }
}
