/*
 * Manages referrals on the client. It reads the reward style, value, counts and tiers that
 * RewardsManager stores in SharedPrefs, launches the referral screen or a share of a referral
 * link, and decides whether a referral callout should appear. Share links come from a local
 * ReferralLinksDatabase pool. getReferralLink consumes one link on a background thread, refills
 * the pool from the server when its size falls to the stored threshold, and fetches directly from
 * the server when the pool is empty. The two callout checks keep per-day counters in SharedPrefs
 * and share one last-shown date, so together they return true at most once per local date.
 */
package com.alrarel.browser.managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alrarel.browser.R;
import com.alrarel.browser.activities.ReferralActivity;
import com.alrarel.browser.activities.ReferralWithTriggerActivity;
import com.alrarel.browser.api.referral.GetReferralLinksRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.database.referral_links.ReferralLinksDatabase;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.share.ShareManager;
import com.alrarel.browser.models.ReferralTier;
import com.alrarel.browser.models.boostedrewards.RewardStyle;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.Continuation;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.Timestamp;
import com.alrarel.browser.utilities.ToastMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;

@SuppressWarnings({"WeakerAccess", "WeakerAccess"})
public class ReferralManager {
    private static final String TAG = ReferralManager.class.getSimpleName();

    public static final Pattern ALRAREL_REFERRAL_PATTERN = Pattern.compile("^(mcent|http)s?://refer/?$");

    public static RewardStyle getReferralStyle() {
        return RewardStyle.fromName(SharedPrefs.getString("referral_style"));
    }

    // Zero when never stored, which keeps areReferralsEnabled false.
    public static int getReferralValue() {
        return SharedPrefs.getInt("referral_value_v2", 0);
    }

    public static boolean areReferralsEnabled() {
        // Both conditions are required, so a style other than NONE with value 0 still counts as
        // disabled.
        return getReferralStyle() != RewardStyle.NONE && getReferralValue() > 0;
    }

    // Starts whichever referral screen getReferralActivityIntent picks; an Activity is passed, so
    // no NEW_TASK flag is added.
    public static void launchReferralFlow(Activity activity) {
        activity.startActivity(getReferralActivityIntent(activity));
    }

    public static void launchReferralShare(Context context) {
        // The callback runs inside the thread work started by getReferralLink, not on the caller's
        // thread. An empty result means neither the local pool nor the server gave a link.
        getReferralLink(referralLink -> {
            if (!referralLink.isPresent()) {
                ToastMessage.show(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG);
            } else {
                Intent shareIntent = ShareManager.buildShareChannelIntent(referralLink.get());
                // On Android, starting an activity from a non-Activity context such as the
                // application context needs FLAG_ACTIVITY_NEW_TASK.
                if (!Activity.class.isAssignableFrom(context.getClass())) {
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(shareIntent);
                // Counted with the link and its instance id; for a link whose path is "/r/abc" the
                // id is "abc".
                CounterClient.count(TrackingStrings.REFERRAL.value(), TrackingStrings.SHARE_REFERRAL_LINK.value(), TrackingStrings.LINK.value(), referralLink.get(), getReferralInstanceIdFromLink(referralLink.get()));
            }
        });
    }

    public static void launchWhatsappShare(Context context) {
        getReferralLink(referralLink -> {
            if (!referralLink.isPresent()) {
                ToastMessage.show(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG);
            } else {
                // Sends the formatted referral_link_text as plain text, and setPackage restricts
                // the target to one app.
                Intent whatsAppIntent = new Intent(android.content.Intent.ACTION_SEND);
                whatsAppIntent.setType("text/plain");
                String text = context.getString(R.string.referral_link_text, referralLink.get());

                whatsAppIntent.setPackage("com.whatsapp");
                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, text);

                // ActivityNotFoundException is thrown when that package is missing or cannot take
                // the intent. The share is counted only if the start succeeded.
                try {
                    context.startActivity(whatsAppIntent);
                    CounterClient.count(TrackingStrings.REFERRAL.value(), TrackingStrings.SHARE_REFERRAL_LINK.value(), TrackingStrings.LINK_WHATSAPP.value(), referralLink.get(), getReferralInstanceIdFromLink(referralLink.get()));
                } catch (ActivityNotFoundException ex) {
                    ToastMessage.show(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG);
                }
            }
        });
    }

