package com.alrarel.browser.contentfeed.view;

import android.support.annotation.LayoutRes;
import android.view.View;

import com.alrarel.browser.contentfeed.ContentFeedAdapter;
import com.alrarel.browser.contentfeed.model.ContentFeedCardModel;
import com.alrarel.browser.managers.ThreadManager;

import java.lang.ref.WeakReference;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.CardViewHolder;
import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.ui.base.PageTransition;
import org.chromium.ui.base.WindowOpenDisposition;

/**
 * The base {@link CardViewHolder} used in the contentfeed. Holds onto the UiDelegate which
 * is used for interactions with Chromium. The constructor assumes that the cardLayout contains all
 * the necessary component Views for the subclass's freeform implementation of presentation in
 * {@link #bindViews}
 *
 *
 * @param <T> The ContentFeedCardModel related to this card subclass
 */
public abstract class ContentCardViewHolder<T extends ContentFeedCardModel>
        extends CardViewHolder {

    /**
     * Used for navigation and to register the destruction observer. It is set once, in the
     * constructor.
     */
    private final SuggestionsUiDelegate uiDelegate;

    /**
     * Constructor for the base ContentCardViewHolder class. This should only ever be used by
     * subclasses.
     * @param cardLayout the custom view of the card
     * @param parent the parent recyclerview that holds the card
     * @param contentfeed_uiDelegate the SuggestionsUiDelegate of the contentfeed
     * @param uiConfig the uiconfig of the contentfeed
     * @param contextMenuManager the contextMenuManager of the contentfeed itself
     */
    public ContentCardViewHolder(@LayoutRes int cardLayout, SuggestionsRecyclerView parent,
            SuggestionsUiDelegate contentfeed_uiDelegate, UiConfig uiConfig,
            ContextMenuManager contextMenuManager) {
        super(cardLayout, parent, uiConfig, contextMenuManager);
        this.uiDelegate = contentfeed_uiDelegate;
        // Every holder registers its own observer, so tearDown runs for each live holder when the
        // delegate is destroyed.
        this.uiDelegate.addDestructionObserver(new ContentCardDestructionObserver(this));
    }

    /**
     * Hook up Views and populate them with relevant informaiton from the model. Additionally,
     * sets up the appropriate visibility and view observers.
     * @param cardModel the ContentFeedCardModel for this card
     */
    public void bindAndPopulateViews(T cardModel) {
        // Added before bindViews and capturing this bind's model, so attach and detach callbacks
        // report the model that was bound.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onViewAttached(v, cardModel);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                onViewDetached(v, cardModel);
                // The listener removes itself on the first detach. Each bind therefore covers one
                // attach-detach cycle, and a later attach needs a new bind.
                itemView.removeOnAttachStateChangeListener(this);
            }
        });

        bindViews(cardModel);
    }

    /**
     * Freeform function in each subclass that subclasses can use idiomatically to populate their
     * cardViews with data, and set them up with click and view callback listeners
     * @param model the ContentFeedCardModel with all the content
     */
    public abstract void bindViews(T model);

    /**
     * Tears down all views when they should be detached, in some cases to ensure that they can be
     * safely GCed.
     */
    protected void tearDown(View rootView) { }

    /**
     * Use this to open a webpage inside of a tab panel of the current tab index
     * @param url the url to load
     */
    protected void openUrlInCurrentTab(String url) {
        openUrl(url, WindowOpenDisposition.CURRENT_TAB);
    }

    /**
     * Open the url in a tab using the passed in disposition:
     * {@link org.chromium.ui.base.WindowOpenDisposition}
     * @param url the url to load
     * @param disposition which window action to take while opening the url
     */
    protected void openUrl(String url, int disposition) {
        // Navigations are recorded as link transitions whatever the disposition.
        LoadUrlParams params = new LoadUrlParams(url, PageTransition.LINK);
        uiDelegate.getNavigationDelegate().openUrl(disposition, params);
    }

    public void onViewAttached(View cardView, T cardModel) {}

    public void onViewDetached(View cardView, T cardModel) {}

    /**
     * Position among the content items rather than in the whole adapter. For example, adapter
     * position 7 with an offset of 3 gives 4. The RecyclerView's adapter must be a
     * ContentFeedAdapter. With no adapter position (-1) the result is negative.
     */
    public int getContentItemPosition() {
        int adapterPosition = getAdapterPosition();
        int offset = ((ContentFeedAdapter) getRecyclerView().getAdapter())
            .getContentPositionOffset();
        return adapterPosition - offset;
    }

    // Destruction observer must be a static class and hold a WeakReference to
    // prevent memory leaks
    private static class ContentCardDestructionObserver<T extends ContentCardViewHolder>
            implements DestructionObserver {
        private final WeakReference<T> holderWeakReference;

        private ContentCardDestructionObserver(T holder) {
            holderWeakReference = new WeakReference<>(holder);
        }

        @Override
        public void onDestroy() {
            // The holder may already have been collected, and then there is nothing to tear down.
            T holder = holderWeakReference.get();
            if (holder != null) {
                // tearDown touches views, so it is posted to the UI thread whatever thread
                // delivered onDestroy.
                ThreadManager.runOnUiThread(() -> holder.tearDown(holder.itemView));
            }
        }
    }
}
