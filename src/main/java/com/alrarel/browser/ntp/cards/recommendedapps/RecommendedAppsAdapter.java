/*
 * Shows recommended apps in a grid. Each cell shows the app's HTML-decoded name, its icon loaded
 * with Picasso, its rating and an install button. The install button and the icon share one click
 * listener, which forwards the app to the callbacks object. Each bind also registers those two
 * views with the manager against the app's campaign and counts one view. The holder looks up its
 * child views once, when it is created, so binding only sets their values.
 */
package com.alrarel.browser.ntp.cards.recommendedapps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.managers.RecommendedAppsManager;
import com.alrarel.browser.models.ads.RecommendedApp;
import com.alrarel.browser.utilities.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendedAppsAdapter
        extends RecyclerView.Adapter<RecommendedAppsAdapter.RecommendedAppViewHolder> {

    /**
     * Held by reference and indexed by adapter position; getItemCount reads its current size on
     * every call.
     */
    private final List<RecommendedApp> apps;
    private final int layoutResourceId;
    /**
     * May be null; clicks are then ignored.
     */
    private final RecommendedAppAdapterCallbacks listener;
    private final Activity activity;
    private final RecommendedAppsManager manager;

    RecommendedAppsAdapter(
            List<RecommendedApp> apps,
            final int layoutResourceId,
            final RecommendedAppAdapterCallbacks listener,
            Activity activity,
            RecommendedAppsManager manager) {
        this.apps = apps;
        this.layoutResourceId = layoutResourceId;
        this.listener = listener;
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public RecommendedAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent,
                false);
        return new RecommendedAppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecommendedAppViewHolder holder, int position) {
        // The app is captured as final so that the click listener created below always reports the
        // app bound at this moment.
        final RecommendedApp app = apps.get(position);
        holder.appName.setText(StringUtils.fromHtmlCompat(app.getAppName()));

        // A null or empty URL skips the image request. RGB_565 decodes at two bytes per pixel with
        // no alpha channel, half the memory of ARGB_8888.
        if (!TextUtils.isEmpty(app.getImageUrl())) {
            Picasso.with(activity).load(app.getImageUrl()).config(Bitmap.Config.RGB_565)
                    .into(holder.appIcon);
        }
        holder.appRating.setRating(app.getRating());
        // In the three-column grid the card holder sets up, positions 1 and 4 are the middle cells
        // of rows one and two; position 4 is row 4/3 = 1, column 4%3 = 1. Only these cells show
        // both dividers.
        if (isCenterColumn(position)) {
            holder.leftDivider.setVisibility(View.VISIBLE);
            holder.rightDivider.setVisibility(View.VISIBLE);

        }

        // The same two views get the click listener below, so the views registered with the
        // manager match the ones that react to taps.
        manager.registerViewWithMobvista(holder.install, app.getMobvistaCampaign());
        manager.registerViewWithMobvista(holder.appIcon, app.getMobvistaCampaign());

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed because the callback needs the activity as an argument.
                if (listener != null && activity != null) {
                    listener.onInstallClicked(activity, app);
                }
            }
        };
        holder.install.setOnClickListener(clickListener);
        holder.appIcon.setOnClickListener(clickListener);
        // This runs on every bind, so a rebind of the same position counts again.
        manager.countView(app);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * The result depends only on position, not on the grid's column count.
     */
    private boolean isCenterColumn(int position) {
        return position == 1 || position == 4;
    }

    /**
     * The card holder passes the manager itself as this callback, so install taps are handled by
     * the manager.
     */
    public interface RecommendedAppAdapterCallbacks {
        public void onInstallClicked(Activity activity, RecommendedApp app);
    }

    /**
     * Child views are resolved once per inflated item; the divider ids are spelled as they appear
     * in the layout.
     */
    static class RecommendedAppViewHolder extends RecyclerView.ViewHolder {

        ImageView appIcon;
        TextView appName;
        RatingBar appRating;
        Button install;
        View leftDivider;
        View rightDivider;

        RecommendedAppViewHolder(View view) {
            super(view);
            appIcon = (ImageView) view.findViewById(R.id.recommended_app_icon);
            appName = (TextView) view.findViewById(R.id.recommended_app_name);
            appRating = (RatingBar) view.findViewById(R.id.recommended_app_rating);
            install = (Button) view.findViewById(R.id.recommended_app_install);
            leftDivider = view.findViewById(R.id.recommended_app_left_devider);
            rightDivider = view.findViewById(R.id.recommended_app_right_devider);
        }
    }
}
