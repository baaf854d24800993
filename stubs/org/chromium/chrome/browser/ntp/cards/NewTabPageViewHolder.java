// Stand-in for Chromium's org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder (Chromium is the
// browser host this app is built on and is not in the tree).
package org.chromium.chrome.browser.ntp.cards;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class NewTabPageViewHolder extends RecyclerView.ViewHolder {
    public NewTabPageViewHolder(View itemView) {
        super(itemView);
    }

    /** Whether the user may swipe the item away; host items may not. */
    public boolean isDismissable() {
        return false;
    }
}
