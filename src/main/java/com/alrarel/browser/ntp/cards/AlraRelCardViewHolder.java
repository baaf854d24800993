package com.alrarel.browser.ntp.cards;

import android.view.View;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.CardViewHolder;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

/**
 * Base holder of the app's new tab page cards: a Chromium card that also hears when its view is
 * attached to and detached from the window.
 */
public class AlraRelCardViewHolder extends CardViewHolder {

    public AlraRelCardViewHolder(int layoutId, SuggestionsRecyclerView recyclerView, UiConfig uiConfig,
            ContextMenuManager contextMenuManager) {
        super(layoutId, recyclerView, uiConfig, contextMenuManager);
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onViewAttached(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                onViewDetached(v);
            }
        });
    }

    /** Called when the card's view is attached to the window. */
    public void onViewAttached(View view) {}

    /** Called when the card's view is detached from the window. */
    public void onViewDetached(View view) {}
}
