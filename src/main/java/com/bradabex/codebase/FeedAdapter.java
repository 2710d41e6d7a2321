/*
 * Pages through a JSON feed and shows its items as list rows, with an optional carousel or detail
 * header above them. The constructor reads field paths from the config and restores any saved
 * response and paging state. initData then reuses that response, takes inline "data" from the
 * config, or calls loadFeed. loadFeed builds the request URL from the base URL, language and page
 * parameters, fetches it asynchronously, parses the response, optionally filters it, and hands it
 * to loadData. loadData appends the items, updates currentPage and totalPages, and builds the
 * header on its first run after initData. The fragment controller resets paging through the
 * setters when a filter changes.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;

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

public class FeedAdapter extends ArrayAdapter<Map<String, Object>> {

    /**
     * The last parsed response, either a list or a map; it is written out as JSON when state is
     * saved.
     */
    protected Object feedResponse;
    protected Map<String, Object> config;
    protected List<Map<String, Object>> data;
    protected Context context;
    protected FeedFragmentController fragment;
    protected ViewStub feedheaderView;
    /**
     * When false and no saved response exists, initData loads nothing.
     */
    protected boolean prefetch;
    protected int currentPage = 0;
    /**
     * A value of -1 means the page count is unknown and loading goes on while pages return items;
     * 0 means there is no paging information.
     */
    protected int totalPages = 0;
    /**
     * Guards one-time setup of the header, the spinner, the bookmark button and the filters;
     * initData resets it to false.
     */
    protected boolean viewLoaded = false;
    protected boolean loading = false;
    /**
     * The query parameter name used for the page number; when pageVariableField is configured, it
     * is replaced with a value read from the response.
     */
    protected String pageFieldVariable = "page";
    protected String currentItemsField;
    protected String currentPageField;
    protected String currentTotalResultsField;

    public FeedAdapter(Context context, FeedFragmentController fragment, Map<String, Object> config, List<Map<String, Object>> dataContainer, ViewStub feedheaderView, boolean prefetch, Bundle savedState) {
        super(context, R.layout.list_withouticon_right, dataContainer);
        this.context = context;
        this.config = config;
        this.data = dataContainer;
        this.fragment = fragment;
        this.feedheaderView = feedheaderView;
        this.prefetch = prefetch;

        // itemsField is always read, while pageField and totalResultsField are read only when
        // present, so they otherwise stay null.
        currentItemsField = MapUtil.getStringByPath(config, "itemsField");

        if (config.containsKey("pageField")) {
            currentPageField = MapUtil.getStringByPath(config, "pageField");
        }

        if (config.containsKey("totalResultsField")) {
            currentTotalResultsField = MapUtil.getStringByPath(config, "totalResultsField");
        }

        // Saved values override the config, so a restored screen keeps the fields a filter had
        // switched to.
        if (savedState != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();

                if (savedState.containsKey("feedResponse")) {
                    feedResponse = mapper.readValue(savedState.getString("feedResponse"), Object.class);
                }

                if (savedState.containsKey("currentPage")) {
                    currentPage = savedState.getInt("currentPage");
                }

                if (savedState.containsKey("totalPages")) {
                    totalPages = savedState.getInt("totalPages");
                }

                if (savedState.containsKey("currentItemsField")) {
                    currentItemsField = savedState.getString("currentItemsField");
                }

                if (savedState.containsKey("currentPageField")) {
                    currentPageField = savedState.getString("currentPageField");
                }

                if (savedState.containsKey("currentTotalResultsField")) {
                    currentTotalResultsField = savedState.getString("currentTotalResultsField");
                }

            } catch (Exception e) {
                // A failure stops the restore at that point; the fields not yet read keep their
                // config or default values.
                e.printStackTrace();
            }
        }

        // Runs after the restore, so a saved response is reused instead of being fetched again.
        initData();
    }

    public void initData() {
        // Resetting this lets loadData build the header and reveal the filters again.
        viewLoaded = false;

        if (feedResponse != null) {
            loadData();
        } else {
            if (prefetch) {
                // Look for provided data to use it instead of loading from an URL
                if (config.get("data") != null) {
                    // Inline data stands in for a fetched response, and loadData reads items from
                    // it the same way.
                    feedResponse = config.get("data");
                    loadData();
                } else {
                    loadFeed();
                }
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        try {
            ObjectMapper mapper = new ObjectMapper();

            if (feedResponse != null) {
                // The response is stored as a JSON string, which the constructor reads back with
                // Jackson into plain lists and maps.
                outState.putString("feedResponse", mapper.writeValueAsString(feedResponse));
            }

            outState.putInt("currentPage", currentPage);
            outState.putInt("totalPages", totalPages);
            // Null field paths are stored as null; since their keys still exist, the constructor
            // restores them as null.
            outState.putString("currentItemsField", currentItemsField);
            outState.putString("currentPageField", currentPageField);
            outState.putString("currentTotalResultsField", currentTotalResultsField);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings(value = {"unchecked"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> item = data.get(position);
        // A new row is built on every call, and convertView is not used.
        View rowView = ListViewRowFactory.createRowView(this.getContext(), config, item, parent, position);

        return rowView;
    }

    public void loadFeed() {
        // The spinner is shown only before the first load, so loading later pages shows no
        // spinner.
        if (!viewLoaded && fragment != null && fragment.getFeedLoading() != null) {
            fragment.getFeedLoading().setVisibility(View.VISIBLE);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000); // 30 seconds
        String feedUrl = (String) config.get("url");

        // A relative path is joined to app.baseUrl with exactly one slash: a base ending in "/"
        // and the path "news" become base + "/news".
        if (!feedUrl.startsWith("http")) {
            String url = AppConfig.getInstance().getString("app.baseUrl");

            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }

            if (!feedUrl.startsWith("/")) {
                feedUrl = "/" + feedUrl;
            }

            feedUrl = url + feedUrl;
        }

        // The parameter name comes from the app config, and its value is the stored "lang"
        // preference, defaulting to "1".
        if (AppConfig.getInstance().getString("app.languageParameter") != null ) {
            if (feedUrl.contains("?")) {
                feedUrl += "&" + AppConfig.getInstance().getString("app.languageParameter") + "=" + fragment.getActivity().getSharedPreferences("translations", Context.MODE_PRIVATE).getString("lang", "1");
            } else {
                feedUrl += "?" + AppConfig.getInstance().getString("app.languageParameter") + "=" + fragment.getActivity().getSharedPreferences("translations", Context.MODE_PRIVATE).getString("lang", "1");
            }
        }

        // URL page numbers are one-based while currentPage starts at zero: with currentPage 2,
        // page 3 is requested, and the first request carries no page parameter.
        if (currentPage > 0) {
            if (feedUrl.contains("?")) {
                feedUrl += "&" + pageFieldVariable + "=" + (currentPage+1);
            } else {
                feedUrl += "?" + pageFieldVariable + "=" + (currentPage+1);
            }
        }

        // onSuccess, also when parsing fails, and onFinish clear this flag.
        loading = true;

        client.get(feedUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ObjectMapper mapper = new ObjectMapper();

                try {
                    // Parsed as a plain Object, so the top level may be either a JSON array or an
                    // object.
                    feedResponse = mapper.readValue(response, Object.class);

                    // Drops items whose emptyRowField value is an empty list; items where that
                    // field is missing or not a list stay. The list is changed inside feedResponse
                    // itself, so loadData sees the filtered items.
                    if (config.containsKey("removeEmpty") && (Boolean) config.get("removeEmpty") && config.containsKey("emptyRowField")) {
                        List<Map<String, Object>> filteredItems = (List) MapUtil.getByPath((Map<String, Object>) feedResponse, currentItemsField);
                        // Items are collected first and removed afterwards, because removing
                        // inside the for-each loop would throw ConcurrentModificationException.
                        Set<Map<String, Object>> itemsToRemove = new HashSet<>();
                        String emptyRowField = config.get("emptyRowField").toString();

                        for (Map<String, Object> filteredItem : filteredItems) {
                            Object filterField = MapUtil.getByPath(filteredItem, emptyRowField);

                            if (filterField instanceof List && ((List)filterField).size() == 0) {
                                itemsToRemove.add(filteredItem);
                            }
                        }

                        filteredItems.removeAll(itemsToRemove);
                    }

                    if (fragment != null && fragment.getFeedLoading() != null) {
                        fragment.getFeedLoading().setVisibility(View.GONE);
                    }

                    loadData();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                loading = false;
            }

            // Runs after onSuccess or onFailure, so a failed or unreadable response ends the load too.
            @Override
            public void onFinish() {
                if (fragment != null && fragment.getFeedLoading() != null) {
                    fragment.getFeedLoading().setVisibility(View.GONE);
                }
                loading = false;
            }
        });
    }

    /**
     * Reports whether a loadFeed request has started and its handler has not yet finished.
     */
    public boolean isLoading() {
        return loading;
    }

    public void loadData() {
        List newItems = null;

        // A top-level array is used as is, and a map is searched at currentItemsField; any other
        // shape, or a missing path, gives an empty list.
        if (feedResponse instanceof ArrayList) {
            newItems = (ArrayList) feedResponse;
        } else if (feedResponse instanceof Map) {
            newItems = (List) MapUtil.getByPath((Map<String, Object>) feedResponse, currentItemsField);
        }
        if (newItems == null) {
            newItems = new ArrayList();
        }

        // Load new items
        data.addAll(newItems);
        // Items are appended, so successive pages add up; when a filter changes, the fragment
        // empties the list through clearData first.
        this.notifyDataSetChanged();

        // Page tracking happens only when items come from a named field.
        if (currentItemsField != null) {
            // Determine the current and total pages, either from the pageVariableField config,
            // from the total results in the Response, or from the totalPages config
            if (config.containsKey("pageVariableField")) {
                // In this mode the response supplies the parameter name for the next request.
                // Every load advances currentPage, and totalPages becomes -1 after a page with
                // items or 0 after an empty one.
                pageFieldVariable = (String) MapUtil.getByPath((Map<String, Object>) feedResponse, config.get("pageVariableField").toString());
                currentPage ++;

                // We don't know the real number of pages,
                // so keep scrolling while the last request returned items
                if (newItems != null && newItems.size() > 0) {
                    totalPages = -1;
                } else {
                    totalPages = 0;
                }
            } else if (feedResponse instanceof Map && MapUtil.getByPath((Map<String, Object>) feedResponse, currentTotalResultsField) != null) {
                try {
                    // Example: 45 total results and a "count" of 20 give (45 + 19) / 20 = 3 pages.
                    // This is only computed while currentPage is 0, and currentPage is then taken
                    // from the response's page field.
                    int totalItems = Integer.parseInt(MapUtil.getByPath((Map<String, Object>) feedResponse, currentTotalResultsField).toString());
                    int pageSize = Integer.parseInt(MapUtil.getByPath((Map<String, Object>) feedResponse, "count").toString());

                    // Determine pages the only time when reading first page
                    if (currentPage == 0 && totalItems > 0 && pageSize > 0) {
                        totalPages = (totalItems + pageSize - 1) / pageSize;
                    }

                    currentPage = Integer.parseInt(MapUtil.getByPath((Map<String, Object>) feedResponse, currentPageField).toString());
                } catch (Exception e) {
                    // Parsing stops at the first missing or non-numeric value, and any value
                    // already set before that stays.
                    e.printStackTrace();
                }
            } else if (config.containsKey("totalPages")) {
                // With a configured totalPages of 5, the first load sets currentPage to 1 and
                // totalPages to 5. A later empty page, for example the third, sets both to 3.
                currentPage ++;

                // Use the "totalPages" config while the last request returned items
                if (newItems.size() > 0) {
                    totalPages = (Integer) config.get("totalPages");
                } else {
                    totalPages = currentPage;
                }
            } else {
                // No page info
                currentPage = 0;
                totalPages = 0;
            }
        }

        // Runs only for the first load after initData; viewLoaded stays true for later pages.
        if (!viewLoaded) {
            if (config.get("screenHeader") != null) {
                Map<String, Object> headerConfig = (Map<String, Object>) config.get("screenHeader");

                // The header view name is compared without regard to case.
                if (((String) headerConfig.get("view")).equalsIgnoreCase("CarouselView")) {
                    // Determine the carousel items, either using an imagesField to extract from JSON data or hardcoded images config
                    if (headerConfig.containsKey("imagesField")) {
                        Object carouselItems = MapUtil.getByPath((Map<String, Object>) feedResponse, (String) headerConfig.get("imagesField"));

                        // A list of images is used directly, and a single string becomes a
                        // one-item list; an empty list or any other type leaves no carousel.
                        if (carouselItems != null && carouselItems instanceof ArrayList && ((ArrayList) carouselItems).size() > 0) {
                            setCarousel((ArrayList) carouselItems);
                        } else if (carouselItems != null && carouselItems instanceof String) {
                            ArrayList<String> imageArray = new ArrayList<>();
                            imageArray.add((String) carouselItems);
                            setCarousel(imageArray);
                        }
                    } else {
                        // Without imagesField, the images come from the fixed config instead of
                        // the response.
                        ArrayList<Map<String, Object>> carouselItems = (ArrayList) headerConfig.get("images");

                        if (carouselItems != null && carouselItems.size() > 0) {
                            setCarousel(carouselItems);
                        }
                    }
                } else if (((String) headerConfig.get("view")).equalsIgnoreCase("HeaderDetailView")) {
                    createHeaderDetailView(headerConfig);
                }
            }

            if (fragment.getBookmarkGroup() != null) {
                fragment.updateBookmarkButton();
            }

            if (fragment.getFiltersView() != null) {
                // The fragment adds the filter bar as invisible, and it only appears here, once
                // the first data has arrived.
                fragment.getFiltersView().setVisibility(View.VISIBLE);
            }
        }

        viewLoaded = true;
    }

    protected void setCarousel(ArrayList<?> carouselItems) {
        // A ViewStub can be inflated only once, so this and createHeaderDetailView can each
        // succeed just one time per stub.
        feedheaderView.setLayoutResource(R.layout.carousel);
        CarouselView carouselView = (CarouselView) feedheaderView.inflate();
        ViewGroup.LayoutParams params = carouselView.getLayoutParams();
        params.height = (int) this.getContext().getResources().getDimension(R.dimen.carousel_height);
        carouselView.setLayoutParams(params);
        carouselView.setImages(carouselItems, fragment);
    }

    protected void createHeaderDetailView(Map<String, Object> headerConfig) {
        // The layout is looked up by name with the text direction appended, so each text direction
        // can have its own header layout.
        Integer layoutId = ResourceMap.getInstance().getLayoutId(context, "feedheader_detail" + AppConfig.getInstance().getTextDirection());

        feedheaderView.setLayoutResource(layoutId);
        FeedDetailHeaderView headerView = (FeedDetailHeaderView) feedheaderView.inflate();
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = (int) this.getContext().getResources().getDimension(R.dimen.feed_header_detail_height);
        headerView.setLayoutParams(params);
        headerView.setContent(headerConfig, config);
    }

    public Object getFeedResponse() {
        return feedResponse;
    }

    public void setFeedResponse(Object feedResponse) {
        this.feedResponse = feedResponse;
    }

    @Override
    public Map<String, Object> getItem(int pos) {
        // Past the end it returns null instead of throwing.
        return data.size() > pos ? data.get(pos) : null;
    }

    public void clearData() {
        // No change notice is sent here; the next loadData sends one after adding the new items.
        data.clear();
    }

    public String getCurrentItemsField() {
        return currentItemsField;
    }

    public void setCurrentItemsField(String currentItemsField) {
        this.currentItemsField = currentItemsField;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public String getPageFieldVariable() {
        return pageFieldVariable;
    }

    public String getCurrentPageField() {
        return currentPageField;
    }

    public void setCurrentPageField(String currentPageField) {
        this.currentPageField = currentPageField;
    }

    public String getCurrentTotalResultsField() {
        return currentTotalResultsField;
    }

    public void setCurrentTotalResultsField(String currentTotalResultsField) {
        this.currentTotalResultsField = currentTotalResultsField;
    }
}
