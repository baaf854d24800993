// Stand-in for Chromium's org.chromium.chrome.browser.ntp.cards.InnerNode (Chromium is the browser host
// this app is built on and is not in the tree): a node whose items are its children's items, in
// child order.
package org.chromium.chrome.browser.ntp.cards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InnerNode extends TreeNode implements TreeNode.NodeParent {
    private final List<TreeNode> mChildren = new ArrayList<>();

    @Override
    public int getItemCount() {
        int count = 0;
        for (TreeNode child : mChildren) count += child.getItemCount();
        return count;
    }

    @Override
    int getItemViewType(int position) {
        for (TreeNode child : mChildren) {
            int count = child.getItemCount();
            if (position < count) return child.getItemViewType(position);
            position -= count;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    void onBindViewHolder(NewTabPageViewHolder holder, int position) {
        for (TreeNode child : mChildren) {
            int count = child.getItemCount();
            if (position < count) {
                child.onBindViewHolder(holder, position);
                return;
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException();
    }

    /** The position within this node of the child's first item. */
    int getStartingOffsetForChild(TreeNode child) {
        int offset = 0;
        for (TreeNode node : mChildren) {
            if (node == child) return offset;
            offset += node.getItemCount();
        }
        throw new IllegalArgumentException("Not a child");
    }

    protected List<TreeNode> getChildren() {
        return Collections.unmodifiableList(mChildren);
    }

    /** The child's index among the children, or -1. */
    protected int getChildIndex(TreeNode child) {
        return mChildren.indexOf(child);
    }

    protected void addChild(TreeNode child) {
        addChild(child, mChildren.size());
    }

    /** Inserts the child before the child now at the index. */
    protected void addChild(TreeNode child, int index) {
        mChildren.add(index, child);
        child.setParent(this);
        int count = child.getItemCount();
        if (count > 0) notifyItemRangeInserted(getStartingOffsetForChild(child), count);
    }

    protected void removeChild(TreeNode child) {
        if (!mChildren.contains(child)) return;
        int offset = getStartingOffsetForChild(child);
        int count = child.getItemCount();
        mChildren.remove(child);
        child.detach();
        if (count > 0) notifyItemRangeRemoved(offset, count);
    }

    protected void removeChildren() {
        int count = getItemCount();
        for (TreeNode child : mChildren) child.detach();
        mChildren.clear();
        if (count > 0) notifyItemRangeRemoved(0, count);
    }

    @Override
    public void onItemRangeChanged(TreeNode child, int index, int count, Object payload) {
        notifyItemRangeChanged(getStartingOffsetForChild(child) + index, count, payload);
    }

    @Override
    public void onItemRangeInserted(TreeNode child, int index, int count) {
        notifyItemRangeInserted(getStartingOffsetForChild(child) + index, count);
    }

    @Override
    public void onItemRangeRemoved(TreeNode child, int index, int count) {
        notifyItemRangeRemoved(getStartingOffsetForChild(child) + index, count);
    }
}
