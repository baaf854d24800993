/*
 * Defines the fixed catalogue of news interests and chooses which of them to show from the country
 * code that LocaleHelper reports. Each constant pairs a string key with resource ids for its
 * label, icon, tag and placeholder image. The two list methods build a fresh array on each call:
 * one for general interests and one for regional ones. The lookup methods scan values() in
 * declaration order to map a stored key or a localized tag back to a constant. The label and tag
 * are string resources, so they need a Context to resolve, and tag matching follows that Context's
 * resources.
 */
package com.alrarel.browser.models;

import android.content.Context;

import com.alrarel.browser.R;
import com.alrarel.browser.utilities.LocaleHelper;

public enum Interest {
    /**
     * TOP_STORIES is in none of the arrays the list methods return, so code can reach it only
     * through the value-scanning lookups.
     */
    TOP_STORIES("top_stories", R.string.demo_interest_top_stories, R.drawable.ic_interest_top_stories, R.string.top_interest_tag, R.drawable.ic_interest_top_stories_empty),
    LATEST_STORIES("latest_stories", R.string.demo_interest_latest_stories, R.drawable.ic_interest_latest, R.string.latest_interest_tag, R.drawable.ic_interest_latest_stories_empty),
    MOVIES("movies", R.string.demo_interest_movies, R.drawable.ic_interest_movies, R.string.movies_interest_tag, R.drawable.ic_interest_movies_empty),
    TRENDING_STORIES("trending_stories", R.string.demo_interest_trending_stories, R.drawable.ic_interest_trending, R.string.trending_interest_tag, R.drawable.ic_interest_trending_stories_empty),
    INDIA("india", R.string.demo_interest_india, R.drawable.ic_interest_india, R.string.india_interest_tag, R.drawable.ic_interest_india_empty),
    WORLD("world", R.string.demo_interest_world, R.drawable.ic_interest_world, R.string.world_interest_tag, R.drawable.ic_interest_world_empty),
    BUSINESS("business", R.string.demo_interest_business, R.drawable.ic_interest_business, R.string.business_interest_tag, R.drawable.ic_interest_business_empty),
    SPORTS("sports", R.string.demo_interest_sports, R.drawable.ic_interest_sports, R.string.sports_interest_tag, R.drawable.ic_interest_sports_empty),
    TECH("tech", R.string.demo_interest_technology, R.drawable.ic_interest_tech, R.string.tech_interest_tag, R.drawable.ic_interest_tech_empty),
    PEOPLE("people", R.string.demo_interest_people, R.drawable.ic_interest_people, R.string.people_interest_tag, R.drawable.ic_interest_people_empty),
    CRICKET("cricket", R.string.demo_interest_cricket, R.drawable.ic_interest_cricket, R.string.cricket_interest_tag, R.drawable.ic_interest_cricket_empty),
    AUTO("auto", R.string.demo_interest_cars, R.drawable.ic_interest_auto, R.string.auto_interest_tag, R.drawable.ic_interest_auto_empty),
    HINDI("hindi", R.string.demo_interest_hindi, R.drawable.ic_interest_hindi, R.string.hindi_interest_tag, R.drawable.ic_interest_hindi_empty),
    SOUTH("south", R.string.demo_interest_south, R.drawable.ic_interest_south, R.string.south_interest_tag, R.drawable.ic_interest_south_empty),
    HEALTH("health", R.string.demo_interest_health, R.drawable.ic_interest_health, R.string.health_interest_tag, R.drawable.ic_interest_health_empty),
    INDIANS_ABROAD("indians_abroad", R.string.demo_interest_indians_abroad, R.drawable.ic_interest_travel, R.string.indians_abroad_interest_tag, R.drawable.ic_interest_travel_empty),
    OFFBEAT("offbeat", R.string.demo_interest_offbeat, R.drawable.ic_interest_offbeat, R.string.offbeat_interest_tag, R.drawable.ic_interest_offbeat_empty),
    VIDEOS("videos", R.string.demo_interest_videos, R.drawable.ic_interest_videos, R.string.videos_interest_tag, R.drawable.ic_interest_videos_empty),
    SOCIAL("social", R.string.demo_interest_social, R.drawable.ic_interest_social, R.string.social_interest_tag, R.drawable.ic_interest_social_empty),
    ENTERTAINMENT("entertainment", R.string.demo_interest_entertainment, R.drawable.ic_interest_entertainment, R.string.entertainment_interest_tag, R.drawable.ic_interest_entertainment_empty),
    GAMING("gaming", R.string.demo_interest_gaming, R.drawable.ic_interest_gaming, R.string.gaming_interest_tag, R.drawable.ic_interest_gaming_empty),
    SCIENCE("science", R.string.demo_interest_science, R.drawable.ic_interest_science, R.string.science_interest_tag, R.drawable.ic_interest_science_empty),
    FOOTBALL("football", R.string.demo_interest_football, R.drawable.ic_interest_football, R.string.football_interest_tag, R.drawable.ic_interest_football_empty),
    AMERICAN_FOOTBALL("american_football", R.string.demo_interest_american_football, R.drawable.ic_interest_american_football, R.string.american_football_interest_tag, R.drawable.ic_interest_american_football_empty),
    PERSONAL_FINANCE("personal_finance", R.string.demo_interest_personal_finance, R.drawable.ic_interest_personal_finance, R.string.personal_finance_interest_tag, R.drawable.ic_interest_personal_finance_empty),
    SPECIAL("special", R.string.demo_interest_special, R.drawable.ic_interest_special, R.string.special_interest_tag, R.drawable.ic_interest_special_empty),
    RELIGION("religion", R.string.demo_interest_religion, R.drawable.ic_interest_religion, R.string.religion_interest_tag, R.drawable.ic_interest_religion_empty),
    POLITICS("politics", R.string.demo_interest_politics, R.drawable.ic_interest_politics, R.string.politics_interest_tag, R.drawable.ic_interest_politics_empty),
    JOBS("jobs", R.string.demo_interest_jobs, R.drawable.ic_interest_jobs, R.string.jobs_interest_tag, R.drawable.ic_interest_jobs_empty),
    NATIONAL("national", R.string.demo_interest_national, R.drawable.ic_interest_national, R.string.national_interest_tag, R.drawable.ic_interest_national_empty),
    UTTAR_PRADESH("uttar_pradesh", R.string.demo_interest_local_in_uttar_pradesh, R.drawable.ic_interest_uttarpradesh,R.string.uttar_pradesh_tag, R.drawable.ic_interest_uttarpradesh_empty),
    UTTARAKHAND("uttarakhand", R.string.demo_interest_local_in_uttarakhand, R.drawable.ic_interest_uttarakhand,R.string.uttarakhand_tag, R.drawable.ic_interest_uttarakhand_empty),
    CHATTISGARH("Chattisgarh", R.string.demo_interest_local_in_chattisgarh, R.drawable.ic_interest_chattisgarh,R.string.chattisgarh_tag, R.drawable.ic_interest_chattisgarh_empty),
    JAMMU_KASHMIR("jammu_kashmir", R.string.demo_interest_local_in_jammu_kashmir, R.drawable.ic_interest_jammukashmir,R.string.jammu_kashmir_tag, R.drawable.ic_interest_jammukashmir_empty),
    JHARKAND("jharkand", R.string.demo_interest_local_in_jharkand, R.drawable.ic_interest_jharkand,R.string.jharkand_tag, R.drawable.ic_interest_jharkand_empty),
    DELHI("delhi", R.string.demo_interest_local_in_delhi, R.drawable.ic_interest_delhi,R.string.delhi_tag, R.drawable.ic_interest_delhi_empty),
    PUNJAB("punjab", R.string.demo_interest_local_in_punjab, R.drawable.ic_interest_punjab,R.string.punjab_tag, R.drawable.ic_interest_punjab_empty),
    BIHAR("bihar", R.string.demo_interest_local_in_bihar, R.drawable.ic_interest_bihar,R.string.bihar_tag, R.drawable.ic_interest_bihar_empty),
    MADHYA_PRADESH("madhya_pradesh", R.string.demo_interest_local_in_madhya_pradesh, R.drawable.ic_interest_madhyapradesh,R.string.madhya_pradesh_tag, R.drawable.ic_interest_madhyapradesh_empty),
    MAHARASHTRA("maharashtra", R.string.demo_interest_local_in_maharashtra, R.drawable.ic_interest_maharashtra,R.string.maharashtra_tag, R.drawable.ic_interest_maharashtra_empty),
    RAJASTHAN("rajasthan", R.string.demo_interest_local_in_rajasthan, R.drawable.ic_interest_rajasthan,R.string.rajasthan_tag, R.drawable.ic_interest_rajasthan_empty),
    HARYANA("haryana", R.string.demo_interest_local_in_haryana, R.drawable.ic_interest_haryana,R.string.haryana_tag, R.drawable.ic_interest_haryana_empty),
    HIMACHAL_PRADESH("himachal_pradesh", R.string.demo_interest_local_in_himachal_pradesh, R.drawable.ic_interest_himachalpradesh,R.string.himachal_pradesh_tag, R.drawable.ic_interest_himachalpradesh_empty),
    GUJARAT("gujarat", R.string.demo_interest_local_in_gujarat, R.drawable.ic_interest_gujarat,R.string.gujarat_tag, R.drawable.ic_interest_gujarat_empty),
    AFRICA("africa", R.string.demo_interest_africa, R.drawable.ic_interest_africa,R.string.africa_tag, R.drawable.ic_interest_africa_empty),
    SOUTH_AFRICA("south_africa", R.string.demo_interest_south_africa, R.drawable.ic_interest_southafrica, R.string.south_africa_tag, R.drawable.ic_interest_southafrica_empty)
    ;
    /**
     * Key matched by getInterestByName. It is separate from the enum's built-in name():
     * TOP_STORIES has key "top_stories" but name() "TOP_STORIES". Keys are compared
     * case-sensitively, so CHATTISGARH matches only "Chattisgarh".
     */
    private String name;
    /**
     * String resource id for the display label, resolved by getViewString or read raw through
     * getTranslatedName.
     */
    private int translatedName;
    private int iconId;
    /**
     * String resource id, not text; getTag resolves it per call, so the tag can differ between
     * locales.
     */
    private int tag;
    /**
     * Drawable resource id returned by getPlaceholderImageRes, kept apart from iconId.
     */
    private int placeholderImageRes;

