/*
 * An abstract base for program detail screens that inflates a direction-specific layout, sets the
 * header title, and sets up bookmarks unless they are turned off. It then calls the subclass's
 * loadData right away when extraConfig already carries "data". Otherwise it fetches a JSON feed,
 * stores the result in extraConfig under "data", and calls loadData after that. extraConfig,
 * screenConfig and bookmarkData are shared state inherited from BaseScreenFragment.
 */
package com.bradabex.codebase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradabex.codebase.util.FeedFieldUtils;
import com.bradabex.codebase.util.MapUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseProgramDetailFragmentController extends BaseScreenFragment {

    protected View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Resolves to "programdetail_view_left" or "programdetail_view_right".
        Integer layoutId = ResourceMap.getInstance().getLayoutId(getActivity().getBaseContext(), "programdetail_view" + AppConfig.getInstance().getTextDirection());
        view = inflater.inflate(layoutId, container, false);

        // This is read before any feed loads, so it is null on the feed path.
        Map<String, Object> dataMap = (Map<String, Object>) extraConfig.get("data");
         // set the header title
        if (extraConfig.get("titleField") != null) {

            String itemTitle = FeedFieldUtils.getLabelForItem(dataMap, extraConfig, "titleField");
            setHeaderTitle(itemTitle);
        }
        // init the header
        setupHeader(view);

        // A missing showBookmark key means bookmarks are shown; only an explicit false skips them.
        if (!screenConfig.containsKey("showBookmark") || (boolean)screenConfig.get("showBookmark")) {
            setupBookmarks();
        }


        // With data already supplied, no network request is made.
        if (extraConfig.get("data") != null) {
            loadData();
        } else {
            loadFeed();
        }

        return view;
    }

    abstract public void loadData();


    public void loadFeed() {

        AsyncHttpClient client = new AsyncHttpClient();

        String url = (String) extraConfig.get("url");
        // A relative url is joined to app.baseUrl with exactly one slash, for example base
        // "host/api/" and url "items" give "host/api/items".
        if (!url.startsWith("http")) {
            String baseUrl = AppConfig.getInstance().getString("app.baseUrl");
            if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length()-1);
            }
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            url = baseUrl + url;
        }

        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    Map<String, Object> feedResponse = mapper.readValue(response, Map.class);
                    // Without itemsField the response is ignored and loadData is never called.
                    if (extraConfig.containsKey("itemsField")) {
                        Object objFeed = MapUtil.getByPath(feedResponse, (String)extraConfig.get("itemsField"));
                        if (objFeed instanceof ArrayList) {
                            // Only the first list element is used, wrapped as "item" with an
                            // optional "ministry"; an empty list leaves "data" unset, but loadData
                            // is still called.
                            if (((ArrayList) objFeed).size() > 0) {

                                Map<String, Object> dataItem = new HashMap<String, Object>();
                                dataItem.put("item", ((ArrayList) objFeed).get(0));

                                // Get the ministry Item
                                if (extraConfig.containsKey("ministryItem")) {
                                    Object ministry = MapUtil.getByPath(feedResponse, (String) extraConfig.get("ministryItem"));
                                    dataItem.put("ministry", ministry);
                                }
                                extraConfig.put("data", dataItem);
                                bookmarkData = dataItem;
                            }

                        } else if (objFeed instanceof Map) {
                            // A map result becomes the data as it is, and bookmarkData is left
                            // unchanged.
                            extraConfig.put("data", objFeed);
                        }
                        // Called for list, map or any other result whenever itemsField is present.
                        loadData();
                    }
                } catch (IOException ex) {
                    // A parse failure only logs, so loadData is skipped.
                    ex.printStackTrace();
                }
            }
        });
    }
}
