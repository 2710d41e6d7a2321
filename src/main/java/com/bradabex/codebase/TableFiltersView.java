/*
 * Builds a horizontally scrolling row of buttons, one per entry in the filters config's "items"
 * list, and highlights the one last tapped. Each button's tag is its index, which matches its
 * child index in contentView, so setActiveFilter can find it by position. A tap passes the entry's
 * itemsField and the whole entry map to the listener, then marks that button active; activeFilter
 * remembers the index for getActiveFilter. Colors, text size and font come from AppConfig
 * settings.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableFiltersView extends HorizontalScrollView {
    protected Map<String, Object> filtersConfig;
    protected TableFilterListener listener = null;
    protected LinearLayout contentView;
    /**
     * Index of the highlighted button; it is 0 until setActiveFilter picks another, even though no
     * button is styled active at first.
     */
    protected int activeFilter = 0;

    /**
     * Layout-inflation constructor; it leaves filtersConfig and contentView null and creates no
     * buttons.
     */
    public TableFiltersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableFiltersView(Context context, Map<String, Object> filters, final TableFilterListener listener) {
        super(context);
        this.filtersConfig = filters;
        this.listener = listener;

        contentView = new LinearLayout(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        contentView.setLayoutParams(params);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setPadding(10, 10, 10, 10);

        addView(contentView);
        // Center the filter buttons when they don't fill the available width
        final HorizontalScrollView scrollView = this;
        // Posted so it runs after layout, when measured widths are known. Half the spare width is
        // added to the left padding, so a scroll width of 600 and content width of 400 give a left
        // padding of 10 + 100 = 110.
        post(new Runnable() {
            @Override
            public void run() {
                if(contentView.getMeasuredWidth() < scrollView.getMeasuredWidth()) {
                    contentView.setPadding(
                            contentView.getPaddingLeft() + (scrollView.getWidth() - contentView.getMeasuredWidth()) / 2,
                            contentView.getPaddingTop(),
                            contentView.getPaddingRight(),
                            contentView.getPaddingBottom());
                }
            }
        });

        // A missing "items" entry yields no buttons.
        List<Map<String, Object>> items = (ArrayList<Map<String, Object>>)(filtersConfig.get("items"));
        int tag = 0;
        if(items != null) {
            for(final Map<String, Object> item : items) {
                final Button button = new Button(context);
                button.setText(AppConfig.getInstance().getTranslatedText((String) item.get("title")));
                button.setBackgroundResource(R.drawable.filterinactive);
                button.setTextColor(Color.parseColor(AppConfig.getInstance().getString("app.tableFilter.inactiveTextColor")));
                button.setTextSize(Float.parseFloat(AppConfig.getInstance().getString("app.tableFilter.textSize")));
                button.setTypeface(AppConfig.getInstance().getCurrentFont(button.getTypeface()));
                button.setPadding(20, 0, 20, 0);

                // Tags count 0, 1, 2 and so on in insertion order, matching each button's child
                // index.
                button.setTag(tag++);
                contentView.addView(button);
                // Margins and height are set after addView because the button only receives
                // LinearLayout layout params once added; the height of 50 is in pixels.
                LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams)button.getLayoutParams();
                buttonParams.setMargins(10, 0, 10, 0);
                buttonParams.height = 50;
                button.setLayoutParams(buttonParams);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a listener a tap does nothing, not even the highlight change.
                        if(listener != null) {
                            listener.onTableFilterChanged((String) item.get("itemsField"), item);
                            setActiveFilter((Integer) view.getTag());
                        }
                    }
                });
            }
        }
    }

    public void setActiveFilter(int i) {
        // An index with no matching child leaves every button inactive and activeFilter unchanged.
        for(int j = 0; j < contentView.getChildCount(); j++) {
            Button button = (Button)contentView.getChildAt(j);
            if(j == i) {
                button.setBackgroundResource(R.drawable.filteractive);
                button.setTextColor(Color.parseColor(AppConfig.getInstance().getString("app.tableFilter.activeTextColor")));
                activeFilter = i;
            } else {
                button.setBackgroundResource(R.drawable.filterinactive);
                button.setTextColor(Color.parseColor(AppConfig.getInstance().getString("app.tableFilter.inactiveTextColor")));
            }
            // Padding is reapplied after every background change, since setBackgroundResource can
            // replace the padding with the drawable's own.
            button.setPadding(20, 0, 20, 0);
        }
    }

    public int getActiveFilter() {
        return activeFilter;
    }
}
