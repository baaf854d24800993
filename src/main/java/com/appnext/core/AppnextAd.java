package com.appnext.core;

import org.json.JSONObject;

/**
 * One ad of the offer wall list: its banner id, the app's package and the campaign goal
 * ("new" for installs, "existing" for re-engagement).
 */
public class AppnextAd extends BaseAd {

    protected String bannerID;
    protected String adPackage;
    protected String campaignGoal;

    protected AppnextAd() {
    }

    protected AppnextAd(AppnextAd ad) {
        this.bannerID = ad.bannerID;
        this.adPackage = ad.adPackage;
        this.campaignGoal = ad.campaignGoal;
    }

    /**
     * Missing fields read as empty strings.
     */
    static AppnextAd fromJson(JSONObject json) {
        AppnextAd ad = new AppnextAd();
        ad.bannerID = json.optString("bannerId", "");
        ad.adPackage = json.optString("androidPackage", "");
        ad.campaignGoal = json.optString("campaignGoal", "");
        return ad;
    }

    public String getBannerID() {
        return bannerID;
    }
}
