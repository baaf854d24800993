package com.appnext.appnextsdk.API;

/**
 * An offer wall ad as the native ads API hands it out.
 */
public class AppnextAd extends com.appnext.core.AppnextAd {

    public AppnextAd(com.appnext.core.AppnextAd ad) {
        super(ad);
    }

    public String getAdPackage() {
        return adPackage;
    }

    public String getCampaignGoal() {
        return campaignGoal;
    }
}
