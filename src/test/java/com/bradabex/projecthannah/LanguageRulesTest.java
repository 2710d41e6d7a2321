/*
 * Checks AppConfig's language rules: the fallback to English for missing or empty texts, the
 * layout suffix taken from the stored direction, and a stored empty language id. store() writes
 * the "translations" preferences and reloads them, so the singleton reads exactly the values
 * given.
 */
package com.bradabex.projecthannah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bradabex.codebase.AppConfig;
import com.bradabex.codebase.R;
import com.bradabex.codebase.TabsMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageRulesTest {

    @Before
    public void setUp() throws Exception {
        AppRule.reset();
    }

    /**
     * commit() writes synchronously, so reloadTranslations reads the new values at once.
     */
    private static AppConfig store(String lang, String direction, String translations) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("translations", 0).edit()
                .putString("lang", lang).putString("direction", direction).putString("translations", translations).commit();
        AppConfig config = AppConfig.getInstance(context);
        config.reloadTranslations();
        return config;
    }

    @Test
    public void aTextMissingOrEmptiedFromTheLanguageFallsBackToEnglish() throws Exception {
        TabsTest.pickLanguage(1);
        AppConfig config = AppConfig.getInstance();
        assertEquals("الرئيسية", config.getTranslatedText("Home"));
        // "Featured" is empty in the language's feed, so the picker drops it
        assertEquals("Featured", config.getTranslatedText("Featured"));
        assertEquals("All Programs", config.getTranslatedText("All Programs"));
        // An unknown text yields null rather than the key itself.
        assertNull(config.getTranslatedText("no such text"));
    }

    @Test
    public void theStoredDirectionPicksTheLayoutSuffix() {
        // Both "left" and "Right" are accepted, and each maps to its suffix.
        assertEquals("_left", store("1", "left", "{}").getTextDirection());
        assertTrue(AppConfig.getInstance().isTextDirectionLeft());
        assertEquals("_right", store("2", "Right", "{}").getTextDirection());
        // unreadable translations keep the direction read before
        assertEquals("_right", store("1", "Left", "not json").getTextDirection());
    }

    @Test
    public void aStoredEmptyLanguageIdStartsTheTabsWithoutACustomFont() {
        AppConfig config = store("", "Left", "{}");
        // An empty id still counts as a set language, but the id reads as null and no custom font
        // is used.
        assertTrue(config.isLanguageSet());
        assertNull(config.getCurrentLanguageId());
        assertFalse(config.hasCustomFont());

        TabsMainActivity tabs = AppRule.launchTabs();
        // No other activity is started, and the tabs open in English.
        assertNull(shadowOf(tabs).getNextStartedActivity());
        assertEquals("Home", AppRule.texts(tabs.findViewById(R.id.tabscroll)).get(0));
    }
}
