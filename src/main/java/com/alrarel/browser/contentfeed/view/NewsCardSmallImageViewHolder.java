/*
 * Binds a news card with a small thumbnail: a description line led by a bold tag, a headline
 * parsed as HTML, and an image loaded through Picasso. Like the full-image card, it counts a click
 * before opening the article in the current tab and counts a view on each attach. The thumbnail
 * starts CENTER_INSIDE around a blank placeholder and switches to CENTER_CROP only once the image
 * loads.
 */
package com.alrarel.browser.contentfeed.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.contentfeed.model.NewsCardModel;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.PicassoUtil;
import com.alrarel.browser.utilities.StringUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class NewsCardSmallImageViewHolder extends ContentCardViewHolder<NewsCardModel> {
    public TextView headline;
    public TextView description;
    public ImageView thumbnail;

    public NewsCardSmallImageViewHolder(SuggestionsRecyclerView recyclerView, SuggestionsUiDelegate uiDelegate,
                                        UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(R.layout.content_card_news_small_image, recyclerView, uiDelegate, uiConfig, contextMenuManager);
    }

    @Override
    public void bindViews(NewsCardModel newsCardModel) {
        headline = (TextView) itemView.findViewById(R.id.content_card_news_small_headline);
        description = (TextView) itemView.findViewById(R.id.content_card_news_description);
        thumbnail = (ImageView) itemView.findViewById(R.id.content_card_news_small_thumbnail);
        // Resources from the feed's RecyclerView context supply the spaced bullet separator.
        Resources resources = getRecyclerView().getContext().getResources();
        // Builds tag, source and time joined by the spaced bullet string; for example tag "world"
        // becomes "WORLD", followed by the separator, the source, the separator again and the
        // relative time.
        SpannableString descriptionSpan = new SpannableString(newsCardModel.getTag().toUpperCase(LocaleHelper.getDefaultLocale()) +
                resources.getString(R.string.spaced_bullet_point) +
                newsCardModel.getSource() +
                resources.getString(R.string.spaced_bullet_point) +
                StringUtils.getRelativeTimeSpan(newsCardModel.getPublishedAt())
        );

        // Only the tag prefix is bolded: the span runs from 0 to the tag's length, e.g. 5
        // characters for "world", so the separators, source and time stay regular weight;
        // INCLUSIVE_INCLUSIVE extends the style to text inserted at either edge of the span.
        descriptionSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, newsCardModel.getTag().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        description.setText(descriptionSpan);

        // The title is parsed as HTML through fromHtmlCompat, so markup and entities render as
        // styled text.
        headline.setText(StringUtils.fromHtmlCompat(newsCardModel.getTitle()));
        // The listener is replaced on every bind so clicks always use the current model's uuid and
        // link.
        itemView.setOnClickListener(v -> {
            CounterClient.count(TrackingStrings.BLENDED_CONTENT.value(), TrackingStrings.NONSPONSORED.value(),
                    String.valueOf(getContentItemPosition()), newsCardModel.getUuid(), TrackingStrings.CLICK.value());
            openUrlInCurrentTab(newsCardModel.getLink());
        });
        // When the image is empty, any pending load is cancelled and the blank thumbnail is shown.
        if (!TextUtils.isEmpty(newsCardModel.getImage())) {
            // RGB_565 uses two bytes per pixel instead of four, halving thumbnail memory; the
            // blank drawable serves both as the placeholder while loading and as the error image.
            RequestCreator picassoRequestCreator = PicassoUtil.getInstance()
                    .load(newsCardModel.getImage())
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.content_thumbnail_blank)
                    .error(R.drawable.content_thumbnail_blank);

            // The scale type is reset before each load because holders are reused and a previous
            // success may have left CENTER_CROP.
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            picassoRequestCreator.into(thumbnail, new Callback() {
                @Override
                public void onSuccess() {
                    // A loaded photo fills the frame with CENTER_CROP, while on error the blank
                    // drawable stays centered.
                    thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onError() {
                    thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            });
        } else {
            // Cancelling keeps a load still running for an article bound earlier to this reused
            // holder from landing on this card.
            PicassoUtil.getInstance().cancelRequest(thumbnail);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            thumbnail.setImageResource(R.drawable.content_thumbnail_blank);
        }
    }

    @Override
    public void onViewAttached(View view, NewsCardModel newsCardModel) {
        CounterClient.count(TrackingStrings.BLENDED_CONTENT.value(), TrackingStrings.NONSPONSORED.value(),
                String.valueOf(getContentItemPosition()), newsCardModel.getUuid(), TrackingStrings.VIEW.value());
    }
}
