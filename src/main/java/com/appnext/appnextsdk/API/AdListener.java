package com.appnext.appnextsdk.API;

import com.appnext.core.AppnextAd;

import java.util.ArrayList;

/**
 * Told, on the main thread, of the ads a list request loaded or of why it failed.
 */
public interface AdListener {
    void onAdLoaded(ArrayList<AppnextAd> ads);

    void onError(String error);
}
