/*
 * Binds a news card with a full-width image layout, filling the headline, category tag, source and
 * relative publish time from a NewsCardModel. Each bind looks up the text views, fills them, and
 * sets a click listener that records a click before opening the article in the current tab; each
 * attach records a view. Both events are counted as nonsponsored blended content with the card's
 * position and the article's uuid.
 */
package com.alrarel.browser.contentfeed.view;

import android.view.View;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.contentfeed.model.NewsCardModel;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class NewsCardFullImageViewHolder extends ContentCardViewHolder<NewsCardModel> {
    public TextView headline;
    public TextView tag;
    public TextView source;
    public TextView time;

    public NewsCardFullImageViewHolder(SuggestionsRecyclerView recyclerView, SuggestionsUiDelegate uiDelegate,
                                       UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(R.layout.content_card_news_full_image, recyclerView, uiDelegate, uiConfig, contextMenuManager);
    }

    @Override
    public void bindViews(NewsCardModel newsCardModel) {
        headline = (TextView) itemView.findViewById(R.id.content_card_news_full_headline);
        tag = (TextView) itemView.findViewById(R.id.content_card_news_full_category);
        source = (TextView) itemView.findViewById(R.id.content_card_news_full_source);
        time = (TextView) itemView.findViewById(R.id.content_card_news_full_time);
        headline.setText(newsCardModel.getTitle());
        source.setText(newsCardModel.getSource());
        tag.setText(newsCardModel.getTag());
        // Publish time is shown as a span relative to now, built by
        // StringUtils.getRelativeTimeSpan.
        time.setText(StringUtils.getRelativeTimeSpan(newsCardModel.getPublishedAt()));

        // The listener is replaced on every bind, so it captures the model last bound to this
        // reused holder.
        itemView.setOnClickListener(v -> {
            CounterClient.count(TrackingStrings.BLENDED_CONTENT.value(), TrackingStrings.NONSPONSORED.value(),
                    String.valueOf(getContentItemPosition()), newsCardModel.getUuid(), TrackingStrings.CLICK.value());
            openUrlInCurrentTab(newsCardModel.getLink());
        });
    }

    @Override
    public void onViewAttached(View view, NewsCardModel newsCardModel) {
        // Counted on each attach, so a card scrolled out and back in is counted again.
        CounterClient.count(TrackingStrings.BLENDED_CONTENT.value(), TrackingStrings.NONSPONSORED.value(),
                String.valueOf(getContentItemPosition()), newsCardModel.getUuid(), TrackingStrings.VIEW.value());
    }
}
