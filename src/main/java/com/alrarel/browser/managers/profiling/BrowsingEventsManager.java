package com.alrarel.browser.managers.profiling;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.profiling.ReportGenericEventsRequest;
import com.alrarel.browser.helpers.FabricHelper;
import com.alrarel.browser.utilities.SessionUtil;
import com.alrarel.browser.utilities.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab events while browsing: a URL load asked for (1), a page load started (2) and finished (4), a
 * tab hidden (8) and shown (16). Private (incognito) tabs are not reported.
 */
public class BrowsingEventsManager extends AbstractEventsManager {
    private static final String SCHEMA_NAME = "BrowsingEvent";
    private static volatile BrowsingEventsManager instance;

    public static BrowsingEventsManager getInstance() {
        if (instance == null) {
            synchronized (BrowsingEventsManager.class) {
                if (instance == null) {
                    instance = new BrowsingEventsManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getFeatureFlag() {
        return "browser_browsing_event_reporting";
    }

    @Override
    protected ReportGenericEventsRequest getRequest(String report) {
        return new ReportGenericEventsRequest(report, SCHEMA_NAME, getReportVersion());
    }

    /**
     * Blank URLs are dropped.
     */
    public void addEvent(int eventType, String url, boolean isPrivate) {
        if (isPrivate || StringUtils.isBlank(url)) {
            return;
        }
        addEvent(new BrowsingEvent(eventType, url, Clock.getInstance().getTime(),
                SessionUtil.getInstance().peekForegroundSessionId()));
    }

    @Override
    protected String generateFinalReportString(ArrayList<BaseEvent> eventsToReport) {
        JSONArray finalReport = new JSONArray();
        for (BaseEvent e : eventsToReport) {
            BrowsingEvent event = (BrowsingEvent) e;
            try {
                JSONObject report = new JSONObject();
                report.put("event_type", event.eventType);
                report.put("url", event.url);
                report.put("timestamp", event.timestamp);
                report.put("foreground_session_id", event.foregroundSessionId);
                finalReport.put(report);
            } catch (JSONException ex) {
                FabricHelper.logException(ex);
            }
        }
        return finalReport.length() > 0 ? finalReport.toString() : null;
    }

    static class BrowsingEvent implements BaseEvent {
        final int eventType;
        final String url;
        final long timestamp;
        final String foregroundSessionId;

        BrowsingEvent(int eventType, String url, long timestamp, String foregroundSessionId) {
            this.eventType = eventType;
            this.url = url;
            this.timestamp = timestamp;
            this.foregroundSessionId = foregroundSessionId;
        }
    }
}
