/*
 * Shows a new-tab-page card that prompts for profile data, visible only while UserProfileManager
 * says the prompt should be displayed. Its visibility is set once on construction and set again on
 * every profile-updated event. The receiver registered with the UI delegate listens on the default
 * EventBus for those events, delivered on the main thread, and unregisters when the delegate is
 * destroyed. Binding is handed to ProfileDataPromptCardViewHolder.
 */
package com.alrarel.browser.ntp.cards.userprofile;

import android.annotation.SuppressLint;

import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.UserProfileUpdatedBusEvent;
import com.alrarel.browser.managers.UserProfileManager;

import java.lang.ref.WeakReference;

import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.ntp.cards.NodeVisitor;
import org.chromium.chrome.browser.ntp.cards.OptionalLeaf;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileDataPromptCard extends OptionalLeaf {
    public ProfileDataPromptCard(SuggestionsUiDelegate uiDelegate) {
        uiDelegate.addDestructionObserver(new ProfileDataPromptCardReceiver(this));
        // Visibility is decided at once, so the card starts in the right state before any profile
        // event arrives.
        setVisibility();
    }

    @SuppressLint("Assert")
    @Override
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        // The cast below depends on the adapter creating a ProfileDataPromptCardViewHolder for
        // this item's view type; the assert only checks this when assertions are enabled.
        assert holder instanceof ProfileDataPromptCardViewHolder;
        ProfileDataPromptCardViewHolder viewHolder = (ProfileDataPromptCardViewHolder) holder;
        viewHolder.onBindViewHolder();
    }

    @Override
    protected int getItemViewType() {
        // The holder created for this view type must be a ProfileDataPromptCardViewHolder, or the
        // cast in onBindViewHolder fails.
        return 27;
    }

    @Override
    protected void visitOptionalItem(NodeVisitor visitor) {}

    private void setVisibility() {
        boolean shouldShow = UserProfileManager.shouldDisplayProfilePromptCard();
        setVisible(shouldShow);
        if (shouldShow) {
            // A view is counted on every check that returns true, so repeated profile updates
            // while the card is already showing each count again.
            CounterClient.count(TrackingStrings.DEMO_DATA, TrackingStrings.HOMEPAGE_CARD, TrackingStrings.VIEW);
        }
    }

    private static class ProfileDataPromptCardReceiver implements DestructionObserver {
        /**
         * A weak reference stops the bus-registered receiver from keeping the card alive; once the
         * card is collected, events are ignored.
         */
        private final WeakReference<ProfileDataPromptCard> cardRef;

        ProfileDataPromptCardReceiver(ProfileDataPromptCard card) {
            cardRef = new WeakReference<>(card);
            // Registering here is paired with the unregister in onDestroy, so the receiver stays
            // on the bus for the delegate's lifetime.
            EventBus.getDefault().register(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onProfileUpdated(UserProfileUpdatedBusEvent event) {
            ProfileDataPromptCard card = cardRef.get();
            if (card != null) {
                card.setVisibility();
            }
        }

        @Override
        public void onDestroy() {
            EventBus.getDefault().unregister(this);
        }
    }
}
