/*
 * Handles the install-referrer broadcast. It parses the referrer extra and offers the parsed
 * attributes to promo-code handling first. Only when promo-code handling declines them are they
 * tracked and handled as referral attributes. It then passes the same intent on to this package's
 * other receivers for that action. An intent without a referrer extra returns early and is not
 * forwarded.
 */
package com.alrarel.browser.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.PromoCodesManager;
import com.alrarel.browser.managers.share.ShareManager;
import com.alrarel.browser.models.install_referrer.InstallReferrerAttributes;
import com.alrarel.browser.utilities.InstallReferrerHelper;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.List;

import org.chromium.base.Log;

public class InstallReceiver extends BroadcastReceiver {
    public static final String TAG = InstallReceiver.class.getSimpleName();
    public static final String INSTALL_REFERRER_EXTRA_KEY = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Install referrer received");

        if (intent != null) {
            String referrer = intent.getStringExtra(INSTALL_REFERRER_EXTRA_KEY);

            if (referrer == null) {
                return;
            }

            Optional<InstallReferrerAttributes> attributesOptional = InstallReferrerHelper.parseReferrerString(referrer);
            if (attributesOptional.isPresent()) {
                Log.d(TAG, "Install referrer successfully parsed: %s", referrer);
                InstallReferrerAttributes attributes = attributesOptional.get();

                // A false return means the attributes were not taken as a promo code, so they fall
                // through to referral tracking and then referral handling.
                if (!PromoCodesManager.handlePromoCodeInstallReferrer(attributes)) {
                    ShareManager.trackReferralCodeAttributes(attributes, TrackingStrings.INSTALL_RECEIVER);
                    ShareManager.handleReferralAttributes(attributes);
                }
            }

            // Runs whether or not parsing succeeded; only a null intent or a missing referrer
            // skips forwarding.
            passIntentForward(context, intent);
        }
    }

    /**
     * Hack way to have multiple InstallReferrerReceiver
     *
     * Detect additional receivers and forward install intent to them
     */
    private void passIntentForward(final Context context, final Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        Intent referrerIntent = new Intent("com.android.vending.INSTALL_REFERRER");
        // Flag 0 requests no extra match options. Matches can include receivers from any package,
        // which the loop below filters.
        List<ResolveInfo> matches = packageManager.queryBroadcastReceivers(referrerIntent, 0);
        for (ResolveInfo resolveInfo : matches) {
            String packageName = resolveInfo.activityInfo.packageName;
            String action = intent.getAction();
            // A receiver is called only if it is in this app's package, the incoming action is the
            // referrer action, and it is not this class, which would recurse back into onReceive.
            if (packageName.equals(context.getPackageName())
                    && "com.android.vending.INSTALL_REFERRER".equals(action)
                    && !getClass().getName().equals(resolveInfo.activityInfo.name)) {
                Log.i(TAG, String.format("Calling onReceive class: %s", resolveInfo.activityInfo.name));
                try {
                    Class<?> clazz = Class.forName(resolveInfo.activityInfo.name);
                    // Each receiver is built through its no-argument constructor and called
                    // directly on this thread. Any failure, such as an unknown class or a failed
                    // cast, is logged, and the loop moves on to the next match.
                    BroadcastReceiver receiver = (BroadcastReceiver) clazz.newInstance();
                    receiver.onReceive(context, intent);
                } catch (Exception e) {
                    Log.e(TAG, String.format("Error calling onReceive class: %s", resolveInfo.activityInfo.name));
                }
            }
        }
    }
}
