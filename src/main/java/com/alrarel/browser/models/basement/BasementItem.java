/*
 * Defines each entry of the basement menu as a constant carrying its label string, its default and
 * action-complete icons, night-mode variants of both, and a FilterableStates marker. Callers read
 * these resource ids through the getters, and a value of -1 marks a slot with no resource.
 * itemsForPage splits the twenty constants into two pages of ten, and each constant appears on
 * exactly one page.
 */
package com.alrarel.browser.models.basement;

import com.alrarel.browser.R;

/**
 * Describes Basement items.
 */
public enum BasementItem {

    /**
     * Argument order: label, default icon, action-complete label, action-complete icon, night-mode
     * icon, night-mode action-complete icon, filterable state. Items with no alternate state pass
     * -1 for the action-complete icon and its night-mode twin.
     */
    BOOKMARKS(R.string.basement_bookmarks, R.drawable.ic_hamburger_bookmarks_normal, -1, -1,
            R.drawable.ic_hamburger_bookmarks_nm, -1, FilterableStates.NONE),
    DOWNLOADS(R.string.basement_downloads, R.drawable.ic_hamburger_downloads_normal, -1, -1,
            R.drawable.ic_hamburger_downloads_nm, -1, FilterableStates.NONE),
    HISTORY(R.string.basement_history, R.drawable.ic_hamburger_history_normal, -1, -1,
            R.drawable.ic_hamburger_history_nm, -1, FilterableStates.NONE),
    SHARE(R.string.basement_share, R.drawable.ic_hamburger_share_normal, -1, -1,
            R.drawable.ic_hamburger_share_nm, -1, FilterableStates.DISABLED),
    /**
     * The default icon shows the on state and the action-complete icon shows the off state, in
     * both the day and night sets.
     */
    ADBLOCK(R.string.ad_block, R.drawable.ic_hamburger_adblock_on_normal, -1,
            R.drawable.ic_hamburger_adblock_off_normal, R.drawable.ic_hamburger_adblock_on_nm,
            R.drawable.ic_hamburger_adblock_off_nm, FilterableStates.NONE),
    /**
     * The same icon fills the default and action-complete slots, so a change of state leaves the
     * icon unchanged in either theme.
     */
    ADD_BOOKMARK(R.string.basement_add_bookmark, R.drawable.ic_hamburger_add_bookmark_normal, -1,
            R.drawable.ic_hamburger_add_bookmark_normal, R.drawable.ic_hamburger_add_bookmark_nm,
            R.drawable.ic_hamburger_add_bookmark_nm, FilterableStates.DISABLED),
    /**
     * The saved-page icon serves as the action-complete icon for both the day and night sets.
     */
    SAVE_PAGE(R.string.basement_save_page, R.drawable.ic_hamburger_savepage_normal, -1,
            R.drawable.ic_hamburger_saved_page, R.drawable.ic_hamburger_savepage_nm,
            R.drawable.ic_hamburger_saved_page, FilterableStates.DISABLED),
    REFRESH(R.string.basement_refresh, R.drawable.ic_hamburger_refresh_normal, -1, -1,
            R.drawable.ic_hamburger_refresh_nm, -1, FilterableStates.DISABLED),
    NEW_TAB(R.string.basement_new_tab, R.drawable.ic_hamburger_newtab_normal, -1, -1,
            R.drawable.ic_hamburger_newtab_nm, -1, FilterableStates.DISABLED),
    NEW_INCOGNITO_TAB(R.string.basement_incognito_tab, R.drawable.ic_hamburger_incognito_normal, -1, -1,
            R.drawable.ic_hamburger_incognito_nm, -1, FilterableStates.DISABLED),
    /**
     * The default icon is the off variant and the action-complete icon is the on variant, the
     * reverse of ADBLOCK's pairing.
     */
    NIGHT_MODE(R.string.basement_night_mode, R.drawable.ic_hamburger_nightmode_off_normal, -1,
            R.drawable.ic_hamburger_nightmode_on_normal, R.drawable.ic_hamburger_nightmode_off_nm,
            R.drawable.ic_hamburger_nightmode_on_nm, FilterableStates.NONE),
    FULLSCREEN(R.string.basement_fullscreen, R.drawable.ic_hamburger_fullscreen_off_normal, -1,
            R.drawable.ic_hamburger_fullscreen_on_normal, R.drawable.ic_hamburger_fullscreen_off_nm,
            R.drawable.ic_hamburger_fullscreen_on_nm, FilterableStates.NONE),
    INVITE_A_FRIEND(R.string.basement_invite_a_friend, R.drawable.ic_hamburger_invite_normal, -1, -1,
            R.drawable.ic_hamburger_invite_nm, -1, FilterableStates.NONE),
    RATE_APP(R.string.rate_app, R.drawable.ic_hamburger_rate_normal, -1, -1,
            R.drawable.ic_hamburger_rate_nm, -1, FilterableStates.NONE),
    HELP_AND_FEEDBACK(R.string.basement_helpfeedback, R.drawable.ic_hamburger_help_normal, -1, -1,
            R.drawable.ic_hamburger_help_nm, -1, FilterableStates.NONE),
    FIND_IN_PAGE(R.string.basement_find_in_page, R.drawable.ic_hamburger_find_in_page_normal, -1, -1,
            R.drawable.ic_hamburger_find_in_page_nm, -1, FilterableStates.DISABLED),
    REQUEST_DESKTOP_SITE(R.string.request_desktop, R.drawable.ic_hamburger_request_desktop_site_normal, -1,
            R.drawable.ic_hamburger_request_desktop_site_on_normal, R.drawable.ic_hamburger_request_desktop_site_nm,
            R.drawable.ic_hamburger_request_desktop_site_on_nm, FilterableStates.DISABLED),
    RECENT_TABS(R.string.basement_recent_tabs, R.drawable.ic_hamburger_recent_tabs_normal, -1, -1,
            R.drawable.ic_hamburger_recent_tabs_nm, -1, FilterableStates.DISABLED),
    FORCE_ZOOM(R.string.basement_force_zoom, R.drawable.ic_hamburger_forced_zoom_off_normal, -1,
            R.drawable.ic_hamburger_forced_zoom_on_normal, R.drawable.ic_hamburger_forced_zoom_off_nm,
            R.drawable.ic_hamburger_forced_zoom_on_nm, FilterableStates.DISABLED),
    ADD_TO_HOME_SCREEN(R.string.basement_add_to_home_screen, R.drawable.ic_hamburger_addto_home_normal, -1,
            R.drawable.ic_hamburger_addto_home_normal, R.drawable.ic_hamburger_addto_home_nm,
            R.drawable.ic_hamburger_addto_home_nm, FilterableStates.DISABLED);

