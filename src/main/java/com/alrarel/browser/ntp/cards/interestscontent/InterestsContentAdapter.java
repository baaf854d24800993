/*
 * Binds a list of feed entries into item views for a nested RecyclerView and gives each row either
 * a loading-placeholder look or a real-content look. The owning card builds it with a row layout
 * resource and a video flag. The card then swaps the list through setInterestContents and calls
 * notifyDataSetChanged itself. onBindViewHolder sends each row to formatForLoading or
 * formatForContent, and each one undoes what the other shows, because holders are recycled across
 * both kinds. Thumbnails load asynchronously through Picasso with the category placeholder, and
 * taps go back through InterestAdapterCallbacks using the holder's position at click time.
 */
package com.alrarel.browser.ntp.cards.interestscontent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.R;
import com.alrarel.browser.models.Interest;
import com.alrarel.browser.models.content.ContentFeedEntry;
import com.alrarel.browser.models.content.LoadingContentFeedEntry;
import com.alrarel.browser.utilities.StringUtils;
import com.alrarel.browser.utilities.Timestamp;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.chromium.base.ContextUtils;

public class InterestsContentAdapter extends RecyclerView.Adapter<InterestsContentAdapter.InterestContentViewHolder>{

    /**
     * Backing list for every row; setInterestContents replaces it without sending a change
     * notification, so the caller must refresh the adapter afterwards.
     */
    private List<ContentFeedEntry> interestContents;
    private Context context;
    /**
     * Row layout inflated for every item; when isVideo is true it must contain the play-button
     * view that the holder looks up.
     */
    private int layoutResourceId;
    /**
     * Receives taps on real entries; when null, clicks are ignored.
     */
    private InterestAdapterCallbacks listener;
    /**
     * Fixed at construction: it decides whether holders look up, show and hide the play button.
     */
    private final boolean isVideo;


    public void setInterestContents(List<ContentFeedEntry> interestContents) {
        this.interestContents = interestContents;
    }

    public InterestsContentAdapter(Context context, List<ContentFeedEntry> interestContents, int layoutResourceId,
                                   InterestAdapterCallbacks listener, boolean isVideo){
        this.context = context;
        this.interestContents = interestContents;
        this.layoutResourceId = layoutResourceId;
        this.listener = listener;
        this.isVideo = isVideo;
    }

