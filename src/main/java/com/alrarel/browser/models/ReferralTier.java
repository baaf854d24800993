/*
 * Holds one referral tier's label, resource id and count label, and turns it into and back from a
 * single string joined by a fixed marker.
 */
package com.alrarel.browser.models;

public class ReferralTier {

    /**
     * Used as the join text and as the split regex. It has no regex metacharacters, so it matches
     * literally.
     */
    private static final String DELIMETER = "!delimiter!";

    private String tierText;

    private int resourceID;

    private String countText;

    public ReferralTier(String tierText, int resourceID, String countText) {
        this.tierText = tierText;
        this.resourceID = resourceID;
        this.countText = countText;
    }

    public String getTierText() {
        return this.tierText;
    }

    public String getCountText() {
        return this.countText;
    }

    public int getResourceID() {
        return this.resourceID;
    }

    /**
     * Inverse of toString: "Gold!delimiter!7!delimiter!3" yields "Gold", 7 and "3". Neither text
     * may contain the marker, and countText must be non-empty, because split drops trailing empty
     * parts and index 2 would then throw.
     */
    public static ReferralTier fromString(String referralTierString) {
        String[] splitReferralTierString = referralTierString.split(DELIMETER);
        String tierText = splitReferralTierString[0];
        int resID = Integer.parseInt(splitReferralTierString[1]);
        String countText = splitReferralTierString[2];
        return new ReferralTier(tierText, resID, countText);
    }

    @Override
    public String toString() {
        return this.getTierText() + DELIMETER + this.getResourceID() + DELIMETER + this.getCountText();
    }
}
