/*
 * After every layout this view checks whether the last line of its text ends in an ellipsis. Only
 * when that answer differs from the last one reported does it pass the new value to each
 * registered listener. The state starts as false, so a text that is never cut never triggers a
 * call.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView that tells its listeners whether its text is cut at the line limit, each time that
 * changes after a layout.
 */
public class EllipsizingTextView extends TextView {

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
    /**
     * This is the last state reported. It is compared after each layout so that listeners hear
     * only about changes.
     */
    private boolean ellipsized;

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.add(listener);
    }

    public void removeAllEllipsizeListeners() {
        ellipsizeListeners.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        // Only the last laid-out line is checked, and a null layout or a layout with zero lines
        // counts as not cut.
        boolean cut = layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
        if (cut != ellipsized) {
            ellipsized = cut;
            // The loop runs over a copy of the list, so a listener may add listeners or clear them
            // during the call without a ConcurrentModificationException.
            for (EllipsizeListener listener : new ArrayList<EllipsizeListener>(ellipsizeListeners)) {
                listener.ellipsizeStateChanged(cut);
            }
        }
    }
}
