package com.alrarel.browser.managers;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.blendedcontentfeed.PostDailyHuntTrackingRequest;
import com.alrarel.browser.api.dailyhunt.DailyHuntApiClient;
import com.alrarel.browser.api.dailyhunt.DailyHuntNewsModel;
import com.alrarel.browser.utilities.StringUtils;

/**
 * Tells DailyHunt which of its stories were seen. Views are gathered for a few seconds and then
 * posted together, each story once per batch.
 */
public class DailyhuntTrackingManager {
    private static final String TAG = DailyhuntTrackingManager.class.getSimpleName();
    private static final long BATCH_DELAY_MS = 5000;

    private static volatile DailyhuntTrackingManager instance;

    private final Object lock = new Object();
    private PostDailyHuntTrackingRequest pendingRequest;

    public static DailyhuntTrackingManager getInstance() {
        if (instance == null) {
            synchronized (DailyhuntTrackingManager.class) {
                if (instance == null) {
                    instance = new DailyhuntTrackingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stories without an id or tracking data can't be reported and are skipped.
     */
    public void trackViewEvent(DailyHuntNewsModel article) {
        if (article == null || StringUtils.isAnyBlank(article.getId(), article.getTrackData())) {
            return;
        }
        synchronized (lock) {
            boolean startBatch = pendingRequest == null;
            if (startBatch) {
                pendingRequest = new PostDailyHuntTrackingRequest();
            }
            pendingRequest.addViewEvent(article.getId(), article.getTrackData());
            if (startBatch) {
                ThreadManager.runOnNetworkThreadDelayed(this::sendPendingBlocking, BATCH_DELAY_MS);
            }
        }
    }

    private void sendPendingBlocking() {
        PostDailyHuntTrackingRequest request;
        synchronized (lock) {
            request = pendingRequest;
            pendingRequest = null;
        }
        if (request == null || request.getItems().isEmpty()) {
            return;
        }
        request.setViewedDate(Clock.getInstance().getTime());
        // The client catches and logs its own failures; a failed batch is not retried.
        DailyHuntApiClient.getInstance().doPostRequestBlocking(request);
    }
}
