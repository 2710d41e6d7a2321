/*
 * A singleton that parses config.json from assets into an unmodifiable map and serves values by
 * path through MapUtil. It also holds translations, text direction and language id, all read from
 * the "translations" SharedPreferences. getInstance(context) must create the instance before the
 * no-argument getInstance returns anything. Translation lookups try the stored translations first
 * and then fall back to the "text.en" section of the config. The language id selects fonts through
 * the "fonts.<lang>.androidFontName" entries.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;

import com.bradabex.codebase.util.MapUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConfig {

    public static final String TRANSLATIONS_PREFS = "translations";

    private static AppConfig instance;

    /**
     * Only the top-level map is wrapped unmodifiable, so getScreenConfig hands out deep clones for
     * callers to edit.
     */
    private Map<String, Object> data;

    private Context context;

    private String currentLanguageId = "";
    private Map<String, Object> translations;

    /**
     * Suffix that callers append to resource names; it stays "_right" until the stored direction
     * is "Left".
     */
    private String textDirection = "_right";

    private AppConfig(Context context) {
        this.context = context;
        ObjectMapper mapper = new ObjectMapper();
        try {
            data = mapper.readValue(context.getAssets().open("config.json"), Map.class);
            data = Collections.unmodifiableMap(data);
            // Runs only when config.json was read, because an IOException skips it.
            reloadTranslations();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get instance, requires the getInstance(context) to be called first!
     */
    public static AppConfig getInstance() {
        return instance;
    }

    public static AppConfig getInstance(Context context) {
        if (AppConfig.instance == null) {
            // Only the first context is kept, and later calls ignore their argument.
            AppConfig.instance = new AppConfig(context);
        }
        return AppConfig.instance;
    }

    public List<Object> getListObject(String path) {
        return (List<Object>) MapUtil.getByPath(data, path);
    }

    public Object getObject(String path) {
       return MapUtil.getByPath(data, path);
    }

    public String getString(String path) {
        return (String) getObject(path);
    }

    public Map<String, Object> getScreenConfig(String screenId) {
        Map<String, Object> screenConfigs = (Map<String, Object>) MapUtil.getByPath(data, "screens");
        // The clone lets a screen change its own config without changing the shared data.
        Map<String, Object> config = MapUtil.makeDeepClone((Map<String, Object>) screenConfigs.get(screenId));
        return config;
    }

    public void reloadTranslations() {
        SharedPreferences prefs = context.getSharedPreferences(TRANSLATIONS_PREFS, Context.MODE_PRIVATE);
        if (prefs.contains("translations")) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // If parsing throws, the old translations and direction stay, because the
                // direction update comes after this call.
                translations = mapper.readValue(prefs.getString("translations", "{}"), Map.class);

                // update by direction
                if (prefs.getString("direction", "Right").equalsIgnoreCase("Left")) {
                    textDirection = "_left";
                } else {
                    textDirection = "_right";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no stored translations the direction is left unchanged.
            translations = new HashMap<String, Object>();
        }
        // Read whether or not translations exist; it is "" when no language is stored.
        currentLanguageId = prefs.getString("lang", "");

    }

    public String getCurrentLanguageId() {
        SharedPreferences prefs = context.getSharedPreferences(TRANSLATIONS_PREFS, Context.MODE_PRIVATE);
        if (prefs.contains("lang")) {
            // Returns null for a missing or empty id, while the currentLanguageId field holds ""
            // in that case.
            if (!prefs.getString("lang", "").isEmpty()) {
                return prefs.getString("lang", "");
            }
        }
        return null;
    }

    public String getTranslatedText(String id) {

        String translatedText = null;

        // The stored translations are searched by path, but the English fallback uses a plain key
        // lookup; in both cases Html.fromHtml strips markup, and null means neither source has the
        // id.
        if (translations != null && MapUtil.getStringByPath(translations, id) != null) {
            translatedText = Html.fromHtml(MapUtil.getStringByPath(translations, id)).toString();
        } else {

            // Try to get from fallback language (english)
            Map<String, String> englishTranslations = (Map<String, String>) getObject("text.en");
            if (englishTranslations != null) {
                String translation = englishTranslations.get(id);
                if (translation != null) {
                    translatedText = Html.fromHtml(translation).toString();
                }
            }
        }

        return translatedText;
    }

    public String getTextDirection() {
        return textDirection;
    }

    public boolean isTextDirectionLeft() {
        return textDirection.equalsIgnoreCase("_left");
    }

    public boolean isLanguageSet() {
        SharedPreferences prefs = context.getSharedPreferences(TRANSLATIONS_PREFS, Context.MODE_PRIVATE);
        // True even for an empty stored id, so this can be true while getCurrentLanguageId returns
        // null.
        if (prefs.contains("lang")) {
            return true;
        }
        return false;
    }

    public boolean hasCustomFont() {

        // True only when a language id is set and the config has a font entry for it, for example
        // "de" checks "fonts.de.androidFontName".
        return (currentLanguageId != null && currentLanguageId != "" && getString("fonts." + currentLanguageId + ".androidFontName") != null);
    }

    public Typeface getCurrentFont(Typeface originalFont) {
        Typeface fontTypeface = originalFont;
        if (hasCustomFont()) {
            // Custom font
            String font = getString("fonts." + currentLanguageId + ".androidFontName");
            fontTypeface = FontMap.getInstance().getTypeface(context, font);
        }
        return fontTypeface;
    }

    public boolean hasCustomFontForLanguage(String languageId) {
        // Unlike hasCustomFont, this checks any given language and not only the current one.
        return getString("fonts." + languageId + ".androidFontName") != null;
    }

    public Typeface getCustomFontForLanguage(String languageId) {
        String fontFileName = getString("fonts." + languageId + ".androidFontName");
        Typeface fontTypeface = FontMap.getInstance().getTypeface(context, fontFileName);
        return fontTypeface;
    }
}
