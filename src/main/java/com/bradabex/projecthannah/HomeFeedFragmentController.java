/*
 * Shows the home feed as a list of prayer entries and listener prayer requests, followed by one
 * trailing about row. onCreateView inflates the feed layout, sets up the header and bookmarks, and
 * attaches a HomeFeedAdapter that starts with no data, along with an EndlessScrollListener built
 * around it. The adapter reports one more row than it has items. getItem returns null for that
 * extra position, and getView draws it as the about row. Listener rows push the listenerprayer
 * screen onto this fragment's stack, and the about row switches the activity to the aboutus tab.
 */
package com.bradabex.projecthannah;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradabex.codebase.AppConfig;
import com.bradabex.codebase.BaseScreenFragment;
import com.bradabex.codebase.EndlessScrollListener;
import com.bradabex.codebase.FeedAdapter;
import com.bradabex.codebase.FeedFragmentController;
import com.bradabex.codebase.ListViewRow;
import com.bradabex.codebase.ResourceMap;
import com.bradabex.codebase.TableFiltersView;
import com.bradabex.codebase.TabsMainActivity;
import com.bradabex.codebase.util.MapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeFeedFragmentController extends FeedFragmentController {

    protected ProgressBar feedLoading;
    
    protected FeedAdapter adapter;
    protected TableFiltersView filtersView;
    /**
     * Holds this fragment so the adapter's click listeners can push screens onto its stack.
     */
    protected BaseScreenFragment feedFragment;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        feedFragment = this;
        
        View v = inflater.inflate(R.layout.feed_view, container, false);
        
        feedLoading = (ProgressBar) v.findViewById(R.id.feedLoading);
        
        setupHeader(v);
        setupBookmarks();
        
        ListView lv = (ListView)v.findViewById(R.id.listView);
        ViewStub feedHeaderView = (ViewStub)v.findViewById(R.id.feedHeader); 
        // The adapter starts with an empty list and prefetch set to true; the feedHeader stub and
        // saved state are passed through to FeedAdapter.
        adapter = new HomeFeedAdapter(getActivity().getBaseContext(), this, extraConfig, new ArrayList<Map<String,Object>>(), feedHeaderView, true, savedInstanceState);
        lv.setAdapter(adapter);
        lv.setOnScrollListener(new EndlessScrollListener(adapter));
        
        return v;
    }
    
    protected class HomeFeedAdapter extends FeedAdapter {
        
        public HomeFeedAdapter(Context context, FeedFragmentController controller, Map<String, Object> extraConfig, List<Map<String, Object>> data, ViewStub feedHeaderView, boolean prefetch, Bundle savedInstanceState) {
            super(context, controller, extraConfig, data, feedHeaderView, prefetch, savedInstanceState);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String,Object> item = getItem(position);
            
            String row = "list_about";
            // Positions past the data keep "list_about", and the only such position is the extra
            // last row; an item whose type matches neither known type also gets the about row.
            // With three items, positions 0 to 2 are feed rows and position 3 is the about row.
            if (position < this.data.size()) {
                String type = (String)item.get("type");
                if (type.equalsIgnoreCase("project_hannah_prayer")) {
                    row = "list_prayerrowfirst_right";
                } else if (type.equalsIgnoreCase("listener_prayer_request")){
                    row = "list_listener";
                }
            }
            
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row layout is looked up by its name, and the inflated root is cast to
            // ListViewRow, so every one of these layouts must have that root.
            Integer resourceValue = ResourceMap.getInstance().getLayoutId(context, row);
            ListViewRow view = (ListViewRow) inflater.inflate(resourceValue, parent,false);
            
            if (row.equalsIgnoreCase("list_prayerrowfirst_right")) {
                // The prayer row shows a translated "Today" header, the entry's date_str as its
                // label and the cleaned prayer text below it, with each label set in the app's
                // current font.
                TextView label = (TextView) view.findViewById(R.id.label);
                
                TextView today = (TextView) view.findViewById(R.id.headerTitle);
                today.setText(AppConfig.getInstance().getTranslatedText("Today"));
                
                String str = MapUtil.getStringByPath(item, "date_str");
                label.setText(str);
                Typeface tf = label.getTypeface();
                label.setTypeface(AppConfig.getInstance().getCurrentFont(tf));
                
                TextView sublabel = (TextView) view.findViewById(R.id.sublabel);
                String descString = MapUtil.getStringByPath(item, "prayer");
                // Each tag-like run becomes a space, then fromHtml decodes entities. For example,
                // "<p>Hi &amp; bye</p>" becomes "Hi & bye". A missing "prayer" value throws here.
                String desc = Html.fromHtml(descString.replaceAll("</*[^>]+>*", " ").trim()).toString(); 
                sublabel.setText(desc);
                tf = sublabel.getTypeface();
                sublabel.setTypeface(AppConfig.getInstance().getCurrentFont(tf));
            } else if (row.equalsIgnoreCase("list_listener")) {
                TextView label = (TextView) view.findViewById(R.id.label);
                
                String str = MapUtil.getStringByPath(item, "date_str");
                label.setText(str);
                Typeface tf = label.getTypeface();
                label.setTypeface(AppConfig.getInstance().getCurrentFont(tf));
                
                TextView sublabel = (TextView) view.findViewById(R.id.sublabel);
                String descString = MapUtil.getStringByPath(item, "request");
                // Same tag stripping and entity decoding as the prayer row, applied to the request
                // text.
                String desc = Html.fromHtml(descString.replaceAll("</*[^>]+>*", " ").trim()).toString(); 
                sublabel.setText(desc);
                tf = sublabel.getTypeface();
                sublabel.setTypeface(AppConfig.getInstance().getCurrentFont(tf));
                
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Tapping any listener row opens the same listenerprayer screen, built
                        // with no extra data, and pushes it onto this fragment's stack.
                        BaseScreenFragment listenerPrayer = BaseScreenFragment.instantiate(getActivity().getBaseContext(), null, "listenerprayer", null, null);
                        feedFragment.addFragmentToStack(listenerPrayer);
                    }
                });
                
            } else if (row.equalsIgnoreCase("list_about")) {
                // The about row ignores its item and shows fixed translated texts.
                TextView label = (TextView) view.findViewById(R.id.aboutLabel);
                label.setText(AppConfig.getInstance().getTranslatedText("About Project Hannah"));
                
                TextView sublabel = (TextView) view.findViewById(R.id.description);
                sublabel.setText(AppConfig.getInstance().getTranslatedText("home_about_copy"));
            
                
                view.setOnClickListener(new View.OnClickListener() {

                    // Switches to the aboutus tab; the activity must be a TabsMainActivity or this
                    // cast throws.
                    public void onClick(View v) {
                        ((TabsMainActivity)getActivity()).changeTab("aboutus");
                    }
                });
            }
            return view;
        }
        
        /*
         * CUSTOMIZED GETITEM
         */
        @Override
        public Map<String, Object> getItem(int position) {
           // Returns null for any position at or past the data size, and the extra about row
           // relies on this.
           return data.size() > position ? data.get(position) : null;
        }
        
        @Override
        public int getCount() {
            // One more than the item count, to make room for the about row; with null data the
            // count is 1.
            return data != null ? data.size()+1 : 1; //Added the +1 for the about row
        }
    }
}
