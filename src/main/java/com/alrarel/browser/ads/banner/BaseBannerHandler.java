/*
 * Common base for banner handlers: it holds the activity weakly along with a placement and a
 * waterfall tag, and defines what a waterfall loader drives through handleAsyncLoad. That method
 * runs initialize, counts an opportunity, then reports failure or success with this handler to the
 * loader, depending on canShow.
 */
package com.alrarel.browser.ads.banner;

import android.view.View;

import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.ExperimentManager;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.lang.ref.WeakReference;
import java.util.Locale;

public abstract class BaseBannerHandler implements View.OnClickListener {

    /**
     * Weak so a handler kept by a loader or a click listener does not keep the activity alive;
     * getActivity yields empty once it is collected.
     */
    private WeakReference<AlraRelBrowserActivity> activityWeakReference;
    private String waterfallTag;
    private int placement;

    public BaseBannerHandler(final WeakReference<AlraRelBrowserActivity> activityWeakReference, int placement, String waterfallTag) {
        this.activityWeakReference = activityWeakReference;
        this.placement = placement;
        this.waterfallTag = waterfallTag;
    }

    protected Optional<AlraRelBrowserActivity> getActivity() {
        final AlraRelBrowserActivity activity = this.activityWeakReference.get();
        return Optional.ofNullable(activity);
    }

    protected int getPlacement() {
        return placement;
    }

    protected String getWaterfallTag() {
        return waterfallTag;
    }

    protected static int getAdNetworksProfilingProvidedVariant() {
        return ExperimentManager.getExperimentVariant("ad_networks_profiling_provided");
    }

    public boolean registerClickHandler() {
        return true;
    }

    public abstract boolean canShow();

    public abstract Optional<? extends View> getView();

    public abstract void initialize();

    public abstract BannerTypeDetails.BannerType getBannerType();

    public abstract String getBannerSource();

    /**
     * Runs synchronously and calls one of onAsyncLoadFailed or onAsyncLoadSuccess; the banner type
     * name is lowercased with the English locale so the counter key does not vary with the device
     * locale.
     */
    public void handleAsyncLoad(WaterfallBannerLoader bannerLoader) {
        // initialize the handler before checking whether it can show
        initialize();

        CounterClient.count(TrackingStrings.OPPORTUNITY.value(), TrackingStrings.BANNER.value(),
                getBannerType().name().toLowerCase(Locale.ENGLISH), getWaterfallTag());

        if (!this.canShow()) {
            bannerLoader.onAsyncLoadFailed();
            return;
        }

        bannerLoader.onAsyncLoadSuccess(this);
    }
}
