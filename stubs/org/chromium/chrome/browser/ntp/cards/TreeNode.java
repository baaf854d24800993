// Stand-in for Chromium's org.chromium.chrome.browser.ntp.cards.TreeNode (Chromium is the browser host
// this app is built on and is not in the tree): a node of the new tab page's item tree. A node
// holds a run of the list's items; it tells its parent when its items change.
package org.chromium.chrome.browser.ntp.cards;

public abstract class TreeNode {
    /** Told of changes in a child's items; positions are within the child. */
    interface NodeParent {
        void onItemRangeChanged(TreeNode child, int index, int count, Object payload);
        void onItemRangeInserted(TreeNode child, int index, int count);
        void onItemRangeRemoved(TreeNode child, int index, int count);
    }

    private NodeParent mParent;

    /** The number of list items this node holds now. */
    public abstract int getItemCount();

    abstract int getItemViewType(int position);

    abstract void onBindViewHolder(NewTabPageViewHolder holder, int position);

    void setParent(NodeParent parent) {
        mParent = parent;
    }

    /** Unlinks the node from its parent; called when it is removed. */
    public void detach() {
        mParent = null;
    }

    protected void notifyItemChanged(int index, Object payload) {
        notifyItemRangeChanged(index, 1, payload);
    }

    protected void notifyItemRangeChanged(int index, int count, Object payload) {
        if (mParent != null) mParent.onItemRangeChanged(this, index, count, payload);
    }

    protected void notifyItemRangeInserted(int index, int count) {
        if (mParent != null) mParent.onItemRangeInserted(this, index, count);
    }

    protected void notifyItemRangeRemoved(int index, int count) {
        if (mParent != null) mParent.onItemRangeRemoved(this, index, count);
    }
}
