// Stand-in for Mobvista's MvNativeHandler (the Mobvista ad SDK can't be had here, nor its ad server).
// load() answers, on the main looper, the number of plain app ads asked for, built from the request
// (the unit id and the ad's position); registerView makes a view open the ad's app in the store when
// tapped, telling the listener of the click.
package com.mobvista.msdk.out;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MvNativeHandler {

    public interface AdListener {
        void onAdLoaded(List<Campaign> campaigns, MvNativeHandler handler);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);
    }

    private final Context context;
    private final String unitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public MvNativeHandler(Context context, String unitId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void load(final int adCount) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (unitId == null || unitId.isEmpty() || adCount <= 0) {
                    listener.onAdLoadError("Bad ad request");
                    return;
                }
                List<Campaign> campaigns = new ArrayList<>();
                for (int i = 1; i <= adCount; i++) {
                    campaigns.add(new Campaign("App " + i, "com.example." + unitId.toLowerCase() + ".app" + i,
                            "https://example.com/" + unitId + "/icon" + i + ".png", 5.0 - i * 0.25));
                }
                listener.onAdLoaded(campaigns, MvNativeHandler.this);
            }
        });
    }

    public void registerView(View view, final Campaign campaign) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(campaign);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + campaign.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (RuntimeException e) {
                    // No store app on this device: the click was still told to the listener.
                }
            }
        });
    }
}