    private final int defaultStringResource;
    private final int defaultIconResource;
    /**
     * Every constant passes -1 here, so getActionCompleteStringResource returns -1 for all items
     * as declared.
     */
    private final int actionCompleteStringResource;
    private final int actionCompleteIconResource;
    /**
     * Night-mode counterparts of the default and action-complete icons; -1 where an item has no
     * such icon.
     */
    private final int nightModeIconResource;
    private final int nightModeActionCompleteIconResource;

    /**
     * The constants above pass only NONE or DISABLED.
     */
    private final FilterableStates filterableStates;

    /**
     * Constructor for Filterable Enums for when the icon and string should change depending on
     * a state, without night mode icons.
     *
     * @param defaultStringResource The default string resource, i.e. when the Basement first loads
     * @param defaultIconResource The default icon resource, i.e. when the Basement first loads
     * @param actionCompleteStringResource The string resource to use if the filter condition is true
     * @param actionCompleteIconResource The icon resource to use if the filter condition is true
     * @param filterableStates An indicator of how/if the item should be filtered with other items
     */
    BasementItem(int defaultStringResource, int defaultIconResource,
            int actionCompleteStringResource, int actionCompleteIconResource,
            FilterableStates filterableStates) {
        // Delegates to the full constructor with -1 for both night-mode icons, so items built this
        // way report -1 from the night-mode getters.
        this(defaultStringResource, defaultIconResource, actionCompleteStringResource,
                actionCompleteIconResource, -1, -1, filterableStates);
    }

    /**
     * Stores the seven values as given, so each constant's arguments must follow this parameter
     * order exactly.
     */
    BasementItem(int defaultStringResource, int defaultIconResource,
            int actionCompleteStringResource, int actionCompleteIconResource,
            int nightModeIconResource, int nightModeActionCompleteIconResource,
            FilterableStates filterableStates) {
        this.defaultStringResource = defaultStringResource;
        this.defaultIconResource = defaultIconResource;
        this.actionCompleteStringResource = actionCompleteStringResource;
        this.actionCompleteIconResource = actionCompleteIconResource;
        this.nightModeIconResource = nightModeIconResource;
        this.nightModeActionCompleteIconResource = nightModeActionCompleteIconResource;
        this.filterableStates = filterableStates;
    }

    public int getDefaultStringResource() {
        return defaultStringResource;
    }

    public int getDefaultIconResource() {
        return defaultIconResource;
    }

    public int getActionCompleteStringResource() {
        return actionCompleteStringResource;
    }

    public int getActionCompleteIconResource() {
        return actionCompleteIconResource;
    }

    /**
     * Returns -1 when an item has no night-mode icon; every constant as declared supplies one.
     */
    public int getNightModeIconResource() {
        return nightModeIconResource;
    }

    /**
     * Returns -1 for items without an alternate state, such as BOOKMARKS or REFRESH.
     */
    public int getNightModeActionCompleteIconResource() {
        return nightModeActionCompleteIconResource;
    }

    public FilterableStates getFilterableStates() {
        return filterableStates;
    }

    /**
     * Returns a new array on each call, so a caller can reorder or edit it without affecting the
     * other page or the enum. The order inside each array differs from declaration order, so
     * values() or ordinal() won't reproduce a page.
     */
    public static BasementItem[] itemsForPage(int page) {
        switch (page) {
            case 0:
                return new BasementItem[]{
                        BOOKMARKS,
                        DOWNLOADS,
                        HISTORY,
                        NIGHT_MODE,
                        ADBLOCK,
                        ADD_BOOKMARK,
                        SAVE_PAGE,
                        REFRESH,
                        NEW_TAB,
                        NEW_INCOGNITO_TAB
                };
            // Page 1 holds the ten constants that are not on page 0.
            case 1:
                return new BasementItem[]{
                        SHARE,
                        FULLSCREEN,
                        REQUEST_DESKTOP_SITE,
                        FORCE_ZOOM,
                        INVITE_A_FRIEND,
                        FIND_IN_PAGE,
                        ADD_TO_HOME_SCREEN,
                        RECENT_TABS,
                        RATE_APP,
                        HELP_AND_FEEDBACK
                };
        }
        // Any page other than 0 or 1, including negatives, yields null, so callers must keep the
        // index within the two pages or handle null.
        return null;
    }

    /**
     * Marks how, or whether, an item is grouped with other items when the menu is filtered.
     */
    public static enum FilterableStates {
        NONE,
        ENABLED,
        DISABLED,
        ALL
    }
}
