/*
 * Full-width callout that appears once, the first time the user's points cover at least one top-up
 * product. Callers pass the products through show(List), which stores them and runs Tooltip.show.
 * That calls shouldShow, which checks the stored show count, the product list, the points rate
 * from PointsManager and the points each product costs.
 */
package com.alrarel.browser.customviews.tooltips;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.helpers.CurrencyHelper;
import com.alrarel.browser.managers.PointsManager;

import java.util.List;

public class FTUETopupReadyCallout extends Tooltip {
    private Context context;
    /**
     * Set only by show(List). A plain show() uses whatever list was given last, and while it is
     * null shouldShow returns false.
     */
    private List<TopupProduct> products;

    public FTUETopupReadyCallout(View anchorView) {
        super(anchorView, R.layout.ftue_generic_callout);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        context = anchorView.getContext();

        TextView copy = (TextView) getContentView().findViewById(R.id.copy);
        copy.setText(Html.fromHtml(context.getString(R.string.ftue_topup_ready_callout_text)));

        ImageView icon = (ImageView) getContentView().findViewById(R.id.icon);
        icon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_appicon_96));
    }

    @Override
    public String getCountKey(){
        return PREF_KEY;
    }

    @Override
    public boolean shouldShow(){
        // Once the callout has been shown, the SharedPrefs count under PREF_KEY is above zero and
        // it never shows again.
        if (getShowCount() > 0){
            return false;
        }

        if (products == null || products.size() == 0){
            return false;
        }

        // points data must be loaded
        if (!PointsManager.dataLoaded() || PointsManager.getPointsPerUnitOfCurrency().doubleValue() == 0.0){
            return false;
        }

        // check whether user can top-up any amount
        int userPoints = PointsManager.getPoints();
        // Stops at the first product the user can afford. With 150 points and products needing 200
        // and 120, the second one passes and SHOWN is logged once.
        for (TopupProduct product : products){
            // The points come rounded up to a whole number, so 99.3 required points becomes 100
            // and a user with 99 points does not qualify.
            int requiredPoints = (int)CurrencyHelper.getCurrencyAsPoints(product.getCurrency(), product.getValue());

            if (userPoints >= requiredPoints){
                CounterClient.count(TrackingStrings.FTUE_TOPUP_CALLOUT, TrackingStrings.SHOWN);
                return true;
            }
        }

        return false;
    }

    public void show(List<TopupProduct> products) {
        this.products = products;
        this.show();
    }

    private static final String PREF_KEY = "FTUE_TOPUP_READY_CALLOUT";
}
