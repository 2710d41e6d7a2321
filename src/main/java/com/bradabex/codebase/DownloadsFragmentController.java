/*
 * Shows the downloads screen by inflating its layout, setting up the header and settings button,
 * and binding a DownloadsAdapter that fills its own list. A row click navigates using that row's
 * data. For a queued operation, the wrapper map is first replaced by the operation's own data map.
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

public class DownloadsFragmentController extends BaseScreenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloads_view, container, false);

        setupHeader(view);
        addSettingsButton();

        // Setup List
        final ListView listView = (ListView) view.findViewById(R.id.listView);

        // The empty list becomes the adapter's shared data container, which reloadDownloads
        // refills.
        DownloadsAdapter adapter = new DownloadsAdapter(getActivity().getBaseContext(), this, this.extraConfig, new ArrayList<Map<String, Object>>());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                @SuppressWarnings("unchecked")
                Map<String, Object> item = ((DownloadsAdapter) adapter.getAdapter()).getItem(pos);

                if (item.containsKey("operation")) {
                    item = ((DownloadOperation) item.get("operation")).getData();
                }

                // No feed response goes with a download, so the second argument is null.
                navigateOnClick(item, null);
            }
        });

        return view;
    }
}
