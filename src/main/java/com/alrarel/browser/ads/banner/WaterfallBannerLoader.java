/*
 * Runs a waterfall of banner ad handlers for one banner slot. Handler classes from the given
 * containers are flattened into a queue, and each one is built by reflection and asked to load in
 * turn on a background thread. A handler reports back through onAsyncLoadFailed, which moves on to
 * the next class, or through onAsyncLoadSuccess, which switches to the UI thread to place its view
 * in the target ViewGroup. A random tag that loadBannerInto writes onto the target marks which
 * loader owns it, so a loader whose tag has been replaced leaves the view alone. When the queue
 * runs out, the owned target is emptied.
 */
package com.alrarel.browser.ads.banner;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.AlraRelBrowserActivity;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.ThreadManager;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;

/**
 * Tries the banner handlers one after another until one of them delivers a view
 */
public class WaterfallBannerLoader {
    private static final String TAG = WaterfallBannerLoader.class.getSimpleName();

    /**
     * Held weakly so a pending load does not keep the activity alive; getActivity turns a cleared
     * reference into an empty Optional.
     */
    private WeakReference<AlraRelBrowserActivity> activityReference;
    /**
     * Queue of handler classes still to try, in container order; each attempt removes the head, so
     * the list shrinks and a class listed twice is tried twice.
     */
    private List<Class<? extends BaseBannerHandler>> handlerClasses;
    /**
     * Starts as an empty reference, so a result that arrives before loadBannerInto finds no target
     * and changes no views.
     */
    private WeakReference<ViewGroup> targetRef;
    private int placement;
    /**
     * Per-loader token stamped on the target view; a later loader overwrites it, which is how
     * older loaders detect that the target is no longer theirs.
     */
    private final String tag;

    /**
     * Static, so toggling it affects every loader, including loaders already running.
     */
    private static boolean isDebugMode = false;
    /**
     * Set once the dismiss button has been wired, so later successful loads by the same loader do
     * not register it again.
     */
    private boolean isDismissButtonInitialized = false;

    WaterfallBannerLoader(
            AlraRelBrowserActivity activity,
            int placement,
            List<BannerTypeContainer> containers
    ) {
        activityReference = new WeakReference<>(activity);
        this.placement = placement;
        this.handlerClasses = getHandlersFromContainers(containers);
        // A random UUID with its hyphens stripped gives a 32-character hex string that tells
        // loaders apart.
        tag = UUID.randomUUID().toString().replaceAll("-","");
        this.targetRef = new WeakReference<>(null);
    }

    /**
     * Defensive check for activityReference
     * @return Optional of the current activity
     */
    private Optional<AlraRelBrowserActivity> getActivity() {
        return Optional.ofNullable(activityReference.get());
    }

    /**
     * Utility for helping flatten handlers
     */
    private List<Class<? extends BaseBannerHandler>> getHandlersFromContainers(
            List<BannerTypeContainer> containers) {
        final List<Class<? extends BaseBannerHandler>> handlers = new ArrayList<>();
        // Order is preserved: all handlers of the first container, then those of the second, and
        // so on; an empty container list yields an empty queue, which fails at once.
        for(BannerTypeContainer container: containers) {
            handlers.addAll(container.getHandlers());
        }
        return handlers;
    }

