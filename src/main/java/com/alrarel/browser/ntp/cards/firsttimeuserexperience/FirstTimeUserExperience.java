package com.alrarel.browser.ntp.cards.firsttimeuserexperience;

import com.alrarel.browser.ntp.cards.account.ExperimentGatedCard;
import com.alrarel.browser.ntp.cards.account.PostRegistrationCardEventReceiver;
import com.alrarel.browser.utilities.SharedPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.chromium.chrome.browser.ntp.cards.ImpressionTracker;
import org.chromium.chrome.browser.ntp.cards.NewTabPageViewHolder;

/**
 * Card on the New Tab Page that offers the first time user experience tour. It is only shown
 * during the first 24 hours after the account was created.
 */
public class FirstTimeUserExperience extends ExperimentGatedCard implements ImpressionTracker.Listener {
    private final ImpressionTracker impressionTracker;

    /**
     * Registers this card for post-registration events. The tracker starts with no view; a view is
     * attached only when the card is bound.
     */
    public FirstTimeUserExperience() {
        impressionTracker = new ImpressionTracker(null, this);
        new PostRegistrationCardEventReceiver(this);
    }

    @Override
    public void onImpression() {
        // When the card is detected as impressed, stop tracking.
        impressionTracker.reset(null);
    }

    @Override
    protected void onBindViewHolder(NewTabPageViewHolder holder) {
        // The cast below relies on this item view type always being bound with a
        // FirstTimeUserExperienceViewHolder.
        assert holder instanceof FirstTimeUserExperienceViewHolder;
        FirstTimeUserExperienceViewHolder firstTimeUserExperienceViewHolder =
                (FirstTimeUserExperienceViewHolder) holder;
        firstTimeUserExperienceViewHolder.onBindViewHolder();
        // Track the bound view until the first impression has been seen.
        impressionTracker.reset(impressionTracker.wasTriggered() ? null : holder.itemView);
    }

    @Override
    protected int getItemViewType() {
        return 17;
    }

    /**
     * @return whether the account was created less than 24 hours ago.
     */
    public static boolean shouldShow() {
        String created_on = SharedPrefs.getString("created_on", "");
        boolean within_first_24_hours = false;
        // A missing value ("") or one that does not match the pattern throws ParseException, which
        // leaves the result false and hides the card. The text is read in the device's default
        // time zone.
        try{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Date d = simpleDateFormat.parse(created_on);
            long now = System.currentTimeMillis();
            // Elapsed seconds compared with 24 h = 86400 s; for example, created 10 h ago gives
            // 36000 s, so the card is shown. A created_on later than now gives a negative
            // difference and also counts as within 24 h.
            if((((now - d.getTime()) / 1000)<86400)){
                within_first_24_hours = true;
            }else{
                within_first_24_hours = false;
            }
        }catch(ParseException pe){
        }
        return within_first_24_hours;
    }

    @Override
    protected void setVisibility() {
        setVisible(shouldShow());
    }
}
