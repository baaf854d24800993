/*
 * Shows one DailyHunt news article as a small-image feed card, or a loading state while the model
 * has none. The constructor caches the child views once. bindViews asks the model for its article
 * and either shows the tinted spinner, or fills in the source, relative time, headline and
 * thumbnail. It also sets a click handler that counts the click and opens the article's deep link,
 * tagged with the user id, in the current tab. Thumbnail URLs come from a template whose
 * placeholders are filled in with size, quality and extension. Each attach records a view on the
 * model.
 */
package com.alrarel.browser.contentfeed.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.api.dailyhunt.DailyHuntNewsModel;
import com.alrarel.browser.contentfeed.model.DailyHuntCardModel;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.UserIdHelper;
import com.alrarel.browser.managers.ContentFeedManager;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.utilities.PicassoUtil;
import com.alrarel.browser.utilities.StringUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import okhttp3.HttpUrl;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

/**
 * ViewHolder for a blended content card. Displays a progress bar while the article is loading,
 * and an article title, description and thumbnail once the article exists.
 *
 */
public class DailyHuntSmallImageViewHolder
        extends ContentCardViewHolder<DailyHuntCardModel> {

    private ProgressBar progress;

    private ImageView loadingText;

    private ImageView thumbnail;

    private TextView headline;

    private TextView description;

    public DailyHuntSmallImageViewHolder(
            SuggestionsRecyclerView parent, SuggestionsUiDelegate contentfeed_uiDelegate,
            UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(R.layout.content_card_dailyhunt_small_image,
                parent, contentfeed_uiDelegate, uiConfig, contextMenuManager);

        progress = itemView.findViewById(R.id.content_card_dailyhunt_progress);
        loadingText = itemView.findViewById(R.id.content_card_dailyhunt_loading);
        headline = itemView.findViewById(R.id.content_card_news_small_headline);
        description = itemView.findViewById(R.id.content_card_news_description);
        thumbnail = itemView.findViewById(R.id.content_card_news_small_thumbnail);
    }

    @Override
    public void bindViews(DailyHuntCardModel model) {
        // Null selects the loading branch. Both branches set every view's visibility explicitly
        // because a recycled holder may still show the previous model's layout.
        DailyHuntNewsModel article = model.getOrFetchNewsArticle();

        // If there are no articles available yet, we should show the loading view
        if (null == article) {
            // SRC_ATOP keeps the spinner drawable's shape and alpha but replaces its color with
            // medium gray.
            progress.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(ContextUtils.getApplicationContext(),
                            R.color.mb_gray_medium), PorterDuff.Mode.SRC_ATOP);
            progress.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            headline.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            thumbnail.setVisibility(View.GONE);
            
        } else {
            progress.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            headline.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            thumbnail.setVisibility(View.VISIBLE);

            Resources res = getRecyclerView().getContext().getResources();

            CharSequence descriptionString = article.getSource() + res.getString(
                    R.string.spaced_bullet_point) + StringUtils
                    .getRelativeTimeSpan(article.getPublishTime());

            SpannableString ss2 = new SpannableString(descriptionString);

            description.setText(ss2);

            // Set the headline and the click handler for the card
            headline.setText(StringUtils.fromHtmlCompat(article.getTitle()));

            // The listener captures this bind's article, so a rebind replaces it. The position
            // sent to the counter is computed at click time as the adapter position minus the
            // feed's content offset.
            itemView.setOnClickListener((View v) -> {
                CounterClient.count(TrackingStrings.BLENDED_CONTENT.value(),
                        TrackingStrings.SPONSORED.value(),
                        String.valueOf(getContentItemPosition()),
                        TrackingStrings.DAILYHUNT.value(),
                        TrackingStrings.CLICK.value());
                openUrlInCurrentTab(buildDeepLinkURL(article.getDeepLinkUrl()));
            });


            // Load the small thumbnail, then on success, set its scale
            // type to centercrop for a closer fit
            if (article.getImages().size() > 0 && !TextUtils.isEmpty(article.getImages().get(0))) {

                // Only the first image is used, and only when it is non-empty; otherwise the else
                // branch below hides the thumbnail.
                String url = buildThumbnailURL(article.getImages().get(0));

                // RGB_565 decodes without alpha at two bytes per pixel, half the memory of
                // ARGB_8888. The placeholder and the error image are the same blank thumbnail.
                RequestCreator creator = PicassoUtil.getInstance().load(url)
                        .config(Bitmap.Config.RGB_565).placeholder(R.drawable.content_thumbnail_blank)
                        .error(R.drawable.content_thumbnail_blank);
                // CENTER_INSIDE is set before loading so the placeholder shows whole. The callback
                // then crops a loaded image to fill the view, or keeps CENTER_INSIDE for the error
                // drawable.
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                creator.into(thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onError() {
                        thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                });
            } else {
                // Cancelling stops a load started by an earlier bind of this recycled view from
                // later filling it with another article's image.
                PicassoUtil.getInstance().cancelRequest(thumbnail);
                thumbnail.setImageDrawable(null);
                thumbnail.setVisibility(View.GONE);
            }
        }
    }

    private String buildDeepLinkURL(String deepLinkURL) {
        HttpUrl httpUrl = null;
        try {
            httpUrl = HttpUrl.parse(deepLinkURL);
        } catch (Exception e) {
        }

        // HttpUrl.parse returns null for strings it cannot read as http or https URLs. Such links,
        // and any that throw while parsing, are counted as a bad-URL error and opened unchanged.
        if (httpUrl == null) {
            CounterClient.count(TrackingStrings.DAILYHUNT, TrackingStrings.ERROR,
                    TrackingStrings.BAD_URL);
            return deepLinkURL;
        } else {
            return httpUrl.newBuilder()
                    .setQueryParameter("puid", UserIdHelper.getUserId())
                    .build()
                    .toString();
        }
    }

    private String buildThumbnailURL(String url) {
        Resources res = getRecyclerView().getContext().getResources();
        // replace swaps every occurrence of each placeholder. Width and height are dimension
        // resources in pixels for the current density, truncated by the int cast, so a width of
        // 96.7px fills {W} with 96.
        return url.replace("{CMD}", "resize")
                .replace("{W}", String.valueOf(
                        (int) res.getDimension(R.dimen.content_card_small_thumbnail_width)))
                .replace("{H}", String.valueOf(
                        (int) res.getDimension(R.dimen.content_card_small_thumbnail_height)))
                .replace("{Q}", ContentFeedManager.getInstance().getImageQuality(res))
                .replace("{EXT}", "jpg");
    }

    @Override
    public void onViewAttached(View cardView, DailyHuntCardModel model) {
        // The shared view counter fires only when the experiment variant is above zero, and its
        // position field is always "0" rather than the card's position. The model's own view
        // tracking runs on every attach regardless.
        if (ExperimentManager.getExperimentVariant("enable_dailyhunt_view_counters_ff")
                > 0) {
            CounterClient.count(TrackingStrings.BLENDED_CONTENT.value(),
                    TrackingStrings.SPONSORED.value(),
                    "0",
                    TrackingStrings.DAILYHUNT.value(),
                    TrackingStrings.VIEW.value());
        }
        model.trackViewEvent();
    }
}
