/*
 * Notification announcing a changed referral reward that opens the referral screen on tap. The
 * title and the text each read the current referral value: the title shows it converted to
 * currency in the minimum disbursement currency, and the text shows it as points.
 */
package com.alrarel.browser.notifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alrarel.browser.R;
import com.alrarel.browser.helpers.CurrencyHelper;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.utilities.StringUtils;

public class ReferralValueChangeNotification extends BaseAlrarelBrowserNotification {
    public static final String EVENT_ID = "referral_value_change";
    private static final String TAG = ReferralValueChangeNotification.class.getSimpleName();

    @Override
    public String getEventId() {
        return EVENT_ID;
    }

    @Override
    public Bitmap getLargeIcon(Context context) {
        // Decoded from the resource on every build.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.fre_product_logo);
    }

    @Override
    public Intent getTargetIntent(Context context) {
        // Must be an intent with an explicit component, since the base getPendingIntent loads its
        // class.
        return ReferralManager.getReferralActivityIntent(context);
    }

    @Override
    public String getContentTitle(Context context) {
        // Read separately here and in getContentText, so both show the value at build time.
        int referralValue = ReferralManager.getReferralValue();
        String formattedCurrency = CurrencyHelper.formatCurrency(
                CurrencyHelper.getPointsAsCurrency(referralValue),
                PointsManager.getMinimumDisbursementCurrency(), false);
        return context.getResources().getString(R.string.limited_time_s_offer, formattedCurrency);
    }

    @Override
    public String getContentText(Context context) {
        int referralValue = ReferralManager.getReferralValue();
        String formattedPointsText = StringUtils.formatPointsText(referralValue);
        return context.getResources()
                .getString(R.string.now_earn_s_for_each_friend, formattedPointsText);
    }
}
