/*
 * Models a feed card for one large native ad: loadFromJSON reads the provider and placement id,
 * and a nullable Boolean records the load outcome. Null shows the card and makes shouldLoadAd
 * true; a non-null ad given to setNativeAd makes it true, and setIsAdAvailable(false) hides the
 * card.
 */
package com.alrarel.browser.contentfeed.model;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.mopub.nativeads.NativeAd;

import org.json.JSONException;
import org.json.JSONObject;

public class LargeNativeAdCardModel extends AdCardModel {
    private static final String PLACEMENT_ID = "placement_id";
    public static final String LARGE_NATIVE_AD = "large_native_ad";

    private String placementId;
    /**
     * Null means no outcome yet; once set through setIsAdAvailable it can only switch between true
     * and false, never back to null.
     */
    private Boolean adAvailable = null;
    private NativeAd nativeAd;

    @Override
    public int getItemViewType() {
        return 28;
    }

    public String getPlacementId(){ return placementId; }

    public void setPlacementId(String placementId ) { this.placementId = placementId; }

    @Override
    public LargeNativeAdCardModel loadFromJSON(JSONObject jsonObject) {
        super.loadFromJSON(jsonObject);
        try {

            setAdProvider(jsonObject.getString("ad_provider"));
            setPlacementId(jsonObject.getString(PLACEMENT_ID));

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

        return this;
    }

    @Override
    public boolean shouldShowCard(){
        if(adAvailable == null){
            return true;
        } else {
            return adAvailable;
        }
    }

    public void setIsAdAvailable(boolean isAdAvailable){
        adAvailable = Boolean.valueOf(isAdAvailable);
    }

    public boolean shouldLoadAd(){
        return (adAvailable == null);
    }

    public boolean isAdAvailable(){
        return (adAvailable != null && adAvailable);
    }

    public void setNativeAd(NativeAd nativeAd){
        if(nativeAd != null ) {
            this.nativeAd = nativeAd;
            setIsAdAvailable(true);
        }
    }

    public NativeAd getNativeAd(){
        return nativeAd;
    }
}
