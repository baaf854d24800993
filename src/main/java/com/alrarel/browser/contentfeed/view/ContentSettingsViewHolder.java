/*
 * Renders the feed settings header card. Binding wires two actions. A click on the edit-language
 * button shows a new language dialog through the dialog manager, using the activity given at
 * construction. A long press anywhere on the card asks the content feed manager to refresh
 * everything.
 */
package com.alrarel.browser.contentfeed.view;

import android.view.View;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.contentfeed.model.ContentSettingsModel;
import com.alrarel.browser.dialogs.ContentEditLanguageDialog;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.managers.ContentFeedManager;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

/**
 * Contentfeed viewholder for the contentfeed settings card. Holds one button that opens the
 * edit language dialog.
 */
public class ContentSettingsViewHolder extends
        ContentCardViewHolder<ContentSettingsModel> {

    /**
     * The host activity, used only as the owner of the language dialog.
     */
    private AlraRelBrowserActivity activity;
    public ContentSettingsViewHolder(SuggestionsRecyclerView parent,
                                     SuggestionsUiDelegate contentfeedUiDelegate,
                                     UiConfig uiConfig, ContextMenuManager contextMenuManager,
                                     AlraRelBrowserActivity activity) {
        super(R.layout.content_card_settings_header,
                parent, contentfeedUiDelegate, uiConfig, contextMenuManager);
        this.activity = activity;
    }

    @Override
    public void bindViews(ContentSettingsModel model) {
        View editLanguage = itemView.findViewById(R.id.content_header_edit_language_button);
        editLanguage.setOnClickListener(
                v -> DialogManager.showDialog(activity, new ContentEditLanguageDialog())
        );

        // Returning true marks the long press as consumed, so no further long-click handling runs
        // for this card and no click follows it.
        itemView.setOnLongClickListener(v -> {
            ContentFeedManager.getInstance().refreshEverything();
            return true;
        });
    }
}
