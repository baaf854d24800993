package com.alrarel.browser.ntp.shortcuts.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.models.shortcut.Shortcut;
import com.alrarel.browser.ntp.shortcuts.ShortcutViewHolder;

import org.chromium.content_public.browser.LoadUrlParams;

/**
 * View holder for a link row; binds icon, title and icon placeholder views.
 */
public class LinkViewHolder extends ShortcutViewHolder {

    private AlraRelBrowserActivity activity;

    /**
     * activity may be null; clicks are then ignored.
     */
    public LinkViewHolder(View itemView, AlraRelBrowserActivity activity){
        super(itemView);

        icon = (ImageView) itemView.findViewById(R.id.link_icon);
        title = (TextView) itemView.findViewById(R.id.link_title);
        iconPlaceholder = (TextView) itemView.findViewById(R.id.link_icon_placeholder);

        this.activity = activity; 
    }

    @Override
    public void onShortcutClicked(Shortcut shortcut) {
        LoadUrlParams params =
                new LoadUrlParams(shortcut.getShortcutUrl(), 0);
        // Both the activity and its current tab must exist. Otherwise the click is dropped and no
        // tracking event is sent, so counts reflect only loads actually started.
        if (activity != null && activity.getActivityTab() != null) {
            activity.getActivityTab().loadUrl(params);

            CounterClient.count(TrackingStrings.SHORTCUTS.value(),
                        TrackingStrings.HOMEPAGE.value(),
                        TrackingStrings.CLICK.value(), TrackingStrings.SHORTCUT_LINK.value(),
                        shortcut.getTitle());
        }
    }
}
