// Stand-in for Chromium's org.chromium.chrome.browser.ntp.cards.NewTabPageAdapter (Chromium is the
// browser host this app is built on and is not in the tree): the new tab page's list adapter. Its
// items come from a tree: the above-the-fold view first, then the children that subclasses add, and
// a bottom spacer last.
package org.chromium.chrome.browser.ntp.cards;

import android.view.View;
import android.view.ViewGroup;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.offlinepages.OfflinePageBridge;
import org.chromium.chrome.browser.suggestions.SuggestionsCarousel;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.suggestions.TileGroup;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

import android.support.v7.widget.RecyclerView;

public class NewTabPageAdapter extends RecyclerView.Adapter<NewTabPageViewHolder>
        implements TreeNode.NodeParent {
    /** View types of the host's own items; the app's cards use 13 and up. */
    public static final int VIEW_TYPE_ABOVE_THE_FOLD = 1;
    public static final int VIEW_TYPE_SPACING = 2;

    private final View mAboveTheFoldView;
    private final InnerNode mRoot = new InnerNode();
    private final Leaf mBottomSpacer = new Leaf(VIEW_TYPE_SPACING);

    /** A host item that is always shown. */
    private static class Leaf extends OptionalLeaf {
        private final int mViewType;

        Leaf(int viewType) {
            mViewType = viewType;
            setVisible(true);
        }

        @Override
        protected int getItemViewType() {
            return mViewType;
        }

        @Override
        protected void onBindViewHolder(NewTabPageViewHolder holder) {}

        @Override
        protected void visitOptionalItem(NodeVisitor visitor) {}
    }

    public NewTabPageAdapter(SuggestionsUiDelegate uiDelegate, View aboveTheFoldView,
            UiConfig uiConfig, OfflinePageBridge offlinePageBridge,
            ContextMenuManager contextMenuManager, TileGroup.Delegate tileGroupDelegate,
            SuggestionsCarousel suggestionsCarousel) {
        this(uiDelegate, aboveTheFoldView, null, uiConfig, offlinePageBridge, contextMenuManager,
                tileGroupDelegate, suggestionsCarousel);
    }

    public NewTabPageAdapter(SuggestionsUiDelegate uiDelegate, View aboveTheFoldView,
            View logoView, UiConfig uiConfig, OfflinePageBridge offlinePageBridge,
            ContextMenuManager contextMenuManager, TileGroup.Delegate tileGroupDelegate,
            SuggestionsCarousel suggestionsCarousel) {
        mAboveTheFoldView = aboveTheFoldView;
        mRoot.setParent(this);
        mRoot.addChild(new Leaf(VIEW_TYPE_ABOVE_THE_FOLD));
        initTileGrid(uiDelegate, offlinePageBridge, tileGroupDelegate, suggestionsCarousel, uiConfig);
        initBelowTheFold(offlinePageBridge);
        mRoot.addChild(mBottomSpacer);
    }

    /** The host builds no tile grid of its own; the app's adapters override this. */
    public void initTileGrid(SuggestionsUiDelegate uiDelegate, OfflinePageBridge offlinePageBridge,
            TileGroup.Delegate tileGroupDelegate, SuggestionsCarousel suggestionsCarousel,
            UiConfig uiConfig) {}

    /** The host builds no suggestion sections of its own; the app's adapters override this. */
    public void initBelowTheFold(OfflinePageBridge offlinePageBridge) {}

    public void refreshSuggestions() {}

    protected boolean hasAllBeenDismissed() {
        return false;
    }

    protected void updateAllDismissedVisibility() {}

    /** The index (and position) of the above-the-fold view among the top-level children. */
    protected int getAboveTheFoldPosition() {
        return 0;
    }

    protected void addChild(TreeNode child, int index) {
        mRoot.addChild(child, index);
    }

    /** The adapter position of the child's first item. */
    protected int getChildPositionOffset(TreeNode child) {
        return mRoot.getStartingOffsetForChild(child);
    }

    /** Moves the bottom spacer back to the end, after children added since. */
    protected void resetBottomSpacer() {
        mRoot.removeChild(mBottomSpacer);
        mRoot.addChild(mBottomSpacer);
    }

    @Override
    public NewTabPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ABOVE_THE_FOLD) return new NewTabPageViewHolder(mAboveTheFoldView);
        if (viewType == VIEW_TYPE_SPACING) {
            View spacer = new View(parent.getContext());
            spacer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new NewTabPageViewHolder(spacer);
        }
        throw new IllegalStateException("Unknown view type " + viewType);
    }

    @Override
    public void onBindViewHolder(NewTabPageViewHolder holder, int position) {
        mRoot.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return mRoot.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mRoot.getItemCount();
    }

    @Override
    public void onItemRangeChanged(TreeNode child, int index, int count, Object payload) {
        notifyItemRangeChanged(index, count, payload);
    }

    @Override
    public void onItemRangeInserted(TreeNode child, int index, int count) {
        notifyItemRangeInserted(index, count);
    }

    @Override
    public void onItemRangeRemoved(TreeNode child, int index, int count) {
        notifyItemRangeRemoved(index, count);
    }
}
