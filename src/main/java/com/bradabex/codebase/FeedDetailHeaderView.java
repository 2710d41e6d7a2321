/*
 * Fills an inflated header from two maps. config supplies the item under "prevData", and
 * headerConfig names the paths in that item that give the label text and the image URL. The label
 * also takes the app's current font, and the image URL is handed to AsyncImage.drawImageView
 * together with headerConfig.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradabex.codebase.util.AsyncImage;
import com.bradabex.codebase.util.FeedFieldUtils;

import java.util.Map;

/**
 * Feed header that details the item the screen was opened from (the feed's "prevData"): the image
 * and text at the paths that the header config names under imageField and textField.
 */
public class FeedDetailHeaderView extends RelativeLayout {

    public FeedDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(Map<String, Object> headerConfig, Map<String, Object> config) {
        Map<String, Object> item = (Map<String, Object>) config.get("prevData");

        TextView label = (TextView) findViewById(R.id.label);
        // If the item or the path is missing the label is empty, because getLabelForItem returns
        // "" in that case.
        label.setText(FeedFieldUtils.getLabelForItem(item, headerConfig, "textField"));
        label.setTypeface(AppConfig.getInstance().getCurrentFont(label.getTypeface()));

        // The image URL is read the same way as the label, so an absent "imageField" yields "".
        String imageUrl = FeedFieldUtils.getLabelForItem(item, headerConfig, "imageField");
        AsyncImage.drawImageView(headerConfig, (ImageView) findViewById(R.id.imageView), imageUrl, null);
    }
}
