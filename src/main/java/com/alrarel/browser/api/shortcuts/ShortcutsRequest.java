/*
 * Fetches the list of shortcuts for a country and screen density and turns each usable entry into
 * a `Shortcut`. The constructor fills in the query arguments, and `parseResponse` hands the reply
 * to `ShortcutsResponse`. Its `parseExtra` walks the raw list of maps, drops any entry lacking a
 * title, URL or icon, and fills optional fields with defaults. When macro substitution is on, it
 * also rewrites each shortcut URL before adding it to the list.
 */
package com.alrarel.browser.api.shortcuts;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.util.MapUtil;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.helpers.MacroHelper;
import com.alrarel.browser.models.shortcut.Shortcut;
import com.alrarel.browser.utilities.DpiUtil;
import com.alrarel.browser.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

public class ShortcutsRequest extends AuthenticatedApiRequest<ShortcutsRequest.ShortcutsResponse> {

    private static final String SHORTCUT_URL = "shortcut_url";
    private static final String DESCRIPTION = "description";
    private static final String TITLE = "title";
    private static final String ICON_URL = "icon_url";
    private static final String CATEGORY = "category";
    private static final String SHORTCUTS = "shortcuts";
    private static final String PREPOPULATE = "prepopulate";
    /**
     * The server's key for ordering is "position"; the constant keeps its own name but maps to
     * that key.
     */
    private static final String LOCUS = "position";

    @Override
    protected String endpoint() {
        return "v1/get_shortcuts";
    }

    @Override
    public ShortcutsResponse parseResponse(Response response) {
        return new ShortcutsResponse(response);
    }

    /**
     *
     * @param country country code, sent upper-cased
     */
    public ShortcutsRequest(String country) {
        super(AuthHelper.getSessionToken());
        // A null country is passed through as null, because upper-casing it would throw.
        // Locale.ENGLISH keeps the case change independent of the device locale, so "us" always
        // becomes "US".
        addArg("country", country != null ? country.toUpperCase(Locale.ENGLISH) : country);
        addArg("density", DpiUtil.getScreenDensity());
    }

    public static class ShortcutsResponse extends JanaApiResponse {
        private List<Shortcut> shortcutList;

        public ShortcutsResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // A failed reply leaves `shortcutList` null, while a successful reply always yields a
            // list, even when it is empty.
            if (isSuccessful()) {
                shortcutList = new ArrayList<>();
                final List<Map> shortcuts = getResponseDataItem(List.class, SHORTCUTS);
                // The macro flag is read once, before the loop, so every shortcut in one reply is
                // treated the same way.
                final boolean shouldSubstituteMacros = MacroHelper.shouldSubstituteMacros();

                // A missing "shortcuts" list is iterated as an empty list, so a success with no
                // data gives an empty `shortcutList` rather than an exception.
                for (Map shortcutMap : shortcuts != null ? shortcuts : new ArrayList<Map>()) {
                    final String title = MapUtil.getResponseDataItem(shortcutMap, String.class, TITLE, "");
                    final String shortcut_url = MapUtil.getResponseDataItem(shortcutMap, String.class, SHORTCUT_URL, "");
                    final String icon_url = MapUtil.getResponseDataItem(shortcutMap, String.class, ICON_URL, "");
                    // The three required fields default to "", so a missing key counts as blank.
                    // For example, an entry without "icon_url" is skipped entirely.
                    if (StringUtils.isAnyBlank(title, shortcut_url, icon_url)) {
                        continue;
                    }

                    final String description = MapUtil.getResponseDataItem(shortcutMap, String.class, DESCRIPTION, "");
                    final String category = MapUtil.getResponseDataItem(shortcutMap, String.class, CATEGORY, "");
                    // Optional fields get defaults when absent: an empty description or category,
                    // prepopulate false, and position -1.
                    final Boolean prepopulate = MapUtil.getResponseDataItem(shortcutMap, Boolean.class, PREPOPULATE, false);
                    final Number position = MapUtil.getResponseDataItem(shortcutMap, Number.class, LOCUS, -1);

                    // The position is read as a `Number`, because the parsed value may be integral
                    // or floating. `intValue` truncates it, so 3.0 becomes 3.
                    Shortcut shortcut = new Shortcut(title, description, shortcut_url,
                            icon_url, category, prepopulate, position.intValue());

                    if (shouldSubstituteMacros) {
                        // Only the URL is passed through static macro population; the title, icon
                        // and the other fields are kept exactly as received.
                        String egl_shortcut_url = MacroHelper.populateStaticMacros(shortcut.getShortcutUrl());
                        shortcut.setShortcutUrl(egl_shortcut_url);
                    }

                    shortcutList.add(shortcut);
                }
            }
        }

        public List<Shortcut> getShortcutList() {
            return shortcutList;
        }
    }
}
