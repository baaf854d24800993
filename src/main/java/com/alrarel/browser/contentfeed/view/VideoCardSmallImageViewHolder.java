/*
 * Binds a small-image video card to a recycled row: the description line joins the upper-cased
 * tag, source and relative publish time with bullet separators and bolds the tag, and the headline
 * is the item title. The thumbnail is loaded through the shared Picasso instance, and its scale
 * type is chosen by whether the load succeeds. Clicks and attach events both report counters
 * through CounterClient, keyed by the card position and item uuid. A click also opens the item
 * link in the current tab.
 */
package com.alrarel.browser.contentfeed.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.contentfeed.model.VideoCardModel;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.PicassoUtil;
import com.alrarel.browser.utilities.StringUtils;
import com.squareup.picasso.Callback;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class VideoCardSmallImageViewHolder extends ContentCardViewHolder<VideoCardModel> {
    public TextView headline;
    public TextView description;
    public ImageView thumbnail;

    public VideoCardSmallImageViewHolder(SuggestionsRecyclerView suggestionsRecyclerView, SuggestionsUiDelegate suggestionsUiDelegate, UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(R.layout.content_card_video_small_image, suggestionsRecyclerView, suggestionsUiDelegate, uiConfig, contextMenuManager);
    }

    @Override
    public void bindViews(VideoCardModel item) {
        // Views are looked up again on every bind, so the public fields always point at the
        // current row's widgets.
        headline = itemView.findViewById(R.id.content_card_news_small_headline);
        description = itemView.findViewById(R.id.content_card_news_description);
        thumbnail = itemView.findViewById(R.id.content_card_news_small_thumbnail);

        Resources res = getRecyclerView().getContext().getResources();

        StyleSpan sApp2Btf = new StyleSpan(Typeface.BOLD);
        // Example: tag "news", source S and time T give "NEWS" + separator + S + separator + T.
        // Upper-casing uses the default locale.
        StringBuilder descriptionBuilder = new StringBuilder(item.getTag().toUpperCase(LocaleHelper.getDefaultLocale()))
                .append(res.getString(R.string.spaced_bullet_point))
                .append(item.getSource())
                .append(res.getString(R.string.spaced_bullet_point))
                .append(StringUtils.getRelativeTimeSpan(item.getPublishedAt()));
        SpannableString ssBuilder = new SpannableString(descriptionBuilder);
        // The bold span runs from index 0 for the tag's length, so it covers only the tag at the
        // start of the text.
        ssBuilder.setSpan(
                sApp2Btf,
                0,
                item.getTag().length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        description.setText(ssBuilder);
        headline.setText(item.getTitle());

        // The click counts BLENDED_CONTENT, NONSPONSORED, position, uuid and CLICK.
        // CounterClient.count adds its own leading key, so six keys are sent before the link
        // opens.
        itemView.setOnClickListener(v -> {
            CounterClient.count(TrackingStrings.BLENDED_CONTENT.value(), TrackingStrings.NONSPONSORED.value(),
                    String.valueOf(getContentItemPosition()), item.getUuid(), TrackingStrings.CLICK.value());
            openUrlInCurrentTab(item.getLink());
        });

        // With no image URL no load is started; any pending load is cancelled and the blank
        // thumbnail is shown.
        if (!TextUtils.isEmpty(item.getImage())) {
            // RGB_565 stores no alpha and uses less memory per pixel than the default config. The
            // blank drawable is shown while loading and again if the load fails.
            PicassoUtil.getInstance()
                    .load(item.getImage())
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.content_thumbnail_blank)
                    .error(R.drawable.content_thumbnail_blank)
                    .into(thumbnail, new Callback() {
                        @Override
                        public void onSuccess() {
                            // A real image is cropped to fill the thumbnail bounds.
                            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onError() {
                            // On failure the blank drawable is shown at its own size or scaled
                            // down to fit, never cropped.
                            thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    });
        } else {
            PicassoUtil.getInstance().cancelRequest(thumbnail);
            thumbnail.setImageResource(R.drawable.content_thumbnail_blank);
        }
    }

    @Override
    public void onViewAttached(View view, VideoCardModel item) {
        // Sends the same keys as the click counter but ends with VIEW, once each time the row is
        // attached.
        CounterClient.count(TrackingStrings.BLENDED_CONTENT.value(), TrackingStrings.NONSPONSORED.value(),
                String.valueOf(getContentItemPosition()), item.getUuid(), TrackingStrings.VIEW.value());
    }
}
