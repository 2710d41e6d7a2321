/*
 * A plain RelativeLayout subclass with only the inflation constructor, so layouts can name it as
 * the header container.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The header bar of a screen; BaseScreenFragment inflates the header layout of its style into it.
 */
public class HeaderView extends RelativeLayout {

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