    /**
     * Assigns the loader to the containing ViewGroup
     * @param target the ViewGroup containing the current banner stack
     */
    void loadBannerInto(ViewGroup target) {
        // The tag is written before loading starts, so this loader owns the target until another
        // loader calls loadBannerInto on the same view.
        target.setTag(R.id.tag_banner_ad_loader_ref, tag);
        this.targetRef = new WeakReference<>(target);

        // Loading begins off the UI thread; view changes happen later through postOnUiThread or
        // runOnUiThread.
        ThreadManager.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                handleBannerLoadInSequence();
            }
        });
    }

    /**
     * Work loop for generating and fetching banners
     */
    private void handleBannerLoadInSequence() {
        // With nothing left to try, the target is cleared, and that step is posted to the UI
        // thread because it touches views.
        if(handlerClasses.size() == 0) {
            ThreadManager.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlerAllLoadersFailed(targetRef);
                }
            });
        } else {
            // Removing the head consumes the attempt, so each retry starts with the next class.
            Class<? extends BaseBannerHandler> handlerClass = handlerClasses.remove(0);

            Optional<BaseBannerHandler> handlerOption = instantiateHandlerClass(
                    handlerClass,
                    activityReference,
                    placement,
                    tag
            );

            // A class that cannot be built is skipped by recursing at once on the same thread,
            // without waiting for any callback.
            if (!handlerOption.isPresent()) {
                handleBannerLoadInSequence();
            } else {
                BaseBannerHandler handler = handlerOption.get();
                // Control passes to the handler; the waterfall resumes only through
                // onAsyncLoadFailed, or through onAsyncLoadSuccess when the handler then has no
                // view.
                handler.handleAsyncLoad(this);
            }
        }
    }

    /**
     * Callback fired in Handlers triggering a fetch reattempt
     */
    void onAsyncLoadFailed() {
        // Retries run on a background thread, like the first attempt, so the next handler is also
        // built off the UI thread.
        ThreadManager.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                handleBannerLoadInSequence();
            }
        });
    }

    /**
     * Callback fired from Handlers triggering a view instantiation
     */
    void onAsyncLoadSuccess(final BaseBannerHandler handler, final String placementId, final long requestTime) {
        // The result is handled on the UI thread because it adds views, changes visibility and
        // sets listeners.
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleViewInstantiationForLoader(handler, placementId, requestTime);
            }
        });
    }

    void onAsyncLoadSuccess(final BaseBannerHandler handler) {
        // An empty placement id and a zero request time are passed; these values are used only in
        // the lifecycle counts for MoPubBannerAdHandler.
        onAsyncLoadSuccess(handler, "", 0);
    }

    /**
     * Once every handler has failed, clears the target view if it still belongs to this loader
     */
    private void handlerAllLoadersFailed(WeakReference<ViewGroup> targetRef) {
        ViewGroup targetView = targetRef.get();
        // The tag check keeps a stale loader from clearing a banner that a newer loader has put in
        // the same view.
        if(targetView != null && tag.equals(targetView.getTag(R.id.tag_banner_ad_loader_ref))) {
            targetView.removeAllViews();
        }
    }

    /**
     * On activity thread, takes the resultant view from the loader and adds it back to the banner stack
     */
    private void handleViewInstantiationForLoader(final BaseBannerHandler handler, final String placementId, final long requestTime) {
        Optional<? extends View> bannerView = handler.getView();
        final ViewGroup targetView = targetRef.get();

        // If the target is gone or now owned by another loader, the handler's view is dropped and
        // no further handlers are tried.
        if (targetView != null && tag.equals(targetView.getTag(R.id.tag_banner_ad_loader_ref))) {
            Optional<AlraRelBrowserActivity> activityOptional = getActivity();
            // If the activity has been released, nothing is shown and the waterfall stops here.
            if(activityOptional.isPresent()) {
                AlraRelBrowserActivity activity = activityOptional.get();
                // A success callback without a view is treated as a failure, and the next handler
                // is tried on a background thread.
                if(!bannerView.isPresent()) {
                    ThreadManager.runOnBgThread(new Runnable() {
                        @Override
                        public void run() {
                            handleBannerLoadInSequence();
                        }
                    });

                    // Only MoPubBannerAdHandler results are counted, with the request start and
                    // completion times passed as strings.
                    if (handler instanceof MoPubBannerAdHandler) {
                        long requestCompleteTime = Clock.getInstance().getTime();
                        CounterClient.count(
                                TrackingStrings.MOPUB_BANNER_LIFECYCLE.value(),
                                TrackingStrings.NOT_SHOWN_VIEW_NOT_PRESENT.value(),
                                placementId,
                                Long.toString(requestTime),
                                Long.toString(requestCompleteTime));
                    }
                } else {
                    // The dismiss button is set up only when the experiment variant is exactly 1;
                    // any other value skips both that setup and the visibility restore below.
                    final boolean shouldDismissAd = ExperimentManager.getExperimentVariant(
                            "browser_dismiss_banner_ff"
                    ) == 1;

                    if(shouldDismissAd) {
                        initializeBannerDismiss(activity);
                    }

                    // Remove any existing view
                    targetView.removeAllViews();
                    // addView throws for a child that already has a parent, so a banner reused
                    // from an earlier placement is first detached by emptying its old parent; it
                    // then goes in at index 0 at full width, with a height from the
                    // bottom_banner_container dimension truncated to whole pixels.
                    ViewParent bannerViewParent = bannerView.get().getParent();
                    if(bannerViewParent != null) {
                        ((ViewGroup)bannerViewParent).removeAllViews();
                    }

                    // Force fixed LayoutParams on the banner
                    targetView.addView(
                            bannerView.get(),
                            0,
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) targetView.getContext().getResources().getDimension(R.dimen.bottom_banner_container)
                            )
                    );

                    // Restore the stored banner visibility
                    if(shouldDismissAd) {
                        // The visibility stored in BannerAdHelper is applied to both the target
                        // and the dismiss button, so the two keep the same state across loads.
                        final int currentVisibility = BannerAdHelper.
                                getInstance(activity).
                                getBannerVisibility();
                        // Only the three View visibility constants are applied; any other stored
                        // value leaves both views as they are.
                        if (currentVisibility == View.VISIBLE ||
                                currentVisibility == View.GONE ||
                                currentVisibility == View.INVISIBLE
                                ) {
                            targetView.setVisibility(currentVisibility);
                            activity.findViewById(R.id.dismiss_banner).setVisibility(currentVisibility);
                        }
                    }

                    // The SHOWN count pairs the request start time given by the handler with the
                    // time the view was placed.
                    if (handler instanceof MoPubBannerAdHandler) {
                        long requestCompleteTime = Clock.getInstance().getTime();

                        CounterClient.count(
                                TrackingStrings.MOPUB_BANNER_LIFECYCLE.value(),
                                TrackingStrings.SHOWN.value(),
                                placementId,
                                Long.toString(requestTime),
                                Long.toString(requestCompleteTime));
                    }

                    // Count the impression
                    BannerAdHelper.getInstance(activity).countImpression(handler.getBannerType());

                    // Debug toast showing the banner source
                    if(isDebugMode) {
                        // The toast names the source of the banner that won the waterfall and uses
                        // the application context, not the activity.
                        Toast.makeText(
                                ContextUtils.getApplicationContext(),
                                "Banner: " + handler.getBannerSource(),
                                Toast.LENGTH_SHORT
                        ).show();
                    }

                    // Wire up click handler
                    targetView.setOnClickListener(null);
                    // The old listener is cleared first, so a previous handler stops receiving
                    // clicks even when the new one declines to register.
                    if(handler.registerClickHandler()) {
                        targetView.setOnClickListener(handler);
                    }
                }
            }
        } else {
            // The wrong-target case is still counted for MoPubBannerAdHandler, so the dropped
            // result appears in the lifecycle counts.
            if (handler instanceof MoPubBannerAdHandler) {
                long requestCompleteTime = Clock.getInstance().getTime();

                CounterClient.count(
                        TrackingStrings.MOPUB_BANNER_LIFECYCLE.value(),
                        TrackingStrings.NOT_SHOWN_WRONG_TARGET.value(),
                        placementId,
                        Long.toString(requestTime),
                        Long.toString(requestCompleteTime));
            }
        }
    }

    /**
     * Wires the dismiss button once per loader, and only if the activity's banner view exists and
     * is visible at that moment; otherwise the flag stays false and the next successful load tries
     * again.
     */
    private void initializeBannerDismiss(final AlraRelBrowserActivity activity) {
        final Optional<View> bannerAdOptional = activity.getBannerAd();

        if(!isDismissButtonInitialized &&
                bannerAdOptional.isPresent()) {
            if(bannerAdOptional.get().getVisibility() == View.VISIBLE) {
                final View dismissBannerButton = activity.findViewById(R.id.dismiss_banner);
                dismissBannerButton.bringToFront();
                dismissBannerButton.setVisibility(View.VISIBLE);
                // A click counts a dismissal and hides the banner view captured at setup along
                // with the button itself.
                dismissBannerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CounterClient.count(
                                TrackingStrings.BANNER_AD.value(),
                                TrackingStrings.CLICK.value(),
                                TrackingStrings.DISMISSED.value()
                        );
                        bannerAdOptional.get().setVisibility(View.GONE);
                        activity.findViewById(R.id.dismiss_banner).setVisibility(View.GONE);
                    }
                });

                isDismissButtonInitialized = true;
            }
        }
    }

    /**
     * Instantiates the handler class passed into the loader
     */
    private static Optional<BaseBannerHandler> instantiateHandlerClass(
            Class<? extends BaseBannerHandler> handlerClass,
            WeakReference<AlraRelBrowserActivity> activityReference,
            int placement,
            String waterfallTag
    ) {
        Optional<BaseBannerHandler> bannerHandlerOption = Optional.empty();
        try {
            // getConstructor finds only a public constructor taking (WeakReference, int, String);
            // a handler class without one is skipped.
            Constructor<? extends BaseBannerHandler> constructor = handlerClass.getConstructor(
                    WeakReference.class,
                    int.class,
                    String.class
            );
            BaseBannerHandler bannerHandler = constructor.newInstance(
                    activityReference,
                    placement,
                    waterfallTag
            );
            bannerHandlerOption = Optional.of(bannerHandler);
        } catch (NoSuchMethodException e) {
            // Each of the four reflection failures is logged and leaves the result empty, which
            // the caller treats as a skip; an exception thrown inside the constructor arrives here
            // wrapped as InvocationTargetException.
            Log.e(TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
        } catch (InstantiationException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        }

        return bannerHandlerOption;
    }

    /**
     * Switches banner debug mode
     */
    public static void setDebugMode(boolean toggleDebugMode) {
        isDebugMode = toggleDebugMode;
    }

    /**
     * Defines if debug mode is on
     */
    public static boolean isDebugModeToggled() {
        return isDebugMode;
    }
}
