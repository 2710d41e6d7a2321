/*
 * Reads config-named fields from feed items: the config maps a key to a path, and
 * MapUtil.getByPath walks the item along that path.
 */
package com.bradabex.codebase.util;

import java.util.Map;

public class FeedFieldUtils {

    /**
     * The text at the path that config names under fieldKey, e.g. fieldKey "cellTitleField" with
     * "cellTitleField": "speaker.name" reads item.speaker.name. "" when item or value is missing.
     */
    public static String getLabelForItem(Map<String, Object> item, Map<String, Object> config, String fieldKey) {
        Object value = MapUtil.getByPath(item, (String) config.get(fieldKey));
        // Values that are not strings are turned into text with toString.
        return value != null ? value.toString() : "";
    }
}
