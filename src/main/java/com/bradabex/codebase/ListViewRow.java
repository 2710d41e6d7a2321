/*
 * A row container that lets callers set the indicator text and show or hide a progress bar, both
 * found by id. Each step does nothing when the row's layout has no such child, so one class serves
 * layouts with and without them.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Root view of every list_* row layout.
 */
public class ListViewRow extends RelativeLayout {

    public ListViewRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorText(String text) {
        TextView indicator = (TextView) findViewById(R.id.indicator);
        if (indicator != null) {
            indicator.setText(text);
        }
    }

    public void displayProgressBar() {
        setProgressBarVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        // GONE is used rather than INVISIBLE so the hidden bar takes up no room in the row.
        setProgressBarVisibility(View.GONE);
    }

    private void setProgressBarVisibility(int visibility) {
        View progressBar = findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }
}
