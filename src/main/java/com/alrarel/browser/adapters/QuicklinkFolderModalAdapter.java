/*
 * Binds a list of shortcuts into rows built from a layout id the caller passes in. Each row gets a
 * colored text placeholder and a Picasso icon load, and the placeholder fades out when the load
 * matching the row's latest bind succeeds. The row label is the shortcut's title, or the host of
 * its URL when the title is empty. A tap records a click count with the title, hands the shortcut
 * to the listener and then closes the owning modal when one was given.
 */
package com.alrarel.browser.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.dialogs.quicklinkfolders.FolderOpenModal;
import com.alrarel.browser.helpers.ColorHelper;
import com.alrarel.browser.models.shortcut.Shortcut;
import com.alrarel.browser.utilities.PicassoUtil;
import com.alrarel.browser.utilities.StringUtils;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuicklinkFolderModalAdapter extends RecyclerView.Adapter<QuicklinkFolderModalAdapter.QuicklinkViewHolder>  {

    /**
     * Supplied by the caller; every row is inflated from it, whatever the view type.
     */
    private int layoutResourceId;
    private Context context;
    private QuicklinkModalCallbacks listener;
    private List<Shortcut> quicklinks;
    private final Random random = new Random();
    /**
     * May be null, in which case a tap leaves the modal open.
     */
    private FolderOpenModal dialog;

    public QuicklinkFolderModalAdapter(Context context, int layoutResourceId,
                                       ArrayList<Shortcut> quicklinks,
                                       QuicklinkModalCallbacks listener, FolderOpenModal dialog) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.quicklinks = quicklinks;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public QuicklinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(layoutResourceId, parent, false);
        return new QuicklinkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuicklinkViewHolder holder, final int position) {
        final Shortcut shortcut = quicklinks.get(position);

        // Randomize the target image so we can get proper load/error/etc callbacks.
        final int requestId = random.nextInt();
        // Holders are recycled, so this id lets the load callback tell whether the row still shows
        // the same shortcut before it marks the icon loaded.
        holder.imageTag = requestId;
        holder.loaded = false;

        // Shortcuts with no icon URL start no load, so their placeholder stays visible.
        if (!TextUtils.isEmpty(shortcut.getIconUrl())) {
            PicassoUtil.getInstance().load(shortcut.getIconUrl()).config(Bitmap.Config.ARGB_4444).into(holder.icon, new Callback() {
                @Override
                public void onSuccess() {
                    if (holder.imageTag == requestId) {
                        holder.loaded = true;
                        Animation fadeOutAnimation =
                                fadeOutAnimationForView(context, holder.iconPlaceholder);
                        holder.iconPlaceholder.startAnimation(fadeOutAnimation);
                    }
                }

                @Override
                public void onError() {

                }
            });

        }
        // Shows the placeholder unless the load callback has already set loaded by this point.
        holder.iconPlaceholder.setVisibility(holder.loaded ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // A negative value means the holder is no longer bound, so the tap is dropped.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition >= 0 && listener != null) {
                // Reads the shortcut at the current position rather than the one captured at bind
                // time, so a shifted list reports the row that was actually tapped.
                Shortcut quicklinkShortcut = quicklinks.get(adapterPosition);
                CounterClient.count(TrackingStrings.QUICKLINK_FOLDER_MODAL.value(),
                        TrackingStrings.QUICKLINK_FOLDER_ITEM.value(),
                        TrackingStrings.CLICK.value(),
                        quicklinkShortcut.getTitle());
                listener.onModalQuicklinkClicked(quicklinkShortcut);
                // The listener runs first, then the modal closes.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        if (!TextUtils.isEmpty(shortcut.getTitle())) {
            holder.title.setText(shortcut.getTitle());
            updatePlaceholderForSite(holder.iconPlaceholder, shortcut.getTitle());
        } else {
            // Without a title, the URL's host fills both the label and the placeholder.
            Uri parsedUri = Uri.parse(shortcut.getShortcutUrl());
            holder.title.setText(parsedUri.getHost());
            updatePlaceholderForSite(holder.iconPlaceholder, parsedUri.getHost());
        }
        // The line limit is worked out from the title even when the host is shown in its place.
        if (StringUtils.getNumberOfWords(shortcut.getTitle()) == 1) {
            holder.title.setMaxLines(1);
        } else {
            holder.title.setMaxLines(2);
        }

    }

    @Override
    public int getItemCount() {
        return quicklinks.size();
    }

    private void updatePlaceholderForSite(TextView placeholder, String site) {
        placeholder.setText(site);
        placeholder.setBackgroundColor(ContextCompat.getColor(context,
                ColorHelper.consistentMdColor(site)));
        // White text is set here on every bind.
        placeholder.setTextColor(ContextCompat.getColor(context,
                android.R.color.white));
    }

    class QuicklinkViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView iconPlaceholder;
        TextView title;
        boolean loaded;
        int imageTag;

        QuicklinkViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.link_icon);
            this.iconPlaceholder = (TextView) view.findViewById(R.id.link_icon_placeholder);
            this.title = (TextView) view.findViewById(R.id.link_title);
        }
    }

    private static Animation fadeOutAnimationForView(Context context, final View view) {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        // Keeps the faded frame until the end callback hides the view.
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                // Drops the kept end frame, so a recycled placeholder shown again is fully opaque.
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        return fadeOutAnimation;
    }

    public interface QuicklinkModalCallbacks {

        void onModalQuicklinkClicked(Shortcut shortcut);

    }

}
