package com.alrarel.browser.managers.profiling;

import com.alrarel.browser.api.profiling.ReportGenericEventsRequest;
import com.alrarel.browser.helpers.FabricHelper;
import com.alrarel.browser.helpers.NetworkHelper;
import com.alrarel.browser.utilities.SessionUtil;
import com.alrarel.browser.utilities.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlChangeEventsManager extends AbstractEventsManager {

    /**
     * Events are only ever built by this class with this schema, so the report cast to
     * UrlChangeEvent holds for events added through addEvent(String, boolean).
     */
    private static final String SCHEMA_NAME = "UrlChangeEvent";
    private static final String SCHEMA_VERSION = "1";
    private static volatile UrlChangeEventsManager instance;
    private static final int DEDUP_LOOKBACK_COUNT = 5;
    private int ringIndex = 0;
    /**
     * Ring buffer of the last five events. It is pre-filled with nulls so set(ringIndex, …) always
     * has a slot; an empty list would throw on set.
     */
    private final ArrayList<BaseEvent> dedupWindow = new ArrayList(DEDUP_LOOKBACK_COUNT);

    public static UrlChangeEventsManager getInstance() {
        if (instance == null) {
            synchronized (UrlChangeEventsManager.class) {
                if (instance == null) {
                    instance = new UrlChangeEventsManager();
                }

            }
        }

        return instance;
    }

    /**
     * Fills every slot up front. The ring index then cycles 0..4 over a list of fixed size five.
     */
    public UrlChangeEventsManager() {
        for(int i = 0; i < DEDUP_LOOKBACK_COUNT; i++) {
            dedupWindow.add(null);
        }
    }

    @Override
    public String getFeatureFlag() {
        return "browser_url_change_event_reporting";
    }

    @Override
    protected ReportGenericEventsRequest getRequest(String report) {
        return new ReportGenericEventsRequest(report, SCHEMA_NAME, getReportVersion());
    }

    /**
     * Uses UrlChangeEvent.equals, so only an event equal in all six fields to one of the last five
     * counts as a duplicate.
     */
    @Override
    public boolean isDuplicateEvent(BaseEvent sourceEvent) {
        return dedupWindow.contains(sourceEvent);
    }

    /**
     * Blank URLs and URLs that fail to parse are dropped with no event. A parsed URI without a
     * host gives a null domain; such events are kept here but are never reported.
     */
    public void addEvent(String url, boolean isPrivate) {
        if (!featureIsOn() || StringUtils.isBlank(url)) {
            return;
        }

        String fullDomainName;

        try {
            URI u = new URI(url);
            fullDomainName = u.getHost();
        }
        catch (URISyntaxException e) {
            return;
        }

        UrlChangeEvent event = new UrlChangeEvent(
                url,
                SessionUtil.getInstance().getSessionId(),
                fullDomainName,
                NetworkHelper.getInstance().getConnectionDescription(),
                isPrivate,
                SessionUtil.getInstance().peekForegroundSessionId());

        addEvent(event);
    }

    @Override
    public void addEvent(BaseEvent event) {
        super.addEvent(event);
        synchronized (UrlChangeEventsManager.class) {
            // With five slots, the sixth event overwrites slot 0 and the index wraps back to 1 (5
            // % 5 = 0 before it).
            dedupWindow.set(ringIndex, event);
            ringIndex = (ringIndex + 1) % DEDUP_LOOKBACK_COUNT;
        }
    }

    @Override
    protected String generateFinalReportString(ArrayList<AbstractEventsManager.BaseEvent> eventsToReport) {
        JSONArray finalReport = new JSONArray();

        for (BaseEvent e : eventsToReport) {
            try {
                UrlChangeEvent event = (UrlChangeEvent)e;
                if (event.fullDomainName == null || !event.fullDomainName.equals("www.flipkart.com")) {
                    continue;
                }

                JSONObject report = new JSONObject();
                report.put("session_id", event.sessionId);
                report.put("url", event.url);
                report.put("full_domain_name", event.fullDomainName);
                report.put("network_type", event.networkType);
                // Sent as the string "true" or "false", not as a JSON boolean.
                report.put("is_private", Boolean.toString(event.isPrivate));
                report.put("foreground_session_id", event.foregroundSessionId);
                finalReport.put(report);
            } catch (JSONException ex) {
                FabricHelper.logException(ex);
            }
        }

        return finalReport.length() > 0? finalReport.toString() : null;
    }

    public static class UrlChangeEvent implements BaseEvent {
        public String url;
        public String sessionId;
        public String fullDomainName;
        public String networkType;
        public boolean isPrivate;
        public String foregroundSessionId;

        public UrlChangeEvent(String url,
                              String sessionId,
                              String fullDomainName,
                              String networkType,
                              boolean isPrivate,
                              String foregroundSessionId) {
            this.url = url;
            this.sessionId = StringUtils.nullToEmpty(sessionId);
            this.fullDomainName = fullDomainName;
            this.networkType = networkType;
            this.isPrivate = isPrivate;
            this.foregroundSessionId = StringUtils.nullToEmpty(foregroundSessionId);
        }

        /**
         * Compares all six fields, including both session ids. The same URL visited in a new
         * session is therefore not a duplicate. hashCode uses the same fields so the two stay
         * consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            UrlChangeEvent that = (UrlChangeEvent) o;

            return    isPrivate == that.isPrivate
                   && (url                 != null ?  url.equals(that.url)                 : that.url                 == null)
                   && (sessionId           != null ?  sessionId.equals(that.sessionId)     : that.sessionId           == null)
                   && (fullDomainName      != null ?  fullDomainName.equals(that.fullDomainName) : that.fullDomainName == null)
                   && (networkType         != null ?  networkType.equals(that.networkType) : that.networkType         == null)
                   && (foregroundSessionId != null ?  foregroundSessionId.equals(that.foregroundSessionId) : that.foregroundSessionId == null);
        }

        @Override
        public int hashCode() {
            return ((((((url != null ? url.hashCode() : 0) * 31
                    + (sessionId != null ? sessionId.hashCode() : 0)) * 31
                    + (fullDomainName != null ? fullDomainName.hashCode() : 0)) * 31
                    + (networkType != null ? networkType.hashCode() : 0)) * 31
                    + (isPrivate ? 1 : 0)) * 31
                    + (foregroundSessionId != null ? foregroundSessionId.hashCode() : 0));
        }
    }
}
