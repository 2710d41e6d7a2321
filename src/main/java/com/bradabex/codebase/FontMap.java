/*
 * Caches Typeface objects by asset file name in a process-wide singleton, so each font file is
 * read from assets only once. Later calls with the same name return the same object.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * One typeface per font file under assets, loaded on first use and kept.
 */
public class FontMap {

    private static FontMap instance;

    private final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static FontMap getInstance() {
        if (instance == null) {
            instance = new FontMap();
        }
        return instance;
    }

    /**
     * The method is synchronized so that two callers asking for the same new file create and store
     * it only once. The context is used only on a cache miss.
     */
    public synchronized Typeface getTypeface(Context context, String fileName) {
        Typeface typeface = typefaces.get(fileName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fileName);
            typefaces.put(fileName, typeface);
        }
        return typeface;
    }
}
