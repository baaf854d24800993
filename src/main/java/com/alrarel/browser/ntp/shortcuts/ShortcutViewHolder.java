/*
 * Base holder for shortcut rows, exposing the views that ShortcutsAdapter fills and its loaded
 * flag, while each subclass handles onShortcutClicked itself.
 */
package com.alrarel.browser.ntp.shortcuts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ShortcutViewHolder extends RecyclerView.ViewHolder implements ShortcutsAdapter.ShortcutsAdapterCallbacks {
    public ShortcutViewHolder(View itemView) {
        super(itemView);
    }
    public ImageView icon;
    public TextView iconPlaceholder;
    public TextView title;
    public boolean loaded;
}
