/*
 * Reports to the server that a foreground session has ended, sending the session's local id and
 * end time under the caller's session token; the reply carries no parsed fields of its own.
 */
package com.alrarel.browser.api.session;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;

import okhttp3.Response;

public class ReportForegroundSessionEndRequest extends AuthenticatedApiRequest {
    public ReportForegroundSessionEndRequest(final String local_session_id, final long endTime) {
        super(AuthHelper.getSessionToken());
        addArg("foreground_session_id", local_session_id);
        addArg("end_time", endTime);
    }

    @Override
    protected String endpoint() {
        return "v2/report_foreground_session_end";
    }

    @Override
    public JanaApiResponse parseResponse(Response response) {
        // An empty anonymous subclass is used, so the result holds only what the base response
        // type reads, with no endpoint-specific fields.
        return new JanaApiResponse(response) {};
    }
}