    Interest(String name, int translatedName, int iconId, int tag, int placeholderImageRes) {
        this.name = name;
        this.translatedName = translatedName;
        this.iconId = iconId;
        this.tag = tag;
        this.placeholderImageRes = placeholderImageRes;
    }

    /**
     * Returns the general interests for the current country. "IN" gets 27 entries: the default set
     * minus NATIONAL, plus INDIA, HINDI, SOUTH and INDIANS_ABROAD. "ZA" gets 22: the default set
     * minus CRICKET, NATIONAL, SPECIAL and RELIGION, plus SOUTH_AFRICA and AFRICA. Array order is
     * display order, not declaration order.
     */
    public static Interest[] getAllInterestsForView(final Context context) {
        String localeIsoString = LocaleHelper.getCountry();
        // Each branch creates a new array, so a caller may reorder or overwrite the result without
        // affecting later calls.
        Interest[] interests;

        // A String switch compares with equals, so only exact codes select a branch: "in" falls to
        // default. A null country code would throw NullPointerException here.
        switch (localeIsoString) {
            case "IN":
                interests = new Interest[]{ LATEST_STORIES, MOVIES, TRENDING_STORIES, INDIA, WORLD, BUSINESS, SPORTS, TECH, PEOPLE, CRICKET, AUTO, HINDI, SOUTH, HEALTH, INDIANS_ABROAD, OFFBEAT, VIDEOS, SOCIAL, ENTERTAINMENT, GAMING, SCIENCE, FOOTBALL, AMERICAN_FOOTBALL, PERSONAL_FINANCE, SPECIAL, RELIGION, POLITICS };
                break;
            case "ZA":
                interests = new Interest[]{ LATEST_STORIES, MOVIES, TRENDING_STORIES, WORLD, BUSINESS, SPORTS, TECH, PEOPLE, AUTO, HEALTH, OFFBEAT, VIDEOS, SOCIAL, ENTERTAINMENT, GAMING, SCIENCE, FOOTBALL, AMERICAN_FOOTBALL, PERSONAL_FINANCE, POLITICS, SOUTH_AFRICA, AFRICA };
                break;
            default:
                // Any other country gets 24 entries, with NATIONAL where "IN" has the
                // India-specific ones.
                interests = new Interest[]{ LATEST_STORIES, MOVIES, TRENDING_STORIES, WORLD, BUSINESS, SPORTS, TECH, PEOPLE, CRICKET, AUTO, HEALTH, OFFBEAT, VIDEOS, NATIONAL, SOCIAL, ENTERTAINMENT, GAMING, SCIENCE, FOOTBALL, AMERICAN_FOOTBALL, PERSONAL_FINANCE, SPECIAL, RELIGION, POLITICS };
                break;
        }
        return interests;
    }

