/*
 * Tracks whether the Avazu app wall finished setting up, applies a fixed style map once it has,
 * and shows the wall while recording counters. initialize passes the application context and
 * APP_ID to a_2.a together with a b_2 callback. Only onInitSuccess sets the shared static
 * initialized flag, and it then calls setMarketStyle. setMarketStyle and showAppWall both do
 * nothing while that flag is false, so setup must succeed before the wall can appear.
 * didInitializeSuccessfully reports the same flag.
 */
package com.alrarel.browser.ads.networks;

import android.content.Context;

import com.alrarel.browser.R;
import com.alrarel.browser.ads.AdController;
import com.alrarel.browser.ads.AdLocation;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.profiling.AdEventsManager;

import java.util.HashMap;

import nativesdk.ad.common.a_2;
import nativesdk.ad.common.b_2;

import org.chromium.base.ContextUtils;

public class AvazuNetwork {
    public static final String AD_SOURCE_AVAZU = "avazu";

    private static final String APP_ID = "YOUR_AVAZU_APP_ID";

    /**
     * Written only by the two callbacks in initialize: false until onInitSuccess runs, and set
     * back to false by onInitFailed.
     */
    private static boolean initialized;
    /**
     * Maps style keys to resource IDs and is filled only by setMarketStyle; values are Integer, so
     * a key may be present with a null value.
     */
    private static HashMap<String, Integer> marketStyle = new HashMap<>();

    public static void initialize() {
        a_2.a(ContextUtils.getApplicationContext(), APP_ID, new b_2() {

            @Override
            public void onInitSuccess() {
                CounterClient.count(TrackingStrings.AVAZU, TrackingStrings.APP_WALL, TrackingStrings.SUCCESSFULLY_INITIALIZED);
                initialized = true;
                a_2.b(ContextUtils.getApplicationContext());

                setMarketStyle();
            }

            @Override
            public void onInitFailed(String s) {
                CounterClient.count(TrackingStrings.AVAZU, TrackingStrings.APP_WALL, TrackingStrings.FAILED_INITIALIZING);
                initialized = false;
            }

        });
    }

    private static void setMarketStyle() {
        // Guards against styling before setup succeeded; called from onInitSuccess, so the flag is
        // already true on that path.
        if (initialized) {
            marketStyle.put("category_text_size", R.dimen.avazu_appwall_text_size);

            marketStyle.put("title_background_color", R.color.mb_green);
            marketStyle.put("title_text_color", R.color.white);
            marketStyle.put("title_text_size", R.dimen.avazu_appwall_title_size);
            marketStyle.put("title_bar_height", R.dimen.avazu_appwall_title_height);
            marketStyle.put("title_back_drawable", R.drawable.ic_arrow_back_white_24dp);

            marketStyle.put("table_background_color", R.color.mb_green);
            marketStyle.put("table_indicator_color", R.color.white);
            marketStyle.put("table_text_color", R.color.white);
            marketStyle.put("table_text_size", R.dimen.avazu_appwall_table_size);
            marketStyle.put("table_bar_height", R.dimen.avazu_appwall_table_height);

            marketStyle.put("install_text_background_drawable", R.drawable.recommended_app_install_button);
            marketStyle.put("install_text_color", R.color.white);

            // These two keys are put with null values, so they are present in the map but carry no
            // resource ID.
            marketStyle.put("navigation_color", null);
            marketStyle.put("status_color", null);

            marketStyle.put("wall_background_color", R.color.mb_gray_superlight);

            a_2.a(ContextUtils.getApplicationContext(), marketStyle);
        }
    }

    /**
     * Nothing is counted unless initialized. Otherwise the opportunity is counted first, even if
     * the show then throws. Success counts SHOWN, fires a true fill-rate counter and adds an
     * event; any Exception instead counts ERROR and fires a false fill-rate counter.
     */
    public static void showAppWall(final Context context) {
        if (initialized) {
            CounterClient.count(TrackingStrings.OPPORTUNITY.value(), TrackingStrings.APP_WALL.value());

            try {
                a_2.a(context);
                CounterClient.count(TrackingStrings.AVAZU, TrackingStrings.APP_WALL, TrackingStrings.SHOWN);
                AdController.fireFillRateCounter(true, AdLocation.APP_WALL, AD_SOURCE_AVAZU);

                AdEventsManager.getInstance().addEvent(context, 1, 10, 3, 5);

            } catch (Exception e) {
                CounterClient.count(TrackingStrings.AVAZU, TrackingStrings.APP_WALL, TrackingStrings.ERROR);
                AdController.fireFillRateCounter(false, AdLocation.APP_WALL, AD_SOURCE_AVAZU);
            }
        }
    }

    public static boolean didInitializeSuccessfully() {
        return initialized;
    }
}
