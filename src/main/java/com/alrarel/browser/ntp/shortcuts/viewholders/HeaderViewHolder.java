package com.alrarel.browser.ntp.shortcuts.viewholders;

import android.view.View;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.models.shortcut.Shortcut;
import com.alrarel.browser.ntp.shortcuts.ShortcutViewHolder;

/**
 * View holder for a category header row; it assigns only the title view.
 */
public class HeaderViewHolder extends ShortcutViewHolder {


    public HeaderViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.category_header);
    }

    @Override
    public void onShortcutClicked(Shortcut shortcut) {
        CounterClient.count(TrackingStrings.SHORTCUTS.value(),
                TrackingStrings.SHORTCUT_HEADER.value(),
                TrackingStrings.CLICK.value(),
                shortcut.getCategory());
    }
}
