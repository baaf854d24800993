/*
 * Binds a list of ReferralTier items to rows, each showing the tier's icon resource, its text
 * parsed as HTML, and an optional count line. The adapter keeps the list it is given and reads its
 * size and items at bind time.
 */
package com.alrarel.browser.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.models.ReferralTier;
import com.alrarel.browser.utilities.StringUtils;

import java.util.ArrayList;

public class ReferralTierAdapter extends RecyclerView.Adapter<ReferralTierAdapter.ReferralTierViewHolder> {
    private static final String TAG = ReferralTierAdapter.class.getSimpleName();

    private ArrayList<ReferralTier> tiers;

    public ReferralTierAdapter(ArrayList<ReferralTier> tiers) {
        this.tiers = tiers;
    }

    @Override
    public ReferralTierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.referral_tier_item, parent, false);
        return new ReferralTierViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ReferralTierViewHolder referralTierViewHolder, int position) {
        referralTierViewHolder.initializeTier(tiers.get(position));
    }

    @Override
    public int getItemCount() {
        return tiers.size();
    }

    /**
     * View lookups happen once when the holder is built, and initializeTier fills them for
     * whichever tier is bound.
     */
    static  class ReferralTierViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;
        TextView countText;

        public ReferralTierViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.tier_icon);
            text = (TextView) itemView.findViewById(R.id.tier_text);
            countText = (TextView) itemView.findViewById(R.id.tier_count_text);
        }

        private void initializeTier(ReferralTier tier) {
            icon.setImageResource(tier.getResourceID());
            text.setText(StringUtils.fromHtmlCompat(tier.getTierText()));
            String countString = tier.getCountText();
            // A blank count hides the view, so a recycled row does not keep showing the previous
            // tier's count.
            if (!StringUtils.isBlank(countString)) {
                countText.setText(StringUtils.fromHtmlCompat(countString));
                countText.setVisibility(View.VISIBLE);
            } else {
                countText.setVisibility(View.GONE);
            }
        }
    }
}
