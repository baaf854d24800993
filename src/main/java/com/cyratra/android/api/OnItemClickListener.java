package com.cyratra.android.api;

/**
 * Callback that is notified when the user clicks on a recommendation item.
 * Returning true lets the SDK open the item's URL.
 */
public interface OnItemClickListener {
    /**
     * widgetId receives the placement name. A false return is honoured only for organic items, or
     * for any item when allowNonOrganicClickOverride is set.
     */
    boolean onItemClick(String widgetId, String itemName, String itemUrl, boolean organicItem);
}
