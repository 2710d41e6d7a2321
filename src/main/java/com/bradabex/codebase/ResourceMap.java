/*
 * Resolves resource ids by type and name through Resources.getIdentifier. Each answer is cached in
 * a singleton map, including 0 for a name that does not exist, so each lookup runs only once per
 * name.
 */
package com.bradabex.codebase;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds layouts and drawables by the names that config and code build. Resource names are lower
 * case, so "list_withIcon_right" finds the layout list_withicon_right.
 */
public class ResourceMap {

    private static ResourceMap instance;

    private final Map<String, Integer> ids = new HashMap<String, Integer>();

    public static ResourceMap getInstance() {
        if (instance == null) {
            instance = new ResourceMap();
        }
        return instance;
    }

    public Integer getLayoutId(Context context, String name) {
        // Returns 0, never null, when no layout has the name, because a missing name is cached as
        // 0.
        return getId(context, name, "layout");
    }

    /**
     * Null when no drawable has that name.
     */
    public Drawable getDrawableByName(Context context, String name) {
        int id = getId(context, name, "drawable");
        // getIdentifier gives 0 for a missing name, and that 0 becomes null here.
        return id != 0 ? context.getResources().getDrawable(id) : null;
    }

    private synchronized int getId(Context context, String name, String type) {
        // The key joins the type and the lower-cased name. A layout and a drawable with the same
        // name stay apart, and "Foo" and "foo" share one entry.
        String key = type + "/" + name.toLowerCase();
        Integer id = ids.get(key);
        if (id == null) {
            id = context.getResources().getIdentifier(name.toLowerCase(), type, context.getPackageName());
            ids.put(key, id);
        }
        return id;
    }
}
