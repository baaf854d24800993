package com.alrarel.browser.managers.profiling;

import com.alrarel.browser.api.profiling.ReportGenericEventsRequest;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.utilities.ApiClient;

import java.util.ArrayList;

import org.chromium.base.Log;

/**
 * Queues client events of one kind and reports them in batches as one generic events report.
 * Events are kept only while the kind's feature flag is on, and reported only for registered
 * users. A full batch is sent at once; a partial one when the caller asks for it (e.g. when the
 * app goes to the background). A report that fails is dropped, not retried.
 */
public abstract class AbstractEventsManager {
    private static final String TAG = AbstractEventsManager.class.getSimpleName();

    /** Events that make a full batch. */
    static final int MAX_BATCH_SIZE = 50;
    /** Version of the report envelope the server parses. */
    private static final int REPORT_VERSION = 1;

    /** One event; each kind of events manager has its own. */
    public interface BaseEvent {}

    private final ArrayList<BaseEvent> pendingEvents = new ArrayList<>();

    /** Name of the experiment that turns this kind of event on (any variant above 0). */
    public abstract String getFeatureFlag();

    protected abstract ReportGenericEventsRequest getRequest(String report);

    /** The report for these events, or null when none of them is to be reported. */
    protected abstract String generateFinalReportString(ArrayList<BaseEvent> eventsToReport);

    public boolean isDuplicateEvent(BaseEvent event) {
        return false;
    }

    protected boolean featureIsOn() {
        return ExperimentManager.getExperimentVariant(getFeatureFlag()) > 0;
    }

    protected int getReportVersion() {
        return REPORT_VERSION;
    }

    /**
     * Duplicates (as the kind defines them) are dropped. Reaching a full batch sends it.
     */
    public void addEvent(BaseEvent event) {
        if (event == null || !featureIsOn() || isDuplicateEvent(event)) {
            return;
        }
        boolean batchFull;
        synchronized (pendingEvents) {
            pendingEvents.add(event);
            batchFull = pendingEvents.size() >= MAX_BATCH_SIZE;
        }
        if (batchFull) {
            sendEventInBackground(false);
        }
    }

    /**
     * Sends the queued events on a network thread: all of them when forced, else only a full
     * batch.
     */
    public void sendEventInBackground(boolean force) {
        ThreadManager.runOnNetworkThread(() -> sendEventsBlocking(force));
    }

    void sendEventsBlocking(boolean force) {
        if (!RegistrationHelper.isRegistered()) {
            return;
        }
        ArrayList<BaseEvent> eventsToReport;
        synchronized (pendingEvents) {
            if (pendingEvents.isEmpty() || (!force && pendingEvents.size() < MAX_BATCH_SIZE)) {
                return;
            }
            eventsToReport = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }

        String report = generateFinalReportString(eventsToReport);
        if (report == null) {
            return;
        }
        ReportGenericEventsRequest request = ApiClient.doRequest(getRequest(report));
        if (request.getResponse() == null || !request.getResponse().isSuccessful()) {
            Log.w(TAG, "Failed to report " + eventsToReport.size() + " events");
        }
    }
}
