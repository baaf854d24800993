package com.alrarel.browser.customviews.snackbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alrarel.browser.R;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.alrarel.browser.utilities.StringUtils;

/**
 * Tells the user that a bonus was credited: a redeemed point boost, or the reward for a friend who
 * joined with the user's referral code.
 */
public class BonusReceivedSnackbar extends AlraRelSnackbar<BonusReceivedSnackbar> {

    private static final String TAG = BonusReceivedSnackbar.class.getSimpleName();

    private BonusReceivedSnackbar(ViewGroup parent, View content) {
        super(parent, content);
    }

    /**
     * Welcome and streak boosts have modals of their own and referral rewards their own snackbar,
     * so only the other boosts with a value get this one.
     */
    public static boolean shouldShowForBoost(PointBoost pointBoost) {
        return pointBoost.getPointValue() > 0
                && !pointBoost.isWelcomeBoostType()
                && !pointBoost.isStreakBoost()
                && !pointBoost.isReferralBoost();
    }

    public static BonusReceivedSnackbar makeForBonus(ViewGroup parent, int duration, PointBoost pointBoost) {
        Context context = parent.getContext();
        int points = pointBoost.getPointValue();
        return make(parent, duration, context.getResources().getQuantityString(
                R.plurals.snackbar_bonus_received, points, StringUtils.formatPointsText(points)));
    }

    public static BonusReceivedSnackbar makeForReferral(ViewGroup parent, int duration) {
        return make(parent, duration, parent.getContext().getString(R.string.snackbar_referral_received));
    }

    private static BonusReceivedSnackbar make(ViewGroup parent, int duration, String message) {
        BonusReceivedSnackbar snackbar = new BonusReceivedSnackbar(parent, inflateContent(parent));
        snackbar.setIcon(R.drawable.ic_coin_snackbar);
        snackbar.setText(message);
        snackbar.setAction(parent.getContext().getString(R.string.snackbar_got_it), null);
        snackbar.setDuration(duration);
        return snackbar;
    }
}
