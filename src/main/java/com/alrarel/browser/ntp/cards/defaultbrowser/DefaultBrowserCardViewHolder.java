/*
 * Binds the default browser card's layout and gives its set-as-default button a click handler. The
 * handler counts a tracking event and opens the settings screen with a "from_boosted" extra set to
 * true.
 */
package com.alrarel.browser.ntp.cards.defaultbrowser;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.ntp.cards.AlraRelGapCardViewHolder;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.preferences.PreferencesLauncher;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class DefaultBrowserCardViewHolder extends AlraRelGapCardViewHolder {

    public DefaultBrowserCardViewHolder(SuggestionsRecyclerView parent, UiConfig uiConfig,
                                            ContextMenuManager contextMenuManager) {
        super(R.layout.new_tab_page_default_browser, parent, uiConfig, contextMenuManager);
    }

    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();

        // The listener is set on every bind and replaces the previous one, so the button never
        // carries more than one handler.
        itemView.findViewById(R.id.set_as_default_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CounterClient.count(
                        TrackingStrings.FORCED_DEFAULT_BROWSER,
                        TrackingStrings.DAILY_NAG,
                        TrackingStrings.HOMEPAGE,
                        TrackingStrings.SET_AS_DEFAULT_CLICK
                );
                Context context = itemView.getContext();
                // A null fragment name asks for the settings page's default screen rather than a
                // specific sub-page.
                Intent prefIntent = PreferencesLauncher.createIntentForSettingsPage(context,null);
                prefIntent.putExtra("from_boosted", true);
                // Started from the item view's own context, so no separate Activity reference is
                // needed here.
                context.startActivity(prefIntent);
            }
        });

    }


};
