/*
 * A RelativeLayout subclass that fills its child views, looked up by id, with an icon glyph, a
 * label, a progress percentage and a click listener. Text colours are read from AppConfig, and the
 * icon uses the FontAwesome typeface from FontMap. resetProgress must run before setProgress,
 * because only resetProgress assigns the progressBar and percView fields.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActionButtonView extends RelativeLayout {

    /**
     * Assigned only in resetProgress; setProgress uses them as they are.
     */
    protected ProgressBar progressBar;
    protected TextView percView;

    public ActionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionButtonView(Context context) {
        super(context);
    }

    public void setIcon(String icon) {
        TextView iconButton = (TextView) findViewById(R.id.actionButtonIcon);
        if (icon != null) {
            Typeface face = FontMap.getInstance().getTypeface(getContext(), "FontAwesome.otf");
            iconButton.setTypeface(face);
            // The icon string is parsed as HTML, so an entity string can produce the font glyph.
            iconButton.setText(Html.fromHtml(icon));
            iconButton.setTextColor(Color.parseColor(AppConfig.getInstance().getString("app.actionDetailButton.iconColor")));
        } else {
            // INVISIBLE hides the view but keeps its space in the layout.
            iconButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setLabel(String label) {
        TextView labelTextView = (TextView) findViewById(R.id.actionButtonLabel);
        if (label != null) {
            labelTextView.setText(label);
            // getCurrentFont returns the label's existing typeface unless the current language has
            // a custom font configured.
            labelTextView.setTypeface(AppConfig.getInstance().getCurrentFont(labelTextView.getTypeface()));
            labelTextView.setTextColor(Color.parseColor(AppConfig.getInstance().getString("app.actionDetailButton.labelColor")));
        } else {
            labelTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void resetProgress() {
        percView = (TextView) findViewById(R.id.actionButtonPerc);
        // GONE removes both progress views from the layout until setProgress shows them again.
        percView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.actionButtonProgress);
        progressBar.setVisibility(View.GONE);
    }

    public void setProgress(Integer perc) {
        percView.setVisibility(View.VISIBLE);
        // For example, 42 is shown as "42 %".
        percView.setText(perc + " %");
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setButtonClick(OnClickListener click) {
        ImageButton imgButton = (ImageButton) findViewById(R.id.imageButton);
        // A layout without imageButton ignores the listener without error.
        if (imgButton != null) {
            imgButton.setOnClickListener(click);
        }
    }
}