    /**
     * Only "IN" gets regional entries, 14 state-level constants. Every other country gets an empty
     * array rather than null, so callers can loop over the result without a null check. The same
     * exact-match and null rules as getAllInterestsForView apply to the switch.
     */
    public static Interest [] getAllLocalNewsInterestsForView(final Context context) {
        String localeIsoString = LocaleHelper.getCountry();
        Interest[] interests;

        switch (localeIsoString) {
            case "IN":
                interests = new Interest[]{ UTTAR_PRADESH, UTTARAKHAND, CHATTISGARH, JAMMU_KASHMIR, JHARKAND, DELHI, PUNJAB, BIHAR, MADHYA_PRADESH, MAHARASHTRA, RAJASTHAN, HARYANA, HIMACHAL_PRADESH, GUJARAT };
                break;
            default:
                interests = new Interest[]{};
                break;
        }

        return interests;
    }

    public String getName() {
        return name;
    }

    /**
     * Resolves the label through the given Context, so the text follows that Context's locale and
     * configuration.
     */
    public String getViewString(final Context context) {
        return context.getString(this.translatedName);
    }

    public int getIconId() {
        return iconId;
    }

    public int getPlaceholderImageRes() {
        return placeholderImageRes;
    }

    /**
     * Resolves every constant's tag with the given Context and returns the first, in declaration
     * order, that equals the argument. It returns null when nothing matches, including when tag is
     * null, because equals(null) is false. The tag must therefore come from the same locale's
     * resources: a tag stored under one language may not match after the app's language changes.
     */
    public static Interest getInterestByTag(String tag, final Context context) {
        for (Interest interest : Interest.values()) {
            if (interest.getTag(context).equals(tag)) {
                return interest;
            }
        }
        return null;
    }

    /**
     * Case-sensitive linear scan over the stored keys, not over name(). "movies" returns MOVIES,
     * but "MOVIES" or null returns null, so callers must handle a null result.
     */
    public static Interest getInterestByName(String name) {
        for (Interest interest : Interest.values()) {
            if (interest.getName().equals(name)) {
                return interest;
            }
        }
        return null;
    }

    /**
     * Looks up the tag text on every call instead of caching it, so repeated calls with different
     * Contexts may return different strings.
     */
    public String getTag(final Context context) {
        return context.getString(tag);
    }

    /**
     * Raw resource id, for callers that resolve the label themselves instead of through
     * getViewString.
     */
    public int getTranslatedName() {
        return translatedName;
    }
}