    @Override
    public InterestsContentAdapter.InterestContentViewHolder onCreateViewHolder(ViewGroup parent,
                                                                                int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutResourceId, parent, false);
        // The video flag is passed so the holder looks up the play button only when the layout has
        // one.
        return new InterestContentViewHolder(itemView, isVideo);
    }

    @Override
    public void onBindViewHolder(final InterestContentViewHolder holder, int position) {
        // Only an instance of exactly LoadingContentFeedEntry renders as a placeholder, because
        // the check below compares classes, not instanceof; a subclass would be formatted as real
        // content.
        final ContentFeedEntry content = interestContents.get(position);

        // check if the content we are going to use is actual content or just a placeholder
        if(content.getClass() == LoadingContentFeedEntry.class) {
            formatForLoading(holder);
        } else {
            formatForContent(holder, content);
        }
    }

    /**
     * Format the holder for actual interest feed entry content
     *
     * @param holder
     * @param content
     */
    private void formatForContent(final InterestContentViewHolder holder, ContentFeedEntry content) {
        // Hides the loading widgets that a recycled placeholder holder may still be showing.
        holder.loadingSpinner.setVisibility(View.GONE);
        holder.loadingTextImage.setVisibility(View.GONE);
        // Cancels any image request still bound to this ImageView from an earlier binding, so a
        // late result cannot overwrite this row's thumbnail.
        Picasso.with(context).cancelRequest(holder.websiteThumbnail);

        // If no category matches the entry's tag, the thumbnail keeps whatever image it already
        // had, and Picasso gets no placeholder or error image.
        Interest interestCategory = Interest.getInterestByTag(content.getTag(), context);
        // -1 only marks "no placeholder"; it is never passed anywhere, because both uses are
        // guarded by the interestCategory null check.
        int placeholderRes = -1;
        if (interestCategory != null) {
            placeholderRes = interestCategory.getPlaceholderImageRes();
            holder.websiteThumbnail.setImageResource(placeholderRes);
            holder.websiteThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        // Entries with a null or empty image URL skip loading entirely and show only the category
        // placeholder, if there is one.
        if (!TextUtils.isEmpty(content.getImage())) {
            // RGB_565 drops alpha and stores two bytes per pixel, which halves bitmap memory
            // compared with ARGB_8888 for list thumbnails.
            RequestCreator requestCreator = Picasso.with(context)
                    .load(content.getImage())
                    .config(Bitmap.Config.RGB_565);
            if(interestCategory != null) {
                requestCreator
                        .placeholder(placeholderRes)
                        .error(placeholderRes);
            }
            // On success the photo is cropped to fill the frame; on error the placeholder goes
            // back to CENTER_INSIDE, matching the scale type set above.
            requestCreator.into(holder.websiteThumbnail, new Callback() {
                @Override
                public void onSuccess() {
                    holder.websiteThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onError() {
                    holder.websiteThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            });
        }

        // Restores the text block that formatForLoading hid on a recycled holder.
        holder.textHolder.setVisibility(View.VISIBLE);
        holder.websiteTitle.setText(StringUtils.fromHtmlCompat(content.getTitle()));
        holder.contentPublishedAt.setText(getAgeText(content.getPublishedAt(), content.getSource()));

        // The position is read when the click happens, not captured at bind time, because rows may
        // have moved or the list may have been swapped since binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // get the current position of the view holder
                    // if it is a valid position,  handle the click event for the item at that position
                    int position = holder.getAdapterPosition();
                    if(position >= 0 && position < interestContents.size()) {
                        ContentFeedEntry selectedEntry = interestContents.get(position);
                        listener.onInterestClicked(selectedEntry);
                    }
                }
            }
        });

        // Only ever set visible here; formatForLoading hides it on video cards, so a reused holder
        // switches correctly between the two looks.
        if(isVideo) {
            holder.videoPlayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the relative age and the publisher with a spaced middle dot (U+00B7), giving text such
     * as "5 minutes ago · Source".
     */
    private String getAgeText(long publishedAt, String publisher) {
       String age = convertTimestampToAge(publishedAt);
        return age + " \u00b7 " + publisher;
    }

    /**
     * Chooses granularity by age: under one hour is rounded to minutes, up to and including 24
     * hours to hours, and anything older becomes a word date from Timestamp. Example: 90 minutes
     * gives 5,400,000 ms, which is over the 3,600,000 ms bound, so it takes the hourly branch. A
     * future timestamp gives a negative difference and takes the minute branch.
     */
    private static String convertTimestampToAge(long publishedAt) {
        long now = Clock.getInstance().getTime();
        long milliDiff = now - publishedAt;
        String result;

        if(milliDiff < TimeUnit.HOURS.toMillis(1)) {
            result = String.valueOf(DateUtils.getRelativeTimeSpanString(publishedAt, now,
                    TimeUnit.MINUTES.toMillis(1)));
        } else if(milliDiff <= TimeUnit.DAYS.toMillis(1)) {
            result = String.valueOf(DateUtils.getRelativeTimeSpanString(publishedAt, now,
                    TimeUnit.HOURS.toMillis(1)));
        } else {
            result = Timestamp.getWordDateFromTimestamp((Long)publishedAt);
        }

        return result;
    }

    /**
     * Format the holder for placeholder content
     * @param holder
     */
    private void formatForLoading(InterestContentViewHolder holder) {
        // Stops any pending thumbnail load so that a finished request cannot replace the grey
        // loading background.
        Picasso.with(context).cancelRequest(holder.websiteThumbnail);
        // Resource id 0 clears the drawable, leaving only the background colour visible.
        holder.websiteThumbnail.setImageResource(0);
        holder.websiteThumbnail.setBackgroundColor(ContextCompat.getColor(context, R.color.mb_gray_light));
        holder.loadingSpinner.setVisibility(View.VISIBLE);
        holder.loadingTextImage.setVisibility(View.VISIBLE);

        // Title and age are hidden, not cleared; formatForContent makes them visible again.
        holder.textHolder.setVisibility(View.GONE);
        if(this.isVideo) {
            holder.videoPlayButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return interestContents.size();
    }

    /**
     * Looks up the row's child views once per inflated item; the play-button field stays null for
     * non-video layouts.
     */
    static class InterestContentViewHolder extends RecyclerView.ViewHolder {
        ImageView websiteThumbnail;
        TextView websiteTitle;
        TextView contentPublishedAt;
        ProgressBar loadingSpinner;
        ImageView loadingTextImage;
        LinearLayout textHolder;
        ImageView videoPlayButton;


        InterestContentViewHolder(View view, boolean isVideo) {
            super(view);
            websiteThumbnail = (ImageView) view. findViewById(R.id.interest_content_image);
            websiteTitle = (TextView) view.findViewById(R.id.interest_content_title);
            contentPublishedAt = (TextView) view.findViewById(R.id.interest_content_age_text);

            loadingSpinner = (ProgressBar) view.findViewById(R.id.image_progress_bar);
            // Tints the indeterminate spinner grey once, when the holder is created, reading the
            // colour from the application context.
            loadingSpinner.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(ContextUtils.getApplicationContext(), R.color.mb_gray_medium),
                                                           PorterDuff.Mode.SRC_ATOP);
            loadingTextImage = (ImageView) view.findViewById(R.id.loading_text);

            textHolder = (LinearLayout) view.findViewById(R.id.text_container);

            if(isVideo) {
                videoPlayButton = (ImageView) view.findViewById(R.id.interest_content_video_play_btn);
            }
        }
    }

    /**
     * Implemented by the owning card to handle a tap on a real entry.
     */
    public interface InterestAdapterCallbacks {
        void onInterestClicked(ContentFeedEntry entry);
    }
}
