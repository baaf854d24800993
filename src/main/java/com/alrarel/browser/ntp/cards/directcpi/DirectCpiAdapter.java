/*
 * Feeds a list of CPI ads. Each row is inflated from a layout id given by the caller and filled
 * from one CpiAd: two images loaded with Picasso, the name, the cost and a star rating. Taps are
 * reported to an optional callback. The list is stored as given, and getItemCount reads its size,
 * so the adapter always reflects that list object.
 */
package com.alrarel.browser.ntp.cards.directcpi;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.models.ads.CpiAd;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DirectCpiAdapter extends RecyclerView.Adapter<DirectCpiAdapter.DirectCpiViewHolder> {

    private Context context;
    private List<CpiAd> cpiAds;
    private DirectCpiAdapterCallbacks listener;
    private int layoutResourceId;

    /**
     * layoutResourceId must contain the five view ids the holder looks up, or the holder's fields
     * stay null. The listener may be null, and then taps do nothing.
     */
    public DirectCpiAdapter(Context context, List<CpiAd> cpiAds, int layoutResourceId,
                            DirectCpiAdapterCallbacks listener) {
        super();
        this.context = context;
        this.cpiAds = cpiAds;
        this.layoutResourceId = layoutResourceId;
        this.listener = listener;
    }

    @Override
    public DirectCpiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutResourceId, parent, false);

        return new DirectCpiViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DirectCpiViewHolder holder, int position) {
        final CpiAd cpiAd = cpiAds.get(position);
        if(!TextUtils.isEmpty(cpiAd.getPrimaryImageUrl())){
            Picasso.with(context)
                    .load(cpiAd.getPrimaryImageUrl())
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.directCpiIcon);
        } else {
            // A recycled holder may still have a load pending for an earlier ad. Cancelling it
            // stops that image from landing in this row, and clearing the drawable removes the old
            // picture.
            Picasso.with(context).cancelRequest(holder.directCpiIcon);
            holder.directCpiIcon.setImageDrawable(null);
        }
        if(!TextUtils.isEmpty(cpiAd.getSecondaryImageUrl())){
            Picasso.with(context)
                    .load(cpiAd.getSecondaryImageUrl())
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.directCpiHeaderImage);
        } else {
            Picasso.with(context).cancelRequest(holder.directCpiHeaderImage);
            holder.directCpiHeaderImage.setImageDrawable(null);
        }
        holder.directCpiTitle.setText(cpiAd.getName());
        holder.directCpiPrice.setText(cpiAd.getCost());
        // A null rating or one that does not parse shows no stars.
        try {
            // Example: a rating of "4.5" parses to 4.5 and shows four and a half stars.
            holder.directCpiRating.setRating(Float.parseFloat(cpiAd.getRating()));
        } catch (NumberFormatException | NullPointerException e) {
            holder.directCpiRating.setRating(0);
        }

        // A new listener is set on every bind and captures the final cpiAd for this position, so a
        // recycled row reports the ad it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The adapter's context must be an AlraRelBrowserActivity, or this cast throws
                    // ClassCastException on tap.
                    listener.onDirectCpiClicked((AlraRelBrowserActivity) context, cpiAd);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cpiAds.size();
    }

    /**
     * Caches the row's five views once, when the row is created, so binds do not search the view
     * tree.
     */
    static class DirectCpiViewHolder extends RecyclerView.ViewHolder {
        ImageView directCpiHeaderImage;
        ImageView directCpiIcon;
        TextView directCpiTitle;
        TextView directCpiPrice;
        RatingBar directCpiRating;

        DirectCpiViewHolder(final View view) {
            super(view);

            directCpiHeaderImage = (ImageView) view.findViewById(R.id.direct_cpi_ad_header_image);
            directCpiIcon = (ImageView) view.findViewById(R.id.direct_cpi_ad_icon_image);
            directCpiTitle = (TextView) view.findViewById(R.id.direct_cpi_ad_title);
            directCpiPrice = (TextView) view.findViewById(R.id.direct_cpi_price);
            directCpiRating = (RatingBar) view.findViewById(R.id.direct_cpi_rating);
        }
    }

    /**
     * Implemented by DirectCpiCardViewHolder, which receives each tap together with the activity
     * and the tapped ad.
     */
    public interface DirectCpiAdapterCallbacks {

        void onDirectCpiClicked(AlraRelBrowserActivity context, CpiAd cpiAd);
    }
}
