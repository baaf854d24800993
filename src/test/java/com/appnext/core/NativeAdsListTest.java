package com.appnext.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.appnext.appnextsdk.API.AdListener;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.appnext.appnextsdk.API.Native;
import com.appnext.appnextsdk.API.NativeAdsCap;
import com.appnext.appnextsdk.API.NativeAdsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsListTest {

    private static AppnextAd ad(String bannerId) throws Exception {
        return AppnextAd.fromJson(new JSONObject().put("bannerId", bannerId)
                .put("androidPackage", "com.example." + bannerId).put("campaignGoal", "new"));
    }

    @Test
    public void freshListComesBackWithUnshownAdsFirstThenShownOldestFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Native nativeAd = new Native(context, "placement");
        NativeAdsManager manager = NativeAdsManager.getInstance();

        ArrayList<AppnextAd> ads = new ArrayList<>();
        for (String id : new String[] {"a", "b", "c", "d"}) {
            ads.add(ad(id));
        }
        AdContainer container = new AdContainer();
        container.setAds(ads, true);
        container.setState(AdContainer.STATE_LOADED);
        manager.getAdContainer().put(nativeAd, container);

        NativeAdsCap.getInstance().setBannerWatched("c");
        Thread.sleep(5);
        NativeAdsCap.getInstance().setBannerWatched("a");

        final List<String> order = new ArrayList<>();
        manager.getAdList(context, nativeAd, "placement", new AdListener() {
            @Override
            public void onAdLoaded(ArrayList<AppnextAd> loaded) {
                for (AppnextAd loadedAd : loaded) {
                    order.add(loadedAd.getBannerID());
                }
            }

            @Override
            public void onError(String error) {
                order.add("error: " + error);
            }
        }, new AppnextAdRequest());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[b, d, c, a]", order.toString());
    }
}
