// Stand-in for Chromium's org.chromium.chrome.browser.ntp.cards.OptionalLeaf (Chromium is the browser
// host this app is built on and is not in the tree): a node holding one item while visible and none
// while hidden. Leaves start hidden.
package org.chromium.chrome.browser.ntp.cards;

public abstract class OptionalLeaf extends TreeNode {
    private boolean mVisible;

    @Override
    public int getItemCount() {
        return mVisible ? 1 : 0;
    }

    @Override
    int getItemViewType(int position) {
        if (position != 0 || !mVisible) throw new IndexOutOfBoundsException();
        return getItemViewType();
    }

    @Override
    void onBindViewHolder(NewTabPageViewHolder holder, int position) {
        if (position != 0 || !mVisible) throw new IndexOutOfBoundsException();
        onBindViewHolder(holder);
    }

    public boolean isVisible() {
        return mVisible;
    }

    /** Shows or hides the item, telling the parent of the insertion or removal. */
    public void setVisible(boolean visible) {
        if (mVisible == visible) return;
        mVisible = visible;
        if (visible) {
            notifyItemRangeInserted(0, 1);
        } else {
            notifyItemRangeRemoved(0, 1);
        }
    }

    /** The view type of the item; the adapter creates its view holder from it. */
    protected abstract int getItemViewType();

    protected abstract void onBindViewHolder(NewTabPageViewHolder holder);

    /** Lets the visitor see the item; called by the host only while the item is visible. */
    protected abstract void visitOptionalItem(NodeVisitor visitor);
}
