/*
 * Builds a full-width callout from the shared generic layout, filling its copy from an HTML string
 * resource and setting its icon. It appears at most once: shouldShow allows it only while the
 * count stored under PREF_KEY is zero, and Tooltip.show raises that count after the popup opens.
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
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;

public class FTUEAccountCallout extends Tooltip {

    public FTUEAccountCallout(View anchorView) {
        super(anchorView, R.layout.ftue_generic_callout);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        Context context = anchorView.getContext();

        TextView copy = (TextView) getContentView().findViewById(R.id.copy);
        copy.setText(Html.fromHtml(context.getString(R.string.ftue_points_callout_text)));

        ImageView icon = (ImageView) getContentView().findViewById(R.id.icon);
        icon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_bluboi_ftue_callout));
    }

    @Override
    public String getCountKey(){
        return PREF_KEY;
    }

    @Override
    public boolean shouldShow() {
        // The SHOWN event is logged at the moment this check approves.
        if(getShowCount() <= 0) {
            CounterClient.count(TrackingStrings.FTUE_POINTS_CALLOUT, TrackingStrings.SHOWN);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Key under which SharedPrefs keeps this callout's show count; getPrefKey exposes it to other
     * code.
     */
    private static final String PREF_KEY = "FTUE_POINTS_CALLOUT";

    public static String getPrefKey(){ return PREF_KEY; }
}
