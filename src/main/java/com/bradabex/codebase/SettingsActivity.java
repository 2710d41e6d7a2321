/*
 * Lists languages fetched from a configured feed and, when one is tapped, saves its id, text
 * direction and translation strings to the "translations" shared preferences before opening
 * TabsMainActivity. Settings come from the "settings" screen config, whose "config" map supplies
 * the feed URL and the optional itemsField, directionField and translationsField paths. The inner
 * adapter starts the fetch from its constructor and fills the same list it gave ArrayAdapter, then
 * refreshes the view through notifyDataSetChanged. The click handler commits the preferences
 * before asking AppConfig to reload translations, so the reload sees the new values.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradabex.codebase.util.MapUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsActivity extends FragmentActivity {
    protected Map<String, Object> screenConfig;
    /**
     * The "config" sub-map of screenConfig; the feed URL and every field path used below are read
     * from it.
     */
    protected Map<String, Object> extraConfig;
    protected ProgressBar progressBar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(android.R.anim.bounce_interpolator);
        setContentView(R.layout.settings_view);
        screenConfig = AppConfig.getInstance(getBaseContext()).getScreenConfig("settings");
        extraConfig = (Map<String, Object>)MapUtil.getByPath(screenConfig, "config");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        ListView listView = (ListView)findViewById(R.id.listView);
        // progressBar must already be assigned here, because the adapter's constructor calls
        // loadFeed, which shows it at once.
        listView.setAdapter(new SettingsAdapter(new ArrayList<Map<String,Object>>()));

        TextView selectText = (TextView)findViewById(R.id.selectLanguage);
        // The label is optional in the layout; when present it shows the prompt in the current
        // translation.
        if(selectText != null) {
            selectText.setText(AppConfig.getInstance().getTranslatedText("Please choose your language"));
        }

        final SettingsActivity activity = this;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
                Map<String, Object> item = (Map)adapter.getItemAtPosition(pos);
                SharedPreferences prefs = getSharedPreferences("translations", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                ObjectMapper mapper = new ObjectMapper();
                if(item != null) {
                    // The id is stored as a string under "lang", the key SearchFragmentController
                    // reads for its language parameter.
                    editor.putString("lang", item.get("id").toString());
                    if(extraConfig.containsKey("directionField")) {
                        // directionField and translationsField are paths resolved inside the
                        // tapped item by MapUtil.getByPath.
                        editor.putString("direction", (String)MapUtil.getByPath(item, (String)extraConfig.get("directionField")));
                    }
                    Map<String, Object> translations = null;
                    if(extraConfig.containsKey("translationsField")) {
                        translations = (Map<String, Object>)MapUtil.getByPath(item, (String)extraConfig.get("translationsField"));

                        try {
                            String translationsJson = mapper.writeValueAsString(translations);
                            editor.putString("translations", translationsJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Make it simple - translations strings are on the item root
                        translations = MapUtil.makeDeepClone(item);
                    }

                    // Take out all items without a value
                    Set<String> keysToRemove = new HashSet<String>();
                    // Keys are collected first and removed afterwards, because removing from the
                    // map while iterating its keySet would throw ConcurrentModificationException.
                    // A value counts as empty when it is null or its toString() is empty, so
                    // {"a":"x","b":""} keeps only "a".
                    for(String key : translations.keySet()) {
                        if(translations.get(key) == null || translations.get(key).toString().isEmpty()) {
                            keysToRemove.add(key);
                        }
                    }
                    for(String key : keysToRemove) {
                        translations.remove(key);
                    }

                    try {
                        // This write replaces any "translations" value stored above with the
                        // filtered map, so the saved JSON holds only non-empty entries.
                        String translationsJson = mapper.writeValueAsString(translations);
                        editor.putString("translations", translationsJson);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    // commit() writes synchronously, so reloadTranslations on the next line reads
                    // the newly saved language.
                    editor.commit();
                    AppConfig.getInstance(getBaseContext()).reloadTranslations();
                }
                // Runs even when no item is found at the position, in which case nothing is saved.
                Intent intent = new Intent(activity, TabsMainActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Keeps a reference to the same List it hands to ArrayAdapter, so changing data changes what
     * the list shows.
     */
    private class SettingsAdapter extends ArrayAdapter<Map<String, Object>> {
        protected List<Map<String, Object>> data;
        public SettingsAdapter(List<Map<String, Object>> data) {
            super(getBaseContext(), R.layout.list_withouticon_right, data);
            this.data = data;

            // The fetch starts as soon as the adapter is built, and rows appear only when the
            // response arrives.
            loadFeed();
        }

        public void loadFeed() {
            progressBar.setVisibility(View.VISIBLE);
            AsyncHttpClient client = new AsyncHttpClient();
            // A relative URL is joined to app.baseUrl the same way as in SearchFragmentController,
            // but no query string is added.
            String feedUrl = (String)extraConfig.get("url");
            if(!feedUrl.startsWith("http")) {
                String url = AppConfig.getInstance().getString("app.baseUrl");
                if(url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                if(!feedUrl.startsWith("/")) {
                    feedUrl = "/" + feedUrl;
                }
                feedUrl = url + feedUrl;
            }
            client.get(feedUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    ObjectMapper mapper = new ObjectMapper();
                    try {
                        Object feedResponse = mapper.readValue(response, Object.class);
                        // Previous rows are dropped before new ones are added. With itemsField
                        // set, the list is read at that path in the response object; otherwise the
                        // whole response must itself be a JSON array.
                        data.clear();

                        if(extraConfig.containsKey("itemsField")) {
                            List<Map<String, Object>> items = (List<Map<String, Object>>) MapUtil.getByPath((Map<String, Object>) feedResponse, (String) extraConfig.get("itemsField"));
                            data.addAll(items);
                        } else {
                            data.addAll((List<Map<String, Object>>) feedResponse);
                        }
                        progressBar.setVisibility(View.GONE);
                        // Called after the backing list is filled so the ListView redraws with the
                        // new rows.
                        notifyDataSetChanged();
                    }
                    catch(IOException ioex) {
                        // On a parse failure the spinner is hidden and the list keeps its previous
                        // rows.
                        ioex.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> item = data.get(position);
            // The item's id serves as the key for the language's custom font and is also the value
            // saved on click.
            String languageId = item.get("id").toString();
            ListViewRow rowView = ListViewRowFactory.createRowView(getContext(), extraConfig, item, parent);
            // Row content comes from ListViewRowFactory using the screen config, and the indicator
            // text is cleared on every row.
            rowView.setIndicatorText("");

            TextView label = (TextView) rowView.findViewById(R.id.label);
            if(label != null) {
                // The custom font applies only when the row has a label view and AppConfig has a
                // font registered for this language id.
                if (AppConfig.getInstance().hasCustomFontForLanguage(languageId)) {
                    label.setTypeface(AppConfig.getInstance().getCustomFontForLanguage(languageId));
                }
            }
            return rowView;
        }
    }
}