    public static Intent getReferralActivityIntent(Context context) {
        final Intent referralActivityIntent;

        // Any variant above 0 selects the screen with the trigger; variant 0 or below keeps the
        // plain ReferralActivity.
        if (ExperimentManager.getExperimentVariant("browser_referral_trigger_2018q3") > 0) {
            referralActivityIntent = new Intent(context, ReferralWithTriggerActivity.class);
        } else {
            referralActivityIntent = new Intent(context, ReferralActivity.class);
        }

        // The chosen screen receives the current reward value as an int extra.
        referralActivityIntent.putExtra("reward_value", getReferralValue());

        if (!Activity.class.isAssignableFrom(context.getClass())) {
            referralActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return referralActivityIntent;
    }

    private static void getReferralLink(Continuation<Optional<String>> referralLinkListener) {
        ThreadManager.runOnBgThread(() -> {
            final ReferralLinksDatabase referralLinksDatabase = ReferralLinksDatabase.getInstance(ContextUtils.getApplicationContext());
            // Takes a link out of the local pool, so a stored link is handed out only once. The
            // result is empty when the pool holds none.
            final Optional<String> referralLink = referralLinksDatabase.consumeReferralLinkBlocking();

            if (referralLink.isPresent()) {
                // The pool check and any refill are started before the listener runs, and the
                // refill's result never reaches this listener.
                fetchReferralLinksIfNecessary(referralLinksDatabase);
                referralLinkListener.run(referralLink);
            } else {
                // The pool is empty, so the request reports a size of 0. The first returned link
                // goes to the listener and the rest refill the pool through
                // fetchReferralLinksBlocking.
                fetchReferralLinks(Optional.of(
                        referralLinkOptional -> {
                            if (referralLinkOptional.isPresent()) {
                                referralLinkListener.run(referralLinkOptional);
                            } else {
                                CounterClient.count(TrackingStrings.REFERRAL, TrackingStrings.GET_REFERRAL_LINKS, TrackingStrings.POOL_EMPTY);
                                referralLinkListener.run(Optional.empty());
                            }
                        }
                ), 0);
            }
        });
    }

    private static void fetchReferralLinksIfNecessary(ReferralLinksDatabase referralLinksDatabase) {
        // Before the server has sent any threshold this is 0, so only an empty pool triggers a
        // fetch.
        int refreshThreshold = getReferralLinksRefreshThreshold();
        int referralLinksPoolSize = referralLinksDatabase.getReferralLinksPoolSize();

        // Refills when the remaining size is at or below the threshold. With threshold 3, size 3
        // fetches and size 4 does not.
        if (referralLinksPoolSize <= refreshThreshold) {
            fetchReferralLinks(Optional.empty(), referralLinksPoolSize);
        }
    }

    private static String getReferralInstanceIdFromLink(String referralLink) {
        try{
            URL url = new URL(referralLink);
            // Keeps the text after the last "/r/" in the path: "/r/abc" gives "abc", and a path
            // without "/r/" is returned whole. A path of only "/r/" splits into zero parts and
            // yields the ERROR string, as does a malformed URL.
            String[] parts = url.getPath().split("/r/");

            return (parts.length < 1) ? TrackingStrings.ERROR.value() : parts[parts.length-1];

        }catch(MalformedURLException e){
            return TrackingStrings.ERROR.value();
        }
    }

    private static void fetchReferralLinks(Optional<Continuation<Optional<String>>> referralLinksListener, int currentReferralLinksPoolSize) {
        // Runs the blocking fetch on the network thread and passes its result to the listener when
        // one is given.
        ThreadManager.runOnNetworkThread(() -> {
            Optional<String> referralLink = fetchReferralLinksBlocking(currentReferralLinksPoolSize);

            if (referralLinksListener.isPresent()) {
                referralLinksListener.get().run(referralLink);
            }
        });
    }

    private static Optional<String> fetchReferralLinksBlocking(int currentReferralLinksPoolSize) {
        // Unregistered users get an empty result without any request being made.
        if (!RegistrationHelper.isRegistered()) {
            return Optional.empty();
        }

        GetReferralLinksRequest.GetReferralLinksResponse response = ApiClient.doRequest(new GetReferralLinksRequest(currentReferralLinksPoolSize)).getResponse();

        if (!response.isSuccessful()) {
            Log.w(TAG, "Failed to fetch referral links");
            // The error name is counted when the response carries one, otherwise null.
            CounterClient.count(TrackingStrings.REFERRAL.value(), TrackingStrings.GET_REFERRAL_LINKS.value(), TrackingStrings.REQUEST_FAILURE.value(), (response.hasError() ? response.getError().getName() : null));
            return Optional.empty();
        } else {
            Optional<List<String>> referralLinksOptional = response.getReferralLinks();
            Optional<Integer> thresholdOptional = response.getThreshold();

            // A usable response needs a non-empty link list and a threshold; if either is missing,
            // nothing is stored.
            if (!referralLinksOptional.isPresent() || referralLinksOptional.get().isEmpty() || !thresholdOptional.isPresent()) {
                Log.w(TAG, "referralLinksOptional present: " + referralLinksOptional.isPresent() + System.getProperty("line.separator") + "thresholdOptional present: " + thresholdOptional.isPresent());
                CounterClient.count(TrackingStrings.REFERRAL.value(), TrackingStrings.GET_REFERRAL_LINKS.value(), TrackingStrings.MISSING_DATA.value(), String.valueOf(referralLinksOptional.isPresent()), String.valueOf(thresholdOptional.isPresent()));
                return Optional.empty();
            }

            List<String> referralLinks = referralLinksOptional.get();
            // remove(0) changes the response's list, so updateReferralLinksInfo gets only the
            // leftovers. Five links give one to the caller and four to the pool.
            String referralLink = referralLinks.remove(0);
            int refreshThreshold = thresholdOptional.get();

            updateReferralLinksInfo(referralLinks, refreshThreshold);

            return Optional.of(referralLink);
        }
    }

    public static void updateReferralLinksInfo(List<String> referralLinks, int refreshThreshold) {
        // Stores the links before the threshold, both on a background thread, so this method
        // returns before either is saved.
        ThreadManager.runOnBgThread(() -> {
            insertReferralLinksBlocking(referralLinks);

            SharedPrefs.putInt("referal_links_refresh_threshold", refreshThreshold);
            CounterClient.count(TrackingStrings.REFERRAL.value(), TrackingStrings.GET_REFERRAL_LINKS.value(), TrackingStrings.POOL_REFILLED.value(), String.valueOf(referralLinks.size()), String.valueOf(refreshThreshold));
        });
    }

    private static int getReferralLinksRefreshThreshold() {
        return SharedPrefs.getInt("referal_links_refresh_threshold", 0);
    }

    private static void insertReferralLinksBlocking(List<String> referralLinks) {
        ReferralLinksDatabase.getInstance(ContextUtils.getApplicationContext()).recordReferralLinks(referralLinks);
    }

    public static boolean shouldShowReferralCallout() {
        boolean shouldShow = false;

        // Counts distinct local dates on which this is called while referrals are enabled and the
        // share-with-friend button has not been pressed.
        if (!SharedPrefs.getBoolean("has_pressed_share_with_friend", false) && areReferralsEnabled()) {
            // The counter starts at -1, so the first counted date becomes 0.
            int showCount = SharedPrefs.getInt("dau_days_for_referral_callout", -1);
            String currentDate = Timestamp.getLocalDate();

            if (!currentDate.equals(SharedPrefs.getString("last_dau_day_for_referral_callout", null))) {
                showCount++;
                SharedPrefs.putInt("dau_days_for_referral_callout", showCount);
                SharedPrefs.putString("last_dau_day_for_referral_callout", currentDate);
            }

            // Day 0 needs its own case because 0 % 30 is 0. The callout shows on counted days 1,
            // 3, 5, 10 and 30, then on 60, 90 and each later multiple of 30; days 7 or 45 give
            // false.
            switch (showCount) {
                case 0:
                    shouldShow = false;
                    break;
                case 1:
                case 3:
                case 5:
                case 10:
                case 30:
                    shouldShow = true;
                    break;
                default: {
                    shouldShow = (showCount % 30 == 0);
                    break;
                }
            }

            if (shouldShow) {
                // The last-shown date limits a true result to one call per date. The key is shared
                // with shouldShowReferralIncreaseCallout, so showing either callout blocks the
                // other for the rest of that date.
                if (!currentDate.equals(SharedPrefs.getString("last_shown_dau_day_for_referral_callout", null))) {
                    SharedPrefs.putString("last_shown_dau_day_for_referral_callout", currentDate);

                    CounterClient.count(TrackingStrings.REFERRAL_CALLOUT.value(), TrackingStrings.SHOWN.value(), "" + showCount);
                } else {
                    shouldShow = false;
                }
            }
        }

        return shouldShow;
    }

    public static boolean shouldShowReferralIncreaseCallout() {
        boolean shouldShow = false;
        // With Integer.MAX_VALUE as the default, the first call can never see an increase.
        int previousReferralValue = SharedPrefs.getInt("last_referral_value_seen", Integer.MAX_VALUE);

        // The current value is stored on every call before the comparison, even while referrals
        // are disabled. A raise is therefore detected only on the first call after it arrives.
        SharedPrefs.putInt("last_referral_value_seen", getReferralValue());

        if (areReferralsEnabled()) {
            // This day counter is separate from the general callout's counter; the first counted
            // date is 0, and the callout is not shown on it.
            int showCount = SharedPrefs.getInt("dau_day_for_referral_increase_callout", -1);
            String currentDate = Timestamp.getLocalDate();

            if (!currentDate.equals(SharedPrefs.getString("last_dau_day_for_referral_increase_callout", null))) {
                showCount++;
                SharedPrefs.putInt("dau_day_for_referral_increase_callout", showCount);
                SharedPrefs.putString("last_dau_day_for_referral_increase_callout", currentDate);
            }

            // If the last seen value was 50 and is now 100, with counted day 2 and no callout
            // shown today, the result is true.
            shouldShow = showCount != 0 && !currentDate.equals(SharedPrefs.getString("last_shown_dau_day_for_referral_callout", null)) && previousReferralValue < getReferralValue();

            if (shouldShow) {
                SharedPrefs.putString("last_shown_dau_day_for_referral_callout", currentDate);

                CounterClient.count(TrackingStrings.REFERRAL_INCREASE_CALLOUT.value(), TrackingStrings.SHOWN.value(), "" + showCount);
            }
        }

        return shouldShow;
    }

    public static void setReferralSnackbarPending() {
        // The flag persists across launches until clearPendingReferralSnackbar resets it.
        SharedPrefs.putBoolean("is_referral_complete_snackbar_pending", true);
    }

    public static boolean isPendingReferralSnackbar() {
        return SharedPrefs.getBoolean("is_referral_complete_snackbar_pending", false);
    }

    public static void clearPendingReferralSnackbar() {
        SharedPrefs.putBoolean("is_referral_complete_snackbar_pending", false);
    }

    public static boolean isTwoSidedReferrer() {
        return false;
    }

    public static int getTwoSidedReferreePoints() {
        // This and the getters below read values written by RewardsManager's sync; each is 0 until
        // a successful sync stores it.
        return SharedPrefs.getInt("referree_value", 0);
    }

    public static int getReferreePointsNeeded() {
        return SharedPrefs.getInt("referree_points_needed", 0);
    }

    public static int getReferreeDaysNeeded() {
        return SharedPrefs.getInt("referree_days_needed", 0);
    }

    public static int getReferralRegisteredCount() {
        return SharedPrefs.getInt("referral_registered_count", 0);
    }

    public static int getReferralCompletedCount() {
        return SharedPrefs.getInt("referral_completed_count", 0);
    }

    /**
     * The referral reward steps, each stored as ReferralTier.toString() on a line of its own;
     * empty when none are stored.
     */
    public static ArrayList<ReferralTier> getReferralTiers() {
        ArrayList<ReferralTier> tiers = new ArrayList<>();
        String stored = SharedPrefs.getString("referral_tiers");
        if (stored != null) {
            for (String tier : stored.split("\n")) {
                // Skips empty pieces, such as those from doubled line breaks or an empty stored
                // string.
                if (!tier.isEmpty()) {
                    tiers.add(ReferralTier.fromString(tier));
                }
            }
        }
        return tiers;
    }

    public static Boolean areReferralsTiered() {
        // Parses every stored tier on each call and is true when at least one exists.
        return !getReferralTiers().isEmpty();
    }

    public static boolean isManualReferralsEnabled() {
        // Any variant above 0 enables manual referrals.
        return ExperimentManager.getExperimentVariant("browser_enable_manual_referrals_ff") > 0;
    }
}
