package com.alrarel.browser.managers.profiling;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.profiling.ReportGenericEventsRequest;
import com.alrarel.browser.events.SearchEvent;
import com.alrarel.browser.helpers.FabricHelper;
import com.alrarel.browser.utilities.SessionUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches made from the omnibox (each SearchEvent the search manager posts): when, and in which
 * foreground session. Listening starts when the manager is first used.
 */
public class SearchEventsManager extends AbstractEventsManager {
    private static final String SCHEMA_NAME = "SearchEvent";
    private static volatile SearchEventsManager instance;

    public static SearchEventsManager getInstance() {
        if (instance == null) {
            synchronized (SearchEventsManager.class) {
                if (instance == null) {
                    instance = new SearchEventsManager();
                    EventBus.getDefault().register(instance);
                }
            }
        }
        return instance;
    }

    @Override
    public String getFeatureFlag() {
        return "browser_search_event_reporting";
    }

    @Override
    protected ReportGenericEventsRequest getRequest(String report) {
        return new ReportGenericEventsRequest(report, SCHEMA_NAME, getReportVersion());
    }

    @Subscribe
    public void onSearch(SearchEvent event) {
        addEvent(new SearchReport(Clock.getInstance().getTime(),
                SessionUtil.getInstance().peekForegroundSessionId()));
    }

    @Override
    protected String generateFinalReportString(ArrayList<BaseEvent> eventsToReport) {
        JSONArray finalReport = new JSONArray();
        for (BaseEvent e : eventsToReport) {
            SearchReport event = (SearchReport) e;
            try {
                JSONObject report = new JSONObject();
                report.put("timestamp", event.timestamp);
                report.put("foreground_session_id", event.foregroundSessionId);
                finalReport.put(report);
            } catch (JSONException ex) {
                FabricHelper.logException(ex);
            }
        }
        return finalReport.length() > 0 ? finalReport.toString() : null;
    }

    static class SearchReport implements BaseEvent {
        final long timestamp;
        final String foregroundSessionId;

        SearchReport(long timestamp, String foregroundSessionId) {
            this.timestamp = timestamp;
            this.foregroundSessionId = foregroundSessionId;
        }
    }
}
