/*
 * Loads an image from a URL into an ImageView through the shared Universal Image Loader, caching
 * it in memory and on disk, and draws it as a circle when the view data asks for a circular mask.
 */
package com.bradabex.codebase.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Map;

public class AsyncImage {
    public static void drawImageView(Map<String, Object> viewdata, ImageView imageview, String url, ImageLoadingListener imageLoadingListener) {
        DisplayImageOptions options = null;

        // Either key set to "circle", in any letter case, picks the circle displayer; for example
        // {"imageMask": "Circle"} does, while a null map or any other mask value gives the plain
        // options.
        if (viewdata != null && ((viewdata.containsKey("iconMask") && ((String)viewdata.get("iconMask")).equalsIgnoreCase("circle")) || (viewdata.containsKey("imageMask") && ((String)viewdata.get("imageMask")).equalsIgnoreCase("circle")))) {
            options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        } else {
            options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        }
        ImageLoader.getInstance().displayImage(url, imageview, options, imageLoadingListener);
    }
}
