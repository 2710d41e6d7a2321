/*
 * Lists finished downloads followed by the operations still in the download queue, or shows a
 * single "No Downloads" row when there are neither. reloadDownloads copies the DOWNLOADS group
 * from DownloadManager into the list shared with ArrayAdapter. getCount and getItem then append
 * the live queue after those entries, wrapping each queued operation in a map under "operation".
 * getView builds every row through ListViewRowFactory; for a queued row it shows a progress bar
 * and attaches a listener that records the finished download and reloads the list.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradabex.codebase.util.AsyncFileDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadsAdapter extends ArrayAdapter<Map<String, Object>> {

    protected Map<String, Object> config;
    /**
     * Holds finished downloads only, never queue entries; the constructor replaces it with the
     * caller's container, which is the same list handed to ArrayAdapter.
     */
    protected List<Map<String, Object>> data = new ArrayList<>();
    protected Context context;

    public DownloadsAdapter(Context context, DownloadsFragmentController fragment, Map<String, Object> config, List<Map<String, Object>> dataContainer) {
        super(context, R.layout.list_withouticon_right, dataContainer);
        this.context = context;
        this.config = config;
        this.data = dataContainer;
        // Fills the list at once, so the first layout already shows stored downloads.
        reloadDownloads();
    }

    protected void reloadDownloads() {
        List<Map<String, Object>> items = DownloadManager.getInstance(context).getByGroup(DownloadManager.DOWNLOADS);

        // Cleared and refilled in place rather than reassigned, because ArrayAdapter keeps a
        // reference to this same list object.
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Map<String, Object> item = getItem(position);
        Map<String, Object> rowData = item;
        DownloadOperation operation = null;

        if (item != null && item.containsKey("operation")) {
            operation = (DownloadOperation) item.get("operation");
            // A queued row is drawn from the operation's own data map, not from the wrapper map
            // that getItem built.
            rowData = operation.getData();
        }

        Map<String, Object> rowConfig = new HashMap<>();
        // Each row gets its own copy of the screen config, so anything the row factory writes into
        // it stays with that row.
        rowConfig.putAll(config);

        final ListViewRow rowView = ListViewRowFactory.createRowView(this.getContext(), rowConfig, rowData, parent, position);

        // A null item only occurs for the placeholder position, when there are no finished
        // downloads and no queued ones.
        if (item == null) {
            TextView label = (TextView) rowView.findViewById(R.id.label);

            if (label != null) {
                label.setText(AppConfig.getInstance().getTranslatedText("No Downloads"));
            }

            rowView.setIndicatorText("");
        } else if (operation != null) {
            rowView.displayProgressBar();

            final Map<String, Object> downloadData = rowData;
            final String downloadUrl = operation.getUrl();

            // On completion the entry is recorded under DOWNLOADS and the list reloaded, so the
            // row moves from the queue section to the finished section, or leaves it on a failure.
            operation.getDownloader().setListener(new AsyncFileDownloader.DownloadListener() {

                @Override
                public void onComplete(String output) {
                    rowView.hideProgressBar();
                    // A null output is treated as a failed download, so nothing is recorded, but
                    // the list still reloads.
                    if (output != null) {
                        DownloadManager.getInstance().addEntry(downloadUrl, DownloadManager.DOWNLOADS, downloadData);
                    }
                    reloadDownloads();
                }

            });
        }

        return rowView;
    }

    @Override
    public int getCount() {
        int queueCount = DownloadManager.getInstance().getQueue().size();
        // Example: 2 finished and 3 queued give 5 rows; 0 and 0 give 1, so the placeholder row has
        // a position.
        return data.size() + queueCount == 0 ? 1 : data.size() + queueCount;
    }

    @Override
    public Map<String, Object> getItem(int position) {
        Map<String, Object> item = null;
        int queueCount = DownloadManager.getInstance().getQueue().size();

        // Finished entries come first, then the queue: with 2 finished and 3 queued, position 3
        // maps to queue index 1, and position 5 or higher yields null.
        if (position < data.size()) {
            item = data.get(position);
        } else if (position < data.size() + queueCount) {
            // A new wrapper map is built on every call, so two calls for the same position return
            // different map objects.
            item = new HashMap<String, Object>();
            DownloadOperation operation = DownloadManager.getInstance().getQueue().get(position - data.size());
            item.put("operation", operation);
        }

        return item;
    }

    @Override
    public boolean isEnabled(int position) {
        Map<String, Object> item = getItem(position);
        // Keeps the placeholder row from being clicked.
        return item != null;
    }

}
