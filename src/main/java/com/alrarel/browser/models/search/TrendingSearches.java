/*
 * Groups the TrendingSearch items shown at one display location with the source they came from,
 * and hands out all of them or a leading slice.
 */
package com.alrarel.browser.models.search;

import java.util.List;
import java.util.Locale;

public class TrendingSearches {

    public enum DisplayLocation {
        BANNER,
        HOME_PAGE_CARD;

        public String getLabel() {
            // Gives lowercase names, e.g. HOME_PAGE_CARD becomes "home_page_card"; Locale.US keeps
            // the result independent of the device language.
            return this.toString().toLowerCase(Locale.US);
        }
    }

    private List<TrendingSearch> searchList;
    private DisplayLocation displayLocation;
    private String source = null;

    public TrendingSearches(List<TrendingSearch> trendingSearchList, DisplayLocation location, String source) {
        this.searchList = trendingSearchList;
        this.displayLocation = location;
        this.source = source;
    }

    public DisplayLocation getDisplayLocation() {
        return this.displayLocation;
    }

    public List<TrendingSearch> getSearchList() {
        return subset(searchList.size());
    }

    public String getSource() {
        return this.source;
    }

    public int size() {
        return searchList == null ? 0 : searchList.size();
    }

    public TrendingSearch get(int index) {
        return this.searchList == null ? null : searchList.get(index);
    }

    public List<TrendingSearch> subset(int noOfResults) {
        // Asking for at least the list size returns the list itself. Asking for fewer returns a
        // subList view backed by it, and a negative count throws IndexOutOfBoundsException.
        return noOfResults >= searchList.size() ? searchList : searchList.subList(0, noOfResults);
    }
}
