package com.alrarel.browser.contentfeed;

import android.os.Handler;

import com.alrarel.browser.contentfeed.model.ContentFeedCardModel;
import com.alrarel.browser.contentfeed.view.ContentCardViewHolder;

import java.lang.ref.WeakReference;

import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;
import org.chromium.chrome.browser.ntp.cards.NodeVisitor;
import org.chromium.chrome.browser.ntp.cards.OptionalLeaf;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;

/**
 * Responsible for making feed items visible or invisible in a tree and in the UI.
 */
public class ContentFeedOptionalLeaf extends OptionalLeaf {
    /**
     * Held weakly so the leaf does not keep the adapter alive. It is null until setAdapter is
     * called, which only content-feed leaves get, so notifyChanged does nothing for the constant
     * cards.
     */
    private WeakReference<ContentFeedAdapter> adapter;

    private static Handler updateHandler;

    private ContentFeedCardModel cardModel;

    public ContentFeedOptionalLeaf(ContentFeedCardModel cardModel, SuggestionsUiDelegate uiDelegate) {
        // A Handler with no arguments binds to the calling thread's looper, so leaves must be
        // created on a looper thread. The static field is shared by all leaves and replaced by
        // each new one.
        updateHandler = new Handler();

        this.cardModel = cardModel;
        // Creates an interface between the Model and this class so that they can communicate when necessary
        this.cardModel.setLeaf(this);

        // Let the card handle its cleanup when the activity is destroyed
        uiDelegate.addDestructionObserver(() -> this.cardModel.tearDown());

        setVisible(this.cardModel.shouldShowCard());
    }

    public void setAdapter(ContentFeedAdapter adapter) {
        this.adapter = new WeakReference<>(adapter);
    }

    public ContentFeedAdapter getAdapter() {
        return adapter == null ? null : adapter.get();
    }

    @Override
    public void detach() {
        super.detach();
        // Unlinks the model so it can no longer reach a detached leaf.
        cardModel.setLeaf(null);
    }

    /**
     * This method should be used for any logic that is specific to the viewholder that shows it
     * when binding an actual view holder
     */
    @Override
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        ((ContentCardViewHolder) holder).onBindViewHolder();
        ((ContentCardViewHolder) holder).bindAndPopulateViews(cardModel);
    }

    /**
     * Allows the OptionalLeaf to know which subclass to use
     * @return The int representing the subclass type
     */
    @Override
    protected int getItemViewType() {
        return cardModel.getItemViewType();
    }
    @Override
    protected void visitOptionalItem(NodeVisitor visitor) {}

    public void updateVisibility(boolean isVisible) {
        // Posted rather than applied directly, so the visibility change runs after the current
        // work on the handler's thread.
        updateHandler.post(() -> setVisible(isVisible));
    }

    public void notifyChanged() {
        final ContentFeedAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyContentItemChanged(ContentFeedOptionalLeaf.this);
        }
    }
}
