/*
 * Shows a search screen whose button sends the typed text to a configured feed URL and fills a
 * FeedAdapter-backed list with the parsed JSON response. onCreateView builds the views and adapter
 * that doSearch relies on, so doSearch cannot run before the view exists. The editText field, plus
 * the inherited adapter and feedLoading fields, are shared between the two methods, and
 * currentPage supplies the page number sent with each request.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class SearchFragmentController extends FeedFragmentController{
    protected EditText editText;
    /**
     * Page number sent in every search request under the adapter's page field name; starts at 1.
     */
    protected int currentPage = 1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_view, container, false);

        feedLoading = (ProgressBar)view.findViewById(R.id.feedLoading);

        setupHeader(view);
        addSettingsButton();

        RelativeLayout searchHeader = (RelativeLayout)view.findViewById(R.id.searchHeader);
        // The header keeps its layout background unless the config names a color string that
        // Color.parseColor accepts.
        if(extraConfig.containsKey("searchBackgroundColor")) {
            searchHeader.setBackgroundColor(Color.parseColor((String) extraConfig.get("searchBackgroundColor")));
        }

        final Button searchButton = (Button)view.findViewById(R.id.searchButton);
        Typeface font = FontMap.getInstance().getTypeface(getActivity().getBaseContext(), "FontAwesome.otf");
        searchButton.setTypeface(font);
        // The text is an HTML character entity that renders as a single icon glyph in the
        // FontAwesome typeface set just above.
        searchButton.setText(Html.fromHtml("&#xf002;"));

        editText = (EditText)view.findViewById(R.id.editText);

        ListView listView = (ListView)view.findViewById(R.id.listView);
        ViewStub feedHeaderView = (ViewStub)view.findViewById(R.id.feedHeader);
        // The adapter starts with an empty list, and doSearch fills it after each response; the
        // EndlessScrollListener below is given this same adapter.
        adapter = new FeedAdapter(getActivity().getBaseContext(), this, extraConfig, new ArrayList<Map<String, Object>>(), feedHeaderView, false, savedInstanceState);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new EndlessScrollListener(adapter));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
                Map<String, Object> item = ((FeedAdapter)adapter.getAdapter()).getItem(pos);
                // The clicked row's map and the adapter's last parsed feed response are both
                // handed to navigateOnClick.
                navigateOnClick(item, ((FeedAdapter) adapter.getAdapter()).getFeedResponse());

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus moves to the text field and the soft keyboard is hidden, using the
                // button's window token, before the request starts.
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);

                doSearch();
            }
        });

        return view;

    }

    protected void doSearch() {
        feedLoading.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout is in milliseconds, so 30 seconds.
        client.setTimeout(30000);

        // Concatenating with an empty string turns the configured value into a String. A relative
        // URL is joined to app.baseUrl with exactly one slash between them, so base "B/" with url
        // "search" becomes "B/search".
        String feedUrl = "" + extraConfig.get("url");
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
        // The query text is URL-encoded, so text "a b" with page field "page" at page 1 gives
        // "query=a%20b&page=1".
        String querystring = "query=" + Uri.encode(editText.getText().toString()) + "&" + adapter.getPageFieldVariable() + "=" + currentPage;
        // When a language parameter name is configured, its value is the "lang" preference saved
        // by SettingsActivity, or "1" if none has been saved yet.
        if(AppConfig.getInstance().getString("app.languageParameter") != null) {
            querystring += "&" +
                    AppConfig.getInstance().getString("app.languageParameter") + "=" +
                    getActivity().
                            getSharedPreferences("translations", Context.MODE_PRIVATE).
                            getString("lang", "1");
        }
        // Joins with & if the configured URL already carries a query string, otherwise starts one
        // with ?.
        if(feedUrl.contains("?")) {
            feedUrl += "&" + querystring;
        } else {
            feedUrl += "?" + querystring;
        }
        client.get(feedUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    Object feedResponse = mapper.readValue(response, Object.class);
                    // Old results are cleared before the new response is stored and loaded, so
                    // each search replaces the list rather than appending to it.
                    adapter.clearData();
                    adapter.setFeedResponse(feedResponse);
                    feedLoading.setVisibility(View.GONE);
                    adapter.loadData();
                } catch(IOException ioex) {
                    ioex.printStackTrace();
                    feedLoading.setVisibility(View.GONE);
                }

            }
        });
    }
}
