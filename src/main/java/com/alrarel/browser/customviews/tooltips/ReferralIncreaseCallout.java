/*
 * Full-width callout like the referral one, but its copy is filled in when show() is called, so it
 * uses the referral value at that moment rather than at construction. The triangle tracks the
 * anchor's center on every layout change of the content view. ReferralManager alone decides
 * whether it appears.
 */
package com.alrarel.browser.customviews.tooltips;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.utilities.StringUtils;

public class ReferralIncreaseCallout extends Tooltip implements View.OnLayoutChangeListener {
    private final ImageView icon;
    private final TextView copy;
    private final View anchorView;
    private final ImageView triangle;

    public ReferralIncreaseCallout(View anchorView) {
        super(anchorView, R.layout.ftue_generic_callout);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        Context context = anchorView.getContext();

        this.anchorView = anchorView;
        // Left empty here; show() fills it in.
        copy = (TextView) getContentView().findViewById(R.id.copy);
        icon = (ImageView) getContentView().findViewById(R.id.icon);
        icon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_bulk_sack_o_gold));

        triangle = (ImageView) getContentView().findViewById(R.id.triangle);

        updateTrianglePosition();

        getContentView().addOnLayoutChangeListener(this);
    }

    private void updateTrianglePosition(){
        // Same placement rule as the referral callout: anchor x plus half its width, so x 40 and
        // width 100 give 90.
        triangle.setX(anchorView.getX() + (anchorView.getWidth() / 2));
    }

    @Override
    public boolean shouldShow() {
        return ReferralManager.shouldShowReferralIncreaseCallout();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateTrianglePosition();
    }

    @Override
    public void show() {
        String formatted_copy = copy.getContext().getResources().getQuantityString(
                R.plurals.referral_increase_callout_text,
                ReferralManager.getReferralValue(),
                StringUtils.formatPointsText(ReferralManager.getReferralValue()));
        copy.setText(StringUtils.fromHtmlCompat(formatted_copy));
        super.show();
    }
}
