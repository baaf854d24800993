package com.alrarel.browser.ads.nativeads;

import android.view.View;
import android.view.ViewGroup;

import com.alrarel.browser.R;
import com.alrarel.browser.helpers.MacroHelper;
import com.alrarel.browser.utilities.StringUtils;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.GooglePlayServicesNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

/**
 * Sends non-market click urls through the NativeAdListener instead of MoPub's default click
 * navigation.
 */
public class AlraRelStaticNativeAdRenderer extends MoPubStaticNativeAdRenderer {
    private NativeAdHandler.NativeAdListener listener;

    AlraRelStaticNativeAdRenderer(
            final ViewBinder viewBinder,
            NativeAdHandler.NativeAdListener listener
    ) {
        super(viewBinder);
        this.listener = listener;
    }

    @Override
    public void renderAdView(View view, StaticNativeAd nativeAd) {
        // click url is not set in tag when rendering for the first time
        final String clickUrl = view.getTag(R.id.url) == null
            ? nativeAd.getClickDestinationUrl()
            : (String) view.getTag(R.id.url);

        // A blank destination skips the url rewriting and keeps default rendering.
        if (!StringUtils.isBlank(clickUrl)) {
            // Static macros are filled in before the scheme checks, so the checks see the final
            // url.
            String populatedUrl = MacroHelper.populateStaticMacros(clickUrl);

            // blank and market:// urls keep MoPub's default rendering and click handling
            if (StringUtils.isBlank(populatedUrl) || populatedUrl.startsWith("market://")
            ) {
                super.renderAdView(view, nativeAd);
            } else {
                // 1 - "alrarel://*" urls (except "alrarel://refer") get the http scheme
                // 2 - "mcents://*" urls get the https scheme
                // 3 - any other url is used as it is
                String nativeAdClickUrl;
                if (populatedUrl.startsWith("alrarel://") && !populatedUrl.equals("alrarel://refer")) {
                    nativeAdClickUrl =  populatedUrl.replace("alrarel://", "http://");
                } else if (populatedUrl.startsWith("mcents://")) {
                    nativeAdClickUrl =  populatedUrl.replace("mcents://", "https://");
                } else {
                    nativeAdClickUrl = populatedUrl;
                }

                // using an onClickListener, store url to use in on click action
                // and set it to null to avoid default MoPub handling on onClick
                view.setTag(R.id.url, nativeAdClickUrl);
                // On a later render the url comes back from the tag, already rewritten, because
                // the ad's own destination is now null.
                nativeAd.setClickDestinationUrl(null);

                // handleClick runs after the listener, so MoPub still gets the click while the
                // listener gets the rewritten url.
                setOnClickListener(view, v -> {
                    onCtaClick((String) view.getTag(R.id.url));
                    nativeAd.handleClick(view);
                });

                super.renderAdView(view, nativeAd);
            }
        } else {
            super.renderAdView(view, nativeAd);
        }
    }

    private void onCtaClick(String clickUrl) {
        if (listener != null) {
            listener.onNativeClick(clickUrl);
        }
    }

    /**
     * Sets the listener on every descendant, because a clickable child would otherwise take the
     * tap and the listener would never see it.
     */
    private void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                setOnClickListener(child, listener);
            }
        }
    }

    /**
     * Google Play Services ads are refused here, so they are left to the Google renderer
     * registered alongside this one.
     */
    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        boolean isGoogleNativeAd = nativeAd instanceof GooglePlayServicesNative.GooglePlayServicesNativeAd;
        boolean superSupports = super.supports(nativeAd);
        return !isGoogleNativeAd && superSupports;
    }
}
