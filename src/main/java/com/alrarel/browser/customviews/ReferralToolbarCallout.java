/*
 * Shows a toolbar callout with the current referral point offer, built from an inflated layout of
 * a background, a text view and an icon. Construction binds those views, fills in the text, wires
 * clicks and applies night-mode colors. While attached to a window it listens on the default
 * EventBus, on the main thread, for night-mode and referral-value events and re-runs the matching
 * update. A click starts the referral flow from the hosting Activity and records a click count.
 */
package com.alrarel.browser.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.NightModeToggleEvent;
import com.alrarel.browser.events.ReferralValueChangeEvent;
import com.alrarel.browser.helpers.NightModeHelper;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.base.Log;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReferralToolbarCallout extends LinearLayout {

    private static final String TAG = ReferralToolbarCallout.class.getSimpleName();

    private TextView pointsTextView;
    private ImageView iconView;
    private LinearLayout background;

    public ReferralToolbarCallout(Context context) {
        super(context);
        init(context);
    }

    public ReferralToolbarCallout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReferralToolbarCallout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration is paired with the unregister in onDetachedFromWindow, so events arrive
        // only while the view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNightModeToggled(NightModeToggleEvent event) {
        updateNightModeState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReferralValueChanged(ReferralValueChangeEvent event) {
        updateReferralValueText();
    }

    private void init(Context context) {
        inflate(context, R.layout.widget_toolbar_referral_callout, this);

        background = (LinearLayout) findViewById(R.id.widget_toolbar_background);
        pointsTextView = (TextView) findViewById(R.id.widget_toolbar_referral_callout_text);
        iconView = (ImageView) findViewById(R.id.widget_toolbar_referral_icon);

        // The fields are read by the update methods, so the views must be bound before these
        // calls.
        updateReferralValueText();

        // The text and icon get the same listener as the root, so a tap handled by either child
        // still starts the referral flow.
        this.setOnClickListener(this::onClick);
        pointsTextView.setOnClickListener(this::onClick);
        iconView.setOnClickListener(this::onClick);

        updateNightModeState();
    }

    private void updateReferralValueText() {
        int referralValue = ReferralManager.getReferralValue();
        // The referral value selects the plural form, and its formatted text fills the string's
        // placeholder. The result is then parsed as HTML.
        String activityNotice = getResources().getQuantityString(R.plurals.earn_plus_x_points, referralValue, StringUtils.formatPointsText(referralValue));
        pointsTextView.setText(StringUtils.fromHtmlCompat(activityNotice));
    }

    private void onClick(View view) {
        Context context = getContext();
        // isAssignableFrom passes only when the context is an Activity or a subclass. A wrapping
        // context such as a theme wrapper fails, and the method logs a warning without launching
        // or counting anything.
        if (!Activity.class.isAssignableFrom(context.getClass())) {
            Log.w(TAG, "Cannot get activity context");
            return;
        }

        ReferralManager.launchReferralFlow((Activity) context);
        // The click is counted only after the flow has been launched, so rejected clicks are never
        // tracked.
        CounterClient.count(TrackingStrings.REFERRAL_HOMEPAGE_CALLOUT, TrackingStrings.CLICK);
    }

    private void updateNightModeState() {
        boolean nightMode = NightModeHelper.isNightModeOn();
        // The text takes medium gray in night mode and white otherwise. Both branches below apply
        // this color.
        int color = ContextCompat.getColor(getContext(), nightMode ? R.color.mb_gray_medium : R.color.white);

        // Night mode tints the icon with the same gray and the background with translucent black,
        // using SRC_ATOP. Day mode clears both filters, restoring each drawable's own colors.
        if (nightMode) {
            //update text color
            pointsTextView.setTextColor(color);

            //update drawable color
            iconView.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            //update background color
            background.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.black_alpha_54), PorterDuff.Mode.SRC_ATOP);
        } else {
            //update text color
            pointsTextView.setTextColor(color);

            //update drawable color
            iconView.getDrawable().clearColorFilter();

            //update background color
            background.getBackground().clearColorFilter();
        }
    }
}
