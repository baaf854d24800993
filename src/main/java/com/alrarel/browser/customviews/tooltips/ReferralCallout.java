/*
 * Full-width callout whose copy states the referral value. The text is picked from a plurals
 * resource by that value and set once, at construction. The triangle image is kept pointing at the
 * anchor by recomputing its x position now and on every layout change of the content view.
 * ReferralManager alone decides whether it appears; with no count key, Tooltip keeps no show count
 * for it.
 */
package com.alrarel.browser.customviews.tooltips;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.utilities.StringUtils;

public class ReferralCallout extends Tooltip implements View.OnLayoutChangeListener {
    private final ImageView icon;
    private final TextView copy;
    private final View anchorView;
    private final ImageView triangle;

    public ReferralCallout(View anchorView) {
        super(anchorView, R.layout.ftue_generic_callout);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        Context context = anchorView.getContext();

        this.anchorView = anchorView;
        copy = (TextView) getContentView().findViewById(R.id.copy);
        // The referral value is both the plural quantity and, once formatted, the text argument,
        // so the wording follows the locale's plural rule for that value.
        copy.setText(Html.fromHtml(context.getResources().getQuantityString(
                R.plurals.referral_callout_text,
                ReferralManager.getReferralValue(),
                StringUtils.formatPointsText(ReferralManager.getReferralValue())
        )));

        icon = (ImageView) getContentView().findViewById(R.id.icon);
        icon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_bulk_sack_o_gold));


        triangle = (ImageView) getContentView().findViewById(R.id.triangle);

        updateTrianglePosition();

        // Each layout pass of the content view repeats the placement, so the triangle follows
        // later changes to the anchor's position or width.
        getContentView().addOnLayoutChangeListener(this);
    }

    private void updateTrianglePosition(){
        // Places the triangle's left edge at the anchor's horizontal center as given by getX. An
        // anchor at x 40 that is 100 wide puts it at 90.
        triangle.setX(anchorView.getX() + (anchorView.getWidth() / 2));
    }

    @Override
    public boolean shouldShow() {
        return ReferralManager.shouldShowReferralCallout();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateTrianglePosition();
    }
}
