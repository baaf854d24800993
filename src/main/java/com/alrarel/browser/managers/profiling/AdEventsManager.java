package com.alrarel.browser.managers.profiling;

import android.content.Context;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.api.profiling.ReportGenericEventsRequest;
import com.alrarel.browser.helpers.FabricHelper;
import com.alrarel.browser.utilities.SessionUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad events: what happened (1 impression, 2 click, 6 opportunity), from which ad source, in which
 * ad format and at which placement, with the ad's name and app package when it advertises an app.
 */
public class AdEventsManager extends AbstractEventsManager {
    private static final String SCHEMA_NAME = "AdEvent";
    private static volatile AdEventsManager instance;

    public static AdEventsManager getInstance() {
        if (instance == null) {
            synchronized (AdEventsManager.class) {
                if (instance == null) {
                    instance = new AdEventsManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getFeatureFlag() {
        return "browser_ad_event_reporting";
    }

    @Override
    protected ReportGenericEventsRequest getRequest(String report) {
        return new ReportGenericEventsRequest(report, SCHEMA_NAME, getReportVersion());
    }

    public void addEvent(Context context, int eventType, int source, int format, int placement) {
        addEvent(context, eventType, source, format, placement, null, null);
    }

    public void addEvent(Context context, int eventType, int source, int format, int placement,
                         String adName, String packageId) {
        addEvent(new AdEvent(eventType, source, format, placement, adName, packageId,
                Clock.getInstance().getTime(), SessionUtil.getInstance().peekForegroundSessionId()));
    }

    @Override
    protected String generateFinalReportString(ArrayList<BaseEvent> eventsToReport) {
        JSONArray finalReport = new JSONArray();
        for (BaseEvent e : eventsToReport) {
            AdEvent event = (AdEvent) e;
            try {
                JSONObject report = new JSONObject();
                report.put("event_type", event.eventType);
                report.put("ad_source", event.source);
                report.put("ad_format", event.format);
                report.put("placement", event.placement);
                report.put("ad_name", event.adName == null ? JSONObject.NULL : event.adName);
                report.put("package_id", event.packageId == null ? JSONObject.NULL : event.packageId);
                report.put("timestamp", event.timestamp);
                report.put("foreground_session_id", event.foregroundSessionId);
                finalReport.put(report);
            } catch (JSONException ex) {
                FabricHelper.logException(ex);
            }
        }
        return finalReport.length() > 0 ? finalReport.toString() : null;
    }

    static class AdEvent implements BaseEvent {
        final int eventType;
        final int source;
        final int format;
        final int placement;
        final String adName;
        final String packageId;
        final long timestamp;
        final String foregroundSessionId;

        AdEvent(int eventType, int source, int format, int placement, String adName,
                String packageId, long timestamp, String foregroundSessionId) {
            this.eventType = eventType;
            this.source = source;
            this.format = format;
            this.placement = placement;
            this.adName = adName;
            this.packageId = packageId;
            this.timestamp = timestamp;
            this.foregroundSessionId = foregroundSessionId;
        }
    }
}
