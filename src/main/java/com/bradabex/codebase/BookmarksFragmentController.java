/*
 * Shows the bookmarks in a ListView whose BookmarkAdapter starts with an empty item list and this
 * screen's extraConfig. The header and the settings button are set up before the list. A tap on a
 * row looks up that row's group config and passes the row's item and the group's "onclick" map to
 * navigateOnClick.
 */
package com.bradabex.codebase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the bookmarks, a section per group; a tap opens the bookmark with its group's onclick.
 */
public class BookmarksFragmentController extends BaseScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bookmarks_view, container, false);

        setupHeader(view);
        addSettingsButton();

        // The adapter gets only the base context, this fragment, extraConfig and an empty list, so
        // any rows it shows come from the adapter itself.
        final BookmarkAdapter adapter = new BookmarkAdapter(getActivity().getBaseContext(), this, extraConfig, new ArrayList<Map<String, Object>>());
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int pos, long id) {
                Map<String, Object> groupConfig = adapter.getConfigByPosition(pos);
                // groupConfig must be non-null here or the get throws, and its "onclick" entry is
                // cast without a check, so it must be a map or absent.
                navigateOnClick(adapter.getItem(pos), null, (Map<String, Object>) groupConfig.get("onclick"));
            }
        });

        return view;
    }
}
