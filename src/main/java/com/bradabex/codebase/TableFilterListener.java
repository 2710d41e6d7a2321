/*
 * A single callback that carries the chosen filter's config and its itemsField string.
 */
package com.bradabex.codebase;

import java.util.Map;

/**
 * Told by TableFiltersView which filter was chosen.
 */
public interface TableFilterListener {

    void onTableFilterChanged(String itemsField, Map<String, Object> filterConfig);
}
