package com.alrarel.browser.api.profiling;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;

import okhttp3.Response;

/**
 * Sends a batch of client events: the report (a string the events manager built), the name of the
 * schema its events follow and the report's version.
 */
public class ReportGenericEventsRequest extends AuthenticatedApiRequest<JanaApiResponse> {
    private static final String REPORT = "report";
    private static final String SCHEMA_NAME = "schema_name";
    private static final String REPORT_VERSION = "report_version";

    public ReportGenericEventsRequest(String report, String schemaName, int reportVersion) {
        super(AuthHelper.getSessionToken());
        addArg(REPORT, report);
        addArg(SCHEMA_NAME, schemaName);
        addArg(REPORT_VERSION, reportVersion);
    }

    @Override
    protected String endpoint() {
        return "v1/report_generic_events";
    }

    @Override
    protected JanaApiResponse parseResponse(Response response) {
        return new JanaApiResponse(response) {};
    }
}
