// Stand-in for Mobvista's Campaign: one app ad (app name, package, icon, rating) of the Mobvista ad
// SDK, which can't be had here.
package com.mobvista.msdk.out;

public class Campaign {
    private final String appName;
    private final String packageName;
    private final String iconUrl;
    private final double rating;

    public Campaign(String appName, String packageName, String iconUrl, double rating) {
        this.appName = appName;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.rating = rating;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public double getRating() {
        return rating;
    }
}
