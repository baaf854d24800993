/*
 * Turns a list of string maps into ReferralTier objects in the same order, giving each entry's
 * instructions and count text, with a different drawable on the final entry.
 */
package com.alrarel.browser.helpers;

import com.alrarel.browser.R;
import com.alrarel.browser.models.ReferralTier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TieredReferralHelper {
    private static final String COUNT_KEY = "count";
    private static final String INSTRUCTIONS_KEY = "instructions";

    /**
     * An empty input returns an empty list, and a key missing from a map passes null to the
     * constructor.
     */
    public static ArrayList<ReferralTier> parseTiers(ArrayList<HashMap<String, String>> tiersData) {
        Iterator<HashMap<String, String>> iterator = tiersData.iterator();
        ArrayList<ReferralTier> tiersToReturn = new ArrayList<>();

        while (iterator.hasNext()) {
            // Taking the entry before the hasNext check lets that check tell whether it is the
            // last entry, so a one-entry list gets only the end drawable.
            HashMap<String, String> tier = iterator.next();
            // The last tier gets the end drawable
            final int tierDrawableId = iterator.hasNext() ? R.drawable.tier_n_bluboi : R.drawable.tier_end_bluboi;

            ReferralTier tierToAdd = new ReferralTier(tier.get(INSTRUCTIONS_KEY), tierDrawableId, tier.get(COUNT_KEY));
            tiersToReturn.add(tierToAdd);
        }

        return tiersToReturn;
    }
}
